/*
 * Declares Retrofit endpoints for login, logout, registration, verification codes and phone
 * binding, plus chat tokens, user lookup, device registration, reports, feedback, channels, ads,
 * share settings, districts and release checks. Most methods return an RxJava Observable that
 * sends nothing until subscribed. getUserInfo alone returns a Retrofit Call, which the caller must
 * execute or enqueue. Many methods take the Authorization header as an explicit argument, so its
 * value comes from each caller.
 */
package com.lannovik.dida.droid.rest.service;

import com.lannovik.dida.droid.bean.Information;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.model.DeviceInfo;
import com.lannovik.dida.droid.rest.model.RequestBindPhone;
import com.lannovik.dida.droid.rest.model.RequestChannelIdList;
import com.lannovik.dida.droid.rest.model.RequestDevice;
import com.lannovik.dida.droid.rest.model.RequestEmpty;
import com.lannovik.dida.droid.rest.model.RequestFeedBack;
import com.lannovik.dida.droid.rest.model.RequestRegisterOrReset;
import com.lannovik.dida.droid.rest.model.RequestReport;
import com.lannovik.dida.droid.rest.model.RequestVerifyCode;
import com.lannovik.dida.droid.rest.model.RequsetLogin;
import com.lannovik.dida.droid.rest.model.ResponseAD;
import com.lannovik.dida.droid.rest.model.ResponseBodyTourist;
import com.lannovik.dida.droid.rest.model.ResponseCheckReleaseHistory;
import com.lannovik.dida.droid.rest.model.ResponseCustomChannel;
import com.lannovik.dida.droid.rest.model.ResponseDevice;
import com.lannovik.dida.droid.rest.model.ResponseDistrict;
import com.lannovik.dida.droid.rest.model.ResponseGetContact;
import com.lannovik.dida.droid.rest.model.ResponseGetProvincesAndCities;
import com.lannovik.dida.droid.rest.model.ResponseGetRCToken;
import com.lannovik.dida.droid.rest.model.ResponseLogin;
import com.lannovik.dida.droid.rest.model.ResponsePointMessage;
import com.lannovik.dida.droid.rest.model.ResponseShareConfig;
import com.lannovik.dida.droid.rest.model.ResponseSyncGroup;
import com.lannovik.dida.droid.rest.model.ResponseVerifyCode;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface UserApiService {

//-------------------------------------------------------------login and register

    @POST("/profiles.apps/api/mobileLogin")
    Observable<ResponseLogin> login(@Body RequsetLogin requsetLogin);

    @POST("/profiles.apps/api/mobileLogout")
    Observable<Result<String>> logout(@Header("Authorization") String Authorization, @Body RequestEmpty emptyData);

    /**
     * Third-party login sends an Information bean as the body and returns the same ResponseLogin
     * type as the mobile login.
     */
    @POST("/profiles.apps/api/wechatlogin")
    Observable<ResponseLogin> loginThirdPlatform(@Body Information information);

    /**
     * register and resetPassword share the RequestRegisterOrReset body and differ only in verb
     * (POST or PUT) and path.
     */
    @POST("/profiles.apps/api/appuserregister")
    Observable<Result<String>> register(@Body RequestRegisterOrReset requestRegister);

    @PUT("/profiles.apps/api/resetpassword")
    Observable<Result<String>> resetPassword(@Body RequestRegisterOrReset requestResetPassword);

    /**
     * Retrofit leaves out a header whose argument is null, so this call can still be made when no
     * token is held.
     */
    @POST("/profiles.apps/api/verifycode")
    Observable<ResponseVerifyCode> requestVerifyCode(@Header("Authorization") String Authorization,
                                                     @Body RequestVerifyCode requestVerifyCode);

    @PUT("/profiles.apps/api/bindphone")
    Observable<ResponsePointMessage> bindPhone(@Header("Authorization") String Authorization,
                                               @Body RequestBindPhone requestBindPhone);

//----------------------------------------------------------------------Other
    @POST("/community.apps/api/syngroup")
    Observable<ResponseSyncGroup> syncGroup(@Header("Authorization") String Authorization, @Body RequestEmpty emptyData);

    /**
     * The GET with an Authorization header returns a token for a signed-in user. The POST variant
     * below uses the same path but takes a ResponseBodyTourist body and no header. Both map to
     * ResponseGetRCToken.
     */
    @GET("/profiles.apps/api/rongcloudtoken")
    Observable<ResponseGetRCToken> getRongCloudToken(@Header("Authorization") String Authorization);

    @POST("/profiles.apps/api/rongcloudtoken")
    Observable<ResponseGetRCToken> getTouristRongCloudToken(@Body ResponseBodyTourist responseBodyTourist);

    /**
     * This hits the same user path as getUserInfo, but adds isFromApp=true to the URL and returns
     * an Observable. getUserInfo omits that query and returns a Call.
     */
    @GET("/profiles.apps/api/user/{userId}?isFromApp=true")
    Observable<ResponseGetContact> getContact(@Header("Authorization") String Authorization,@Path("userId") long userId);

    @GET("/profiles.apps/api/city")
    Observable<ResponseGetProvincesAndCities> getProvincesAndCities();

    @GET("/profiles.apps/api/user/{userId}")
    Call<ResponseGetContact> getUserInfo(@Header("Authorization") String Authorization, @Path("userId") long userId);

    @POST("/profiles.apps/api/device")
    Observable<Result<String>> postDevice(@Header("Authorization") String Authorization, @Body RequestDevice requestDevice);

    @POST("/community.apps/api/accuse")
    Observable<Result<String>> report(@Header("Authorization") String Authorization, @Body RequestReport requestReport);

    @POST("/profiles.apps/api/feedback")
    Observable<Result<String>> feedBack(@Header("Authorization") String Authorization, @Body RequestFeedBack requestFeedBack);

    @POST("/profiles.apps/api/userChannel")
    Observable<Result<String>> userChannel(@Header("Authorization") String Authorization, @Body RequestChannelIdList requestChannelIdList);

    /**
     * parentId is a primitive int, so it is always sent, including 0.
     */
    @GET("/profiles.apps/api/customizeChannel")
    Observable<ResponseCustomChannel> customizeChannel(@Header("Authorization") String Authorization, @Query("parentId") int parentId);

    /**
     * postDeviceInfo and deviceInfo both POST to /deviceInfo. This one sends a DeviceInfo body
     * with no header, while deviceInfo sends a ResponseDevice body with an Authorization header.
     * deviceRecord reuses the DeviceInfo body on a separate path.
     */
    @POST("/profiles.apps/api/deviceInfo")
    Observable<Result<String>> postDeviceInfo(@Body DeviceInfo deviceInfo);

    @POST("/profiles.apps/api/deviceRecord")
    Observable<Result<String>> deviceRecord(@Body DeviceInfo deviceInfo);


    @GET("/profiles.apps/api/startupAds")
    Observable<ResponseAD> getAD();

    @GET("/profiles.apps/api/sharesetting")
    Observable<ResponseShareConfig> getShareSetting();

    @GET("/profiles.apps/api/district")
    Observable<ResponseDistrict> getDistrict(@Query("city") int city);

    /**
     * deviceType=0 is fixed in the URL, so only the Authorization value varies between calls.
     */
    @GET("/profiles.apps/api/releaseHistory?deviceType=0")
    Observable<ResponseCheckReleaseHistory> checkReleaseHistory(@Header("Authorization") String Authorization);

    @POST("/profiles.apps/api/deviceInfo")
    Observable<Result<String>> deviceInfo(@Header("Authorization") String Authorization, @Body ResponseDevice responseDevice);
}
