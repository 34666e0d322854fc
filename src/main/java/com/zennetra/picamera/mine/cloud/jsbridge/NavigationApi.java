package com.zennetra.picamera.mine.cloud.jsbridge;

public interface NavigationApi {
    // 打开信息记录列表页面
    void openInfoList(String iotId);

    // 打开设备设置页面
    void openDeviceSettings(String iotId);

    // 关闭当前页面
    void closePage();

    // 进入开通提醒功能流程
    void enterPhoneRemindGuide(String iotId);

    // 获取当前登录用户的 token
    String getNewToken();

    // 获取登录信息
    String getUserInfo();

    // 返回首页
    void gotoHomePage();

    // 跳转登录页面
    void gotoLoginPage();
}
