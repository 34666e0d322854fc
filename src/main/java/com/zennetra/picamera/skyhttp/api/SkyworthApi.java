/*
 * Declares the Retrofit endpoints for account, friend sharing, device, voice, unattended
 * monitoring, SIM card, operations and cloud storage services. Every path starts with a slash, so
 * Retrofit resolves it against the host of the base URL and drops any path the base URL carries.
 * Methods return either a Call, which the caller executes or enqueues, or an RxJava Observable
 * that sends the request on each subscription. Callers build the request bodies, and uploadImage
 * is the one multipart call. Several methods share one endpoint and differ only in name or
 * response model.
 */
package com.zennetra.picamera.skyhttp.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennetra.picamera.ads.AdvertiserConfigResponse;
import com.zennetra.picamera.banner.BannerResponse;
import com.zennetra.picamera.bean.account.DataHolderResponse;
import com.zennetra.picamera.bean.account.ObjectDataResponse;
import com.zennetra.picamera.friend.response.DeviceListResponse;
import com.zennetra.picamera.friend.response.FriendIdentityResponse;
import com.zennetra.picamera.friend.response.FriendInfoListResponse;
import com.zennetra.picamera.friend.response.FriendListResponse;
import com.zennetra.picamera.iotdevice.ability.ConfigMapper;
import com.zennetra.picamera.mine.pay.PayConfigResponse;
import com.zennetra.picamera.devicesetting.response.MultiDeviceBaseResponse;
import com.zennetra.picamera.model.response.BeanResponse;
import com.zennetra.picamera.newcamera.account.AccountListResp;
import com.zennetra.picamera.newcamera.device.DeviceTripletInfoResp;
import com.zennetra.picamera.newcamera.device.ProductInfoResp;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.BaseResponse2;
import com.zennetra.picamera.skyhttp.model.AlarmSchedule;
import com.zennetra.picamera.skyhttp.model.AlarmSoundListResp;
import com.zennetra.picamera.skyhttp.model.AlarmSoundResp;
import com.zennetra.picamera.skyhttp.model.CallPackage;
import com.zennetra.picamera.skyhttp.model.DeviceGroupList;
import com.zennetra.picamera.skyhttp.model.IntranetInfo;
import com.zennetra.picamera.skyhttp.model.MessageResponse;
import com.zennetra.picamera.skyhttp.model.MonitorListResp;
import com.zennetra.picamera.skyhttp.model.OfficialTelephoneInfo;
import com.zennetra.picamera.skyhttp.model.PageResult;
import com.zennetra.picamera.skyhttp.model.CardInfoResponse;
import com.zennetra.picamera.skyhttp.model.StorageCapacityResponse;
import com.zennetra.picamera.skyhttp.model.SimCardResponse2;
import com.zennetra.picamera.skyhttp.model.StringResponse;
import com.zennetra.picamera.videorecord.model.DirectoryPermission;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * @desc SkyworthApi
 */
public interface SkyworthApi {

    /** 补充空密码用户 */
    @GET("/skyworthUser/consumerUser/v1/passwordNullCheck")
    Call<BaseResponse> checkPasswordNull();

    /* 校验账户是否安全 */
    @GET("/skyworthNorthbound/v1/checkToken/checkTokenTime")
    Call<BaseResponse> checkTokenTime();

    /** 已登陆详细信息 */
    @GET("/skyworthNorthbound/v1/user/consumerUserDetailId")
    Call<DataHolderResponse> getAccountDetail();

    /**
     * 注销
     */
    @POST("/skyworthNorthbound/v1/user/unregister")
    Call<BaseResponse> unregister();

    @PUT("/skyworthNorthbound/v1/user/logout")
    Call<BaseResponse> logout();

    /**suse密码处理接口，密码设置时使用*/
    @PUT("/skyworthUser/consumerUser/v1/setUpPassword")
    Call<BaseResponse> setUpPassword(@Body RequestBody requestBody);

    /**
     * suse密码处理接口，更新用户密码
     */
    @PUT("/skyworthUser/consumerUser/v1/userUpdatePassword")
    Call<BaseResponse> updateUserPassword(@Body RequestBody requestBody);

