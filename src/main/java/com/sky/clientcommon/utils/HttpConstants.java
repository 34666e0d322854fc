/*
 * Holds the fixed strings the store client uses for its HTTP traffic: server hosts, request
 * parameter names, API endpoint paths and the field names of a response body. The host values are
 * computed once, when the class is initialised, by passing literals through ServerSetting.host;
 * every other value is a plain literal. Endpoint paths begin with a slash so HttpUtils.fixDataHost
 * can append them directly to HOST without adding a separator.
 */
package com.sky.clientcommon.utils;

import com.zennetra.picamera.ServerSetting;

public class HttpConstants {

    public static final String HOST = ServerSetting.host("store.appstore.example");
    /**
     * Host for account calls, resolved through ServerSetting.host in the same way as HOST.
     */
    public static final String ACCOUNT_HOST = ServerSetting.host("account.appstore.example");

    /**
     * <p>日志的URL</p>
     * <p>测试环境</p>
     */
    public static final String DEBUG_SKYDATA_REPORT_HOST = ServerSetting.host("172.28.17.29:9090");

    /**
     * <p>日志的URL</p>
     * <p>测试环境</p>
     */
    public static final String DEBUG_STORE_REPORT_HOST = ServerSetting.host("192.168.52.13:2727");
    /**
     * 第二层级
     */
    public static final String FIRST_LEVEL = "firstLevel";
    /**
     * 开机
     */
    public static final String FIRST_BOOT = "firstboot";

    /**
     * 专辑ID
     */
    public static final String ALBUM_ID = "albumid";
    /**
     * 分类ID
     */
    public static final String APPCLASS = "classid";
    /**
     * 起始位置
     */
    public static final String START_INDEX = "startIndex";
    /**
     * 外设ID
     */
    public static final String PERIPHERAL_ID = "peripheralId";
    /**
     * 获取数量
     */
    public static final String COUNT = "count";
    /**
     * 应用包名
     */
    public static final String PACKAGE_NAME = "packageName";
    /**
     * 应用ID
     */
    public static final String APPID = "appid";

    /**
     * 应用商店详情地址
     */
    public static final String DETAILS_ACTION = "/appstore/api/obtainAppInfo";
    /**
     * 应用商店推荐应用地址
     */
    public static final String DETAILS_RECOMMEND = "/appstore/api/obtainDetailRecommand";
    /**
     * 请求推荐列表
     */
    public static final String FAST_INSTALL_ACTION = "/appstore/api/obtainHotApps";
    /**
     * 按键推送应用
     */
    public static final String OPTION_PUSH_MESSAGE_ACTION = "/appstore/api/obtainPopupApps";
    /**
     * 分类列表地址
     */
    public static final String CLASS_LIST_ACTION = "/appstore/api/obtainAppClass";
    /**
     * 应用列表地址
     */
    public static final String APP_LIST_ACTION = "/appstore/api/obtainAppsByClass";
    /**
     * 包名请求应用
     */
    public static final String DETAILS_BY_PACKAGENAME_ACTION = "/appstore/api/queryAppByPkgName";


    /**
     * Endpoint paths for the launcher, upgrade, icon, push, album, rank, search, reporting and
     * start-picture calls. Each is relative to a host and starts with a slash, so it can be passed
     * straight to HttpUtils.fixDataHost.
     */
    public static final class Path {

        public final static String HOME_DATA = "/appstore/api/obtainlauncher"; //首页数据地址
        public final static String PATH_CHECK_APP_UPGRADE = "/appstore/api/checkAppsUpgrade"; // 检查升级应用
        /**
         * Manual upgrade checks use their own endpoint, kept separate from the automatic check
         * above.
         */
        public final static String PATH_MANUAL_CHECK_APP_UPGRADE = "/appstore/api/manualCheckAppsUpgrade"; // 手动检查升级应用
        public final static String PATH_STORE_UPGRADE = "/appstore/api/checkupgrade"; // 商店升级

        public final static String PATH_APP_SKYWORTH_ICON = "/appstore/api/obtainAppIconPath"; // 商店应用如果使用启明logo接口
        public final static String PATH_PUSH_HOT_KEY = "/appstore/api/obtainHotKeyApps"; // 热键推荐
        public final static String PATH_PRECISION_PUSH_APP = "/appstore/api/obtainPrecisionForceApps"; // 人群精确推荐
        public final static String PATH_ROUGH_PUSH_APP = "/appstore/api/obtainRoughForceApps"; // 人群模糊推荐

        public final static String PATH_GOODS_ALBUM = "/appstore/api/obtainPeripheralApps"; // 商品专辑
        public final static String PATH_ALBUM_COLLECTION = "/appstore/api/obtainAlbumList"; // 专辑集合
        public final static String PATH_ALBUM_DETAIL = "/appstore/api/obtainAlbumDetail"; // 专辑详情

        public final static String PATH_RANK = "/appstore/api/obtainRankList"; // 排行榜

        public final static String PATH_SEARCH = "/appstore/api/obtainSearchApps";   // 搜索
        public final static String PATH_SEARCH_RECOMMEND = "/appstore/api/obtainHotSearchApps";   // 热门搜索

        public final static String PATH_REPORT_APP_DOWNLOAD = "/appstore/api/reportDownloadLog";   // 下载日志上报
        /**
         * Unlike its neighbours, this path lies outside /appstore/api and ends in .action, so a
         * bulk rename of the store paths must leave it untouched.
         */
        public final static String PATH_ADD_APP_DOWNLOAD_POINT = "/userpoint/client/addAppDownPoint.action";   // 下载积分上报
        public final static String PATH_REPORT_APP_INSTALL = "/appstore/api/reportInstallLog";   // 安装日志上报

        public final static String PATH_REPORT_ERROR_LOG = "/appstore/api/reportErrorLog";   // 应用商店错误日志上报
        public final static String PATH_REPORT_SEARCH_LOG = "/appstore/api/reportSearchLog";   // 搜索日志上报

        public final static String START_PICTURE_INFO = "/appstore/api/obtainStartPicture"; // 获取启动图片
    }

    /**
     * Key names of the three top-level fields read from a response body: status code, message text
     * and payload.
     */
    public static final class Resp {

        public static final String CODE = "code";
        public static final String MSG = "msg";
        public static final String DATA = "data";

    }
}
