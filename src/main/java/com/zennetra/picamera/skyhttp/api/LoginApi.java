/*
 * Retrofit interface for sign-up, captcha, login, token and password recovery calls. Methods
 * return either a Call, which the caller executes or enqueues, or an RxJava Observable, which
 * needs an RxJava call adapter and sends the request each time it is subscribed. Methods that take
 * a body send the caller-built RequestBody unchanged. refreshToken keeps scope and grant_type
 * fixed in its path, and Retrofit appends refresh_token after them.
 */
package com.zennetra.picamera.skyhttp.api;

import com.zennetra.picamera.login.model.ExpireTimeResponse;
import com.zennetra.picamera.login.model.TokenResponse;
import com.zennetra.picamera.skyhttp.AuthModels.LoginResponse;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.BaseResponse2;
import com.zennetra.picamera.skyhttp.model.SecurityCodeResponse;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * @desc LoginApi
 */
@SuppressWarnings("unused")
public interface LoginApi {

    /**
     * The phone number is sent under the query name mobile; this check returns a Call, while the
     * email check returns an Observable.
     */
    @GET("/skyworthUser/consumerUser/consumerUserRegMobileCheck")
    Call<BaseResponse> checkMobileRegistered(@Query("mobile") String phone);
    @GET("/skyworthUser/consumerUser/consumerUserRegEmailCheck")
    Observable<BaseResponse> checkEmailRegistered(@Query("userEmail") String email);

    /**
     * Takes no input; the payload comes back wrapped in the generic BaseResponse2 envelope as
     * SecurityCodeResponse.
     */
    @GET("/skyworthNorthbound/imgVerify/v1/getSecurityCode")
    Observable<BaseResponse2<SecurityCodeResponse>> getSecurityCode();

    /**
     * The content type comes from the RequestBody itself, so the caller chooses the encoding when
     * it builds the body.
     */
    @POST("/skyworthUser/consumerUser/v1/consumerEmailUserRegister")
    Observable<BaseResponse> registerEmailUser(@Body RequestBody body);

    /** 需要图形验证码 */
    @POST("/skyworthNorthbound/v1/user/captcha")
    Call<ExpireTimeResponse> requestCaptcha(@Body RequestBody body);

    /** 发送邮箱验证码 */
    @POST("/skyworthNorthbound/v1/user/email/captcha")
    Observable<ExpireTimeResponse> requestEmailCaptcha(@Body RequestBody body);

    /** 核对短信验证码 */
    @GET("/skyworthNorthbound/v1/user/captcha/check")
    Call<ExpireTimeResponse> checkCaptcha(@Query("captcha") String captcha, @Query("phone") String mobile);

    /**
     * Arguments go out in declaration order, captcha first and then email, and Retrofit
     * URL-encodes each value.
     */
    @GET("/skyworthNorthbound/v1/user/email/captcha/check")
    Observable<ExpireTimeResponse> checkEmailCaptcha(@Query("captcha") String captcha, @Query("email") String email);

    /** 需要刷新token,复用登陆 */
    @POST("/skyworthNorthbound/v1/user/refreshToken?scope=all&grant_type=refresh_token")
    Call<LoginResponse> refreshToken(@Query("refresh_token") String tokenStr, @Body RequestBody body);

    /** 校验账户是否安全 */
    @GET("/skyworthNorthbound/v1/checkToken/checkTokenTime")
    Call<BaseResponse> validateAuthToken(@Header("Blade-Auth") String authorization);

    /** 核对验证码 && 系统发送验证码*/
    @GET("/skyworthNorthbound/v1/user/phone/check")
    Call<BaseResponse> checkPhoneAvailable(@Query("phone") String phone);

    /** 用户登录*/
    @POST("/skyworthNorthbound/v1/user/login")
    Call<LoginResponse> login(@Body RequestBody response);

    /** 用户半手动登录,账号密码 */
    @POST("/skyworthNorthbound/v1/user/account/login")
    Call<LoginResponse> loginAccount(@Body RequestBody response);

    /**
     * Version 2 account login on its own path, emitted as an Observable of the same LoginResponse
     * used by login and loginAccount.
     */
    @POST("/skyworthNorthbound/v1/user/v2/account/login")
    Observable<LoginResponse> loginV2(@Body RequestBody body);

    /**
     * Email login also yields LoginResponse, so its result can share handling with the phone and
     * account logins.
     */
    @POST("/skyworthNorthbound/v1/user/emailLogin")
    Observable<LoginResponse> emailLogin(@Body RequestBody body);

    /** 微信登录 */
    @POST("/skyworthNorthbound/v1/weChat/login")
    Call<TokenResponse> weChatLogin(@Body RequestBody authBody);

    //发送邮箱找回密码
    @POST("/skyworthUser/consumerUser/v1/emailPasswordFound")
    Observable<BaseResponse> findEmailPassword(@Body RequestBody body);

    /**
     * 忘记密码
     */
    @POST("/skyworthUser/consumerUser/passwordFound")
    Call<BaseResponse> findPassword(@Body RequestBody body);

    /**
     * 注册用户
     */
    @POST("/skyworthUser/consumerUser/consumerUserRegister")
    Call<BaseResponse> registerConsumerUser(@Body RequestBody body);

}