    /**
     * Sends the caller-built user update body by PUT; the caller decides which fields it carries.
     */
    @PUT("/skyworthNorthbound/v1/user/appUserUpdate")
    Call<BaseResponse> updateAppUser(@Body RequestBody body);

    /** 修改手机号 */
    @PUT("/skyworthNorthbound/v1/user/newPhoneUpdate")
    Call<BaseResponse> updateNewPhone(@Query("captcha") String captcha, @Query("newcaptcha") String newCaptcha,
            @Query("phone") String phone, @Query("newphone") String newPhone);

    /** 上传新的声音文件 */
    @POST("/skyworthDevice/v1/voiceCloudStorage/uploadVoice")
    Call<StringResponse> uploadVoice(@Query("voiceName") String voiceName,
                                     @Query("md5") String md5, @Body RequestBody voice);
    /**
     * renameVoice and modifyVoiceName send the same PUT to the voice update path and return the
     * same Observable type.
     */
    @PUT("/skyworthDevice/v1/voiceCloudStorage/update")
    Observable<BaseResponse> renameVoice(@Body RequestBody updateVoice);
    @PUT("/skyworthDevice/v1/voiceCloudStorage/update")
    Observable<BaseResponse> modifyVoiceName(@Body RequestBody updateVoice);


    //新云上传图片
    @Multipart
    @POST("/skyworthUser/v1/fileUpload/uploadImg")
    Call<ObjectDataResponse> uploadImage(@Part MultipartBody.Part image);

    /**
     * getUserPrivileges and getDevicePrivileges issue the same parameterless request, and both
     * parse the answer as DeviceListResponse.
     */
    @GET("/skyworthUser/v1/friend/getUserPrivileges")
    Call<DeviceListResponse> getUserPrivileges();
    @GET("/skyworthUser/v1/friend/getUserPrivileges")
    Call<DeviceListResponse> getDevicePrivileges();


    /**
     * Parameterless friend list query; getUserFriendPrivilegeList uses the same response type but
     * narrows the request with an iotId.
     */
    @GET("/skyworthUser/v1/friend/getUserFriendList")
    Call<FriendInfoListResponse> getUserFriendList();

    @GET("/skyworthUser/v1/friend/getUserFriendPrivilegeList")
    Call<FriendInfoListResponse> getUserFriendPrivilegeList(@Query("iotId") String iotId);

    /**
     * getFriendAddRequestList and getFriendList are identical requests, so getFriendList returns
     * what the add request list path returns, parsed as FriendListResponse rather than the
     * FriendInfoListResponse of getUserFriendList.
     */
    @GET("/skyworthUser/v1/friend/getFriendAddRequestList")
    Call<FriendListResponse> getFriendAddRequestList();
    @GET("/skyworthUser/v1/friend/getFriendAddRequestList")
    Call<FriendListResponse> getFriendList();


    /**
     * Both values go in the query string of a PUT with an empty body; status is sent as the raw
     * int the caller passes.
     */
    @PUT("/skyworthUser/v1/friend/addFriendConfirm")
    Call<BaseResponse> confirmAddFriend(@Query("friendUserId") long id, @Query("status") int status);

    /**
     * addFriend and autoAddFriend each post a caller-built body to separate paths and both return
     * BaseResponse.
     */
    @POST("/skyworthUser/v1/friend/addFriend")
    Call<BaseResponse> addFriend(@Body RequestBody body);

    @POST("/skyworthUser/v1/friend/automaticAddFriend")
    Call<BaseResponse> autoAddFriend(@Body RequestBody body);

    /**
     * The long id is sent as its decimal string, so 42 gives ?friendUserId=42 on the DELETE.
     */
    @DELETE("/skyworthUser/v1/friend/deleteFriend")
    Call<BaseResponse> deleteFriend(@Query("friendUserId") final long friendUserId);

    /**
     * Sends the friend id and the device id (as iotId) in the query of a bodiless PUT;
     * disableDevicePrivileges and recyclePrivilege instead carry their data in a body.
     */
    @PUT("/skyworthUser/v1/friend/disablePrivileges")
    Call<BaseResponse> disablePrivileges(@Query("friendUserId") long id, @Query("iotId") String cid);

    /**
     * Unlike the other friend writes, this call parses its answer as FriendIdentityResponse rather
     * than BaseResponse.
     */
    @PUT("/skyworthUser/v1/friend/setFriendPrivilege")
    Call<FriendIdentityResponse> setFriendPrivilege(@Body RequestBody body);

    /**
     * disableDevicePrivileges and recyclePrivilege send identical PUT requests.
     */
    @PUT("/skyworthUser/v1/friend/disableDevicePrivileges")
    Call<BaseResponse> disableDevicePrivileges(@Body RequestBody requestBody);

    @PUT("/skyworthUser/v1/friend/disableDevicePrivileges")
    Call<BaseResponse> recyclePrivilege(@Body RequestBody requestBody);

    /**
     * Observable-based, so the contract post is sent only when subscribed.
     */
    @POST("/skyworthUser/v1/consumerUserContract")
    Observable<BaseResponse> createConsumerUserContract(@Body RequestBody requestBody);

    /**
     * Parses into DataHolderResponse, the same model getAccountDetail uses.
     */
    @GET("/skyworthUser/v1/userRelation/getInfo")
    Call<DataHolderResponse> getUserRelationInfo();

    @GET("/skyworthNorthbound/v1/weChatConfig/get")
    Call<PayConfigResponse> getWeChatConfig(@Query("appKey") @NonNull String appKey);

    /** 单个设备查询接口 */
    @GET("/skyworthDevice/devices/v1/getDeviceBase")
    Call<BeanResponse> getDeviceBase(@Query("deviceKey") String cid);

    /** 单个设备查询接口    */
    @GET("/skyworthDevice/devices/v1/getDeviceBaseForSn")
    Call<BeanResponse> getDeviceBaseForSn(@Query("deviceSerialNumber") String sn);

    /*
     * 绑定设备提交接口
     */
    @POST("/skyworthDevice/consumerUserToDevice/v1/bindUserToDevice")
    Observable<BaseResponse> bindUserToDevice(@Body RequestBody requestBody);

    /*
     * 取消绑定
     */
    @POST("/skyworthDevice/consumerUserToDevice/v1/unbindUserToDevice")
    Observable<BaseResponse> unbindUserToDevice(@Body RequestBody requestBody);

    /*
     * 重命名设备
     */
    @POST("/skyworthDevice/consumerUserToDevice/v1/renameDevice")
    Observable<BaseResponse> renameDevice(@Body RequestBody requestBody);

    /** 物料信息 */
    @Deprecated
    @GET("/skyworthDevice/devices/v1/getDeviceInfo")
    Call<DeviceTripletInfoResp> getDeviceInfo(@Query("deviceKey") String cid);

    /** 获取物模型功能列表 */
    @GET("/skyworthDevice/deviceAbilityManage/v1/getDeviceAbility")
    Call<ConfigMapper> getDeviceAbility(
            @Query("deviceType") @NonNull String deviceType,
            @Query("insideModelCode") @NonNull String insideModelCode,
            @Query("firmwareVersion") @Nullable String firmvareVersion);
    //获取设备信息--产品信息
    @GET("/skyworthDevice/v1/deviceMataData/getDeviceMetadata")
    Call<ProductInfoResp> getDeviceMetadata(@Query("productKey") String productKey,
                                            @Query("insideModelCode") String insideModelCode);

    /**
     * getDeviceMetadataByProduct and queryProductInfo send the same request with productKey alone,
     * while getDeviceMetadata uses a different path and adds insideModelCode.
     */
    @GET("/skyworthDevice/v1/deviceMataData/get")
    Call<ProductInfoResp> getDeviceMetadataByProduct(@Query("productKey") String productKey);

    @GET("/skyworthDevice/v1/deviceMataData/get")
    Call<ProductInfoResp> queryProductInfo(@Query("productKey") String productKey);

    /** 点对点获取单摄像机和负载摄像机接口*/
    @POST("/skyworthDevice/v1/deviceToDevice/getDeviceInfo")
    Call<MonitorListResp>getMonitorList(@Body RequestBody body);

    /** 设置好友亲情号 */
    @PUT("/skyworthUser/v1/friend/updateFriendAlias")
    Observable<BaseResponse> updateFriendAlias(@Query("friendPhone") String friendPhone, @Query("userFriendAlias") String alias);

    /** 保存无人值守信息*/
    @POST("/skyworthUnattended/unattendedDevice/v1/update")
    Call<BaseResponse> updateUnattendedConfig(@Body RequestBody body,
                                              @Query("captchaCode") String captchaCode);
    /**
     * All four methods on this path, updateUnattendedConfig, changePhone, postDeviceConfig and
     * updateReminderStatus, post the caller's body with captchaCode in the query, so they differ
     * only in the body the caller builds.
     */
    @POST("/skyworthUnattended/unattendedDevice/v1/update")
    Call<BaseResponse> changePhone(@Body RequestBody body,
                                              @Query("captchaCode") String captchaCode);

    @POST("/skyworthUnattended/unattendedDevice/v1/update")
    Call<BaseResponse> postDeviceConfig(@Body RequestBody body,
                                              @Query("captchaCode") String captchaCode);

    @POST("/skyworthUnattended/unattendedDevice/v1/update")
    Call<BaseResponse> updateReminderStatus(@Body RequestBody body,
                                              @Query("captchaCode") String captchaCode);


    /**
     * getUnattendedDeviceDetail and getCallPackage are the same request, and both unwrap a
     * CallPackage from BaseResponse2.
     */
    @GET("/skyworthUnattended/unattendedDevice/v1/detail")
    Observable<BaseResponse2<CallPackage>> getUnattendedDeviceDetail(@Query("deviceKey") String deviceKey);
    @GET("/skyworthUnattended/unattendedDevice/v1/detail")
    Observable<BaseResponse2<CallPackage>> getCallPackage(@Query("deviceKey") String deviceKey);


    /**
     * Query values follow parameter order. For example, deviceKey "k", current 1 and size 20 give
     * ?deviceKey=k&current=1&size=20.
     */
    @GET("/skyworthUnattended/unattendedCallLog/page")
    Observable<BaseResponse2<PageResult>> getUnattendedRecords(@Query("deviceKey") String deviceKey,
                                                                   @Query("current") int current,
                                                                   @Query("size") int size);

    /**
     * Parameterless query for the voice list, parsed as AlarmSoundListResp.
     */
    @GET("/skyworthDevice/v1/voiceCloudStorage/selectVoice")
    Observable<AlarmSoundListResp> getVoiceList();

    /** 保存无人值守开启状态*/
    @POST("/skyworthUnattended/unattendedRemindTime/saveUnattendedRemindTime")
    Call<BaseResponse> setAlarmTime(@Body RequestBody body);

    /** 获取无人值守开启状态*/
    @GET("/skyworthUnattended/unattendedRemindTime/selectUnattendedRemindTime")
    Observable<BaseResponse2<AlarmSchedule>> getAlarmTime(@Query("deviceKey") String cid, @Query("alarmType") String alarmType);

    /** 获取无人值守摄像机信息--获取原始生效响铃音*/
    @GET("/skyworthUser/v1/voiceCloudStorage/selectVoiceById")
    Observable<AlarmSoundResp> selectVoice(@Query("voiceId") String voiceId, @Query("iotId") String cid);

    /** 上传留言消息 */
    @POST("/skyworthCallRoom/v1/videoMessage/sendVideoMessage")
    Call<BaseResponse> sendVideoMessage(@Body RequestBody requestBody);

    /**
     * Observable-based save of a caller-built body; uploadVoice instead sends its body with
     * voiceName and md5 query values.
     */
    @POST("/skyworthDevice/v1/voiceCloudStorage/saveVoice")
    Observable<BaseResponse> saveVoice(@Body RequestBody body);;

    /**以下为SIM卡（FOTA）部分 */
    /**获取SIM卡IotId详情接口*/
    @GET("/skyworthDevice/iotcard/v1/cardDetail")
    Observable<CardInfoResponse> getIotCardDetail(@Query("deviceSnNo") String deviceSnNo);
    /**
     * Same cardDetail request as getIotCardDetail, deserialized into StorageCapacityResponse
     * instead of CardInfoResponse.
     */
    @GET("/skyworthDevice/iotcard/v1/cardDetail")
    Observable<StorageCapacityResponse> queryStorageCapacity(@Query("deviceSnNo") String deviceSnNo);


    /**
     * The deviceId argument is sent under the query name deviceSnNo, the same name the other SIM
     * card calls use.
     */
    @GET("/skyworthDevice/iotcard/v1/refreshFlowReport")
    Observable<BaseResponse> refreshFlowReport(@Query("deviceSnNo") String deviceId);

    /**查询sim列表 */
    @GET("/skyworthDevice/iotcard/v1/cardListForDevice")
    Observable<SimCardResponse2> getSimCardList(@Query("deviceSnNo") String cid);
    /** 切换SIM卡接口*/
    @POST("/skyworthDevice/iotcard/v1/cardSwitch")
    Observable<BaseResponse> syncSwitchSim(@Body RequestBody body);
    /**以上为SIM卡（FOTA）部分 end*/

    @GET("/skyworthOperation/v1/appOperation/allBannerConfig")
    Call<BannerResponse> getBannerConfig(@Query("productCode") String productCode);
    /**
     * Parameterless advertiser configuration query emitted through an Observable.
     */
    @GET("/skyworthOperation/advertiser/v1/getAdvertiserConf")
    Observable<AdvertiserConfigResponse> queryAdvertiserConfig();

    /**
     * saveDeviceSort posts a caller-built sort payload, and getDeviceGroupSortList fetches the
     * default group sort list from a sibling path as BaseResponse2 of DeviceGroupList.
     */
    @POST("/skyworthDevice/v1/consumerDeviceGroupToDevice/default/saveUpdateSort")
    Observable<BaseResponse> saveDeviceSort(@Body RequestBody payload);
    @GET("/skyworthDevice/v1/consumerDeviceGroupToDevice/default/getListSort")
    Observable<BaseResponse2<DeviceGroupList>> getDeviceGroupSortList();

    //恢复出厂修改密码接口
    @POST("/skyworthUser/resetPassword/reset")
    Observable<BaseResponse> resetNvrPassword(@Body RequestBody body);

    @GET("/skyworthNorthbound/aliyun/getDeviceBindingUser")
    Call<AccountListResp> getDeviceBindingUser(@Query("deviceKey") @NonNull String deviceKey);

    @GET("/skyworthNorthbound/aliyun/getDeviceBindingUser")
    Call<AccountListResp> queryDeviceOwnerInfo(@Query("deviceKey") @NonNull String deviceKey);

    /**
     * Posts a caller-built body and parses the answer as MultiDeviceBaseResponse, whereas
     * getDeviceBase and getDeviceBaseForSn look up single devices by GET.
     */
    @POST("/skyworthDevice/devices/v1/getDeviceBaseForAliyunDevice")
    Call<MultiDeviceBaseResponse> getDeviceBaseForAliyunDevice(@Body RequestBody payload);

    /**
     * Observable post of a caller-built phone info body.
     */
    @POST("/skyworthSystemMessagePush/phoneReportInfo/reportInfo")
    Observable<BaseResponse> reportPhoneInfo(@Body RequestBody body);

    /**
     * Posts a caller-built body and returns MessageResponse rather than BaseResponse.
     */
    @POST("/skyworthDevice/v1/voiceCloudStorage/writtenWordsToVoice")
    Observable<MessageResponse> textToSpeech(@Body RequestBody updateVoice);

    /**
     * The cid parameter carries the voiceIds query as one string on a DELETE with no body.
     */
    @DELETE("/skyworthDevice/v1/voiceCloudStorage/delete")
    Observable<BaseResponse> deleteVoice(@Query("voiceIds") String cid);

    /**
     * 获取设备直连地址信息，局域网优化使用
     */
    @GET("/skyworthDevice/devices/v1/getDeviceinfoAll")
    Observable<BaseResponse2<IntranetInfo>> getIntranetInfo(@Query("deviceId") String deviceId);

    /**
     * 获取指定语音留言提示信息
     */
    @GET("/skyworthUnattended/officialTelephone/v1/list")
    Observable<BaseResponse2<List<OfficialTelephoneInfo>>> getOfficialTelephones();

    /** 云空间 */
    //获取读取，写入权限
    @GET("/skyworthCloudStorage/cloudStorage/credentials/getDirectoryReadWritePermission")
    Observable<BaseResponse2<DirectoryPermission>> getDirectoryReadWritePermission(@Query("userId") String userId);


}
