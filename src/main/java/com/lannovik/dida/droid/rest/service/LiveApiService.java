/*
 * Declares Retrofit endpoints for live coverage and several account features. Live match calls
 * create broadcasts, push scores and signal state, post text-and-image messages and track online,
 * follow and share counts. Other calls cover check-in and points, withdrawals, partner apps,
 * clothing promotion and personal videos. The calls span the /match.apps, /community.apps,
 * /profiles.apps and /clothing prefixes. quarter and quarterScore return retrofit2.Response, which
 * exposes the status code and headers along with the body. bestVideo is a multipart POST made of
 * one file part and three text parts.
 */
package com.lannovik.dida.droid.rest.service;

import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.model.RequestCreateLive;
import com.lannovik.dida.droid.rest.model.RequestMessage;
import com.lannovik.dida.droid.rest.model.RequestOnlineCnt;
import com.lannovik.dida.droid.rest.model.RequestPartnerAppClick;
import com.lannovik.dida.droid.rest.model.RequestPoint;
import com.lannovik.dida.droid.rest.model.RequestUpdate;
import com.lannovik.dida.droid.rest.model.RequestUpdateState;
import com.lannovik.dida.droid.rest.model.RequestWithdrawPoint;
import com.lannovik.dida.droid.rest.model.ResponseCalendar;
import com.lannovik.dida.droid.rest.model.ResponseClothes;
import com.lannovik.dida.droid.rest.model.ResponseCount;
import com.lannovik.dida.droid.rest.model.ResponseLive;
import com.lannovik.dida.droid.rest.model.ResponseLiveDetail;
import com.lannovik.dida.droid.rest.model.ResponseLiveList;
import com.lannovik.dida.droid.rest.model.ResponseMallLink;
import com.lannovik.dida.droid.rest.model.ResponseMessage;
import com.lannovik.dida.droid.rest.model.ResponseMyVideo;
import com.lannovik.dida.droid.rest.model.ResponsePartnerApp;
import com.lannovik.dida.droid.rest.model.ResponsePointMessage;
import com.lannovik.dida.droid.rest.model.ResponsePointWithdraw;
import com.lannovik.dida.droid.rest.model.ResponsePonit;
import com.lannovik.dida.droid.rest.model.ResponseSignIn;
import com.lannovik.dida.droid.rest.model.ResponseSingIn;
import com.lannovik.dida.droid.rest.model.ResponseUpdateState;
import com.lannovik.dida.droid.rest.model.ResponseVideoList;
import com.lannovik.dida.droid.rest.model.ResquestPostMyVideo;
import com.lannovik.dida.droid.rest.model.ResquestQuarterScore;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Paths that begin with a slash resolve against the host of the base URL. getGameSchedulePublish
 * has no leading slash, so its path resolves relative to the base URL's own path instead. Resource
 * ids are typed per method, as String, int or long, and Retrofit converts each one to text for the
 * path.
 */
public interface LiveApiService {
    /**
     * Fields in an interface are implicitly public static final. This one holds the same prefix
     * that the profile paths below spell out in full, for example /profiles.apps/api/signIn.
     */
    final String  PROFILESAPPS = "/profiles.apps";
    /**
     * It holds the prefix that the community paths below write out in full, for example
     * /community.apps/api/activityLive.
     */
    final String  COMMUNITYAPPS = "/community.apps";

        /**
         * 赛程直播列表
         *
         * @param id
         * @return
         */
        @GET("match.apps/api/gameSchedule/{id}/publish")
        Observable<ResponseLive> getGameSchedulePublish(@Path("id") String id);

        /**
         * 比赛实时数据上传
         *
         * @param id
         * @param requestCreateLive
         * @return
         */
        @POST("/match.apps/api/gameSchedule/{id}/activityLive")
        Observable<ResponseLive> activityLive(@Path("id") String id,
                                              @Body RequestCreateLive requestCreateLive);

        /**
         * 比赛信号状态
         *
         * @param id
         * @return
         */
        @GET("/community.apps/api/activityLive/{activityLiveId}/publish")
        Observable<ResponseLive> getPublish(@Path("activityLiveId") String id);

        /**
         * 获取在线人数
         *
         * @param id
         * @return
         */
        @GET("/community.apps/api/activityLive/{activityLiveId}/updateOnlineCnt")
        Observable<ResponseCount> getUpdateOnline(@Path("activityLiveId") int id);

        /**
         * 直播更新在线人数
         *
         * @param liveId
         * @param requestUpdateState
         * @return
         */
        @PUT("/community.apps/api/activityLive/{directBroadcastId}/updateOnlineCnt")
        Observable<Result<String>> updateOnlineCnt(@Path("directBroadcastId") int liveId,
                                                   @Body RequestOnlineCnt requestUpdateState);
        /**
         * 更新比赛信号状态
         *
         * @param requestUpdateState
         * @param id
         * @return
         */
        @PUT("/match.apps/api/gameSchedule/{scheduleId}/liveState")
        Observable<ResponseUpdateState> putLiveState(@Body RequestUpdateState requestUpdateState,
                                                     @Path("scheduleId") int id);

    /**
     * 更新信号状态
     *
     * @param id
     * @return
     */
    @PUT("/match.apps/api/gameSchedule/{gameSchedule}/quarter")
    Observable<Response<String>> quarter(@Path("gameSchedule") String id);

        /**
         * 直播图文列表
         *
         * @param activityLiveId
         * @param page
         * @param size
         * @return
         */
        @GET("/community.apps/api/activityLive/{activityLiveId}/message")
        Observable<ResponseMessage> getMessage(@Path("activityLiveId") int activityLiveId,
                                               @Query("page") int page,
                                               @Query("pageSize") int size);

        /**
         * 发布图文
         *
         * @param activityLiveId
         * @param requestMessage
         * @return
         */
        @POST("/community.apps/api/activityLive/{activityLiveId}/message")
        Observable<Result<String>> postMessage(@Path("activityLiveId") int activityLiveId,
                                               @Body RequestMessage requestMessage);

        /**
         * 直播列表
         *
         * @param page
         * @param size
         * @return
         */
        @GET("/community.apps/api/headline/live")
        Observable<ResponseLiveList> getLiveList(@Query("page") int page,
                                                 @Query("pageSize") int size,
                                                 @Query("beginTime") String beginTime,
                                                 @Query("cacheTime") String cacheTime);

        /**
         * 直播详情
         *
         * @param directBroadcastId
         * @return
         */
        @GET("/community.apps/api/activityLive/{directBroadcastId}")
        Observable<ResponseLiveDetail> getLiveDetail(@Path("directBroadcastId") int directBroadcastId);

        /**
         * 直播增加转发和评论量
         *
         * @param requestUpdateState
         * @param id
         * @return
         */
        @PUT("/community.apps/api/activityLive/{directBroadcastId}/updateCnt")
        Observable<Result<String>> liveCnt(@Body RequestUpdateState requestUpdateState,
                                           @Path("directBroadcastId") int id);

        /**
         * 直播关注
         *
         * @param activityLiveId
         * @return
         */
        @POST("/community.apps/api/activityLive/{activityLiveId}/follow")
        Observable<Result<String>> follow(@Path("activityLiveId") int activityLiveId);

        /**
         * 取消关注
         *
         * @param activityLiveId
         * @return
         */
        @DELETE("/community.apps/api/activityLive/{activityLiveId}/unfollow")
        Observable<Result<String>> unfollow(@Path("activityLiveId") int activityLiveId);
        /**
         * 直播状态变换通知
         *
         * @param requestUpdateState
         * @param activityLiveId
         * @return
         */
        @PUT("/community.apps/api/activityLive/{activityLiveId}/updateState")
        Observable<ResponseUpdateState> updateState(@Body RequestUpdateState requestUpdateState,
                                                    @Path("activityLiveId") int activityLiveId);
        /**
         * 直播一般状态变换通知
         *
         * @param requestUpdate
         * @param activityLiveId
         * @return
         */
        @PUT("/community.apps/api/activityLive/{activityLiveId}")
        Observable<Result<String>> update(@Body RequestUpdate requestUpdate,
                                          @Path("activityLiveId") int activityLiveId);

        /**
         * 上传视频
         *@param myvideo
         * @param title
         * @return
         */
        @Multipart
        @POST("/profiles.apps/api/videoWithCover?X-Method-Override=PUT")
        Observable<ResponsePointMessage> bestVideo(@Part MultipartBody.Part myvideo,
                                                 @Part("title") RequestBody title,
                                                 @Part("description") RequestBody description,
                                                 @Part("mediaUrl") RequestBody website);

        /**
         * 发布小节比分
         *
         * @param id
         * @return
         */
        @PUT("/match.apps/api/activityLive/{id}/quarterScore")
        Observable<Response<String>> quarterScore(@Path("id") String id,
                                                  @Body ResquestQuarterScore resquestQuarterScore);

    /**
     * 签到积分列表
     *
     * @return
     */
    @GET("/profiles.apps/api/signIn")
    Observable<ResponseCalendar> getCalendar();

    /**
     * 签到
     *
     * @return
     */
    @POST("/profiles.apps/api/signIn")
    Observable<ResponseSignIn> singIn();

    /**
     * 推广类型
     *
     * @return
     */
    @GET("/clothing/api/promotionType")
    Observable<ResponseMallLink> getMallLink();

    /**
     * 热销服装列表
     *
     * @return
     */
    @GET("/clothing/api/hotSales")
    Observable<ResponseClothes> clothingList(@Query("page") int page,
                                             @Query("pageSize") int pageSize);

    /**
     * 积分签到
     *
     * @return
     */
    @GET("/profiles.apps/api/mySignIn")
    Observable<ResponseSingIn> mySignIn();

    /**
     * 直播列表 取订阅 点赞 详情
     *
     * @param clubId
     * @param page
     * @param pageSize
     * @return
     */
    @GET("/community.apps/api/club/{clubId}/live")
    Observable<ResponseVideoList> getVideoList(@Path("clubId") long clubId,
                                               @Query("page") int page,
                                               @Query("pageSize") int pageSize);

    /**
     * @param clubId
     * @param liveActivityId
     * @return
     */
    @DELETE("/community.apps/api/club/{clubId}/live/{liveId}")
    Observable<Result<String>> deleteVideo(@Path("clubId") long clubId,
                                           @Path("liveId") long liveActivityId);

    /**
     * 创建视频直播
     * @param requestCreateLive
     * @return
     */
    @POST("/community.apps/api/activityLive")
    Observable<ResponseLive> createLive(@Body RequestCreateLive requestCreateLive);

    /**
     * 获取个人投稿视频
     * @return
     */
    @GET("/profiles.apps/api/myvideo")
    Observable<ResponseMyVideo> getMyVideo();

    /**
     * 发布个人视频
     * @param resquestPostMyVideo
     * @return
     */
    @POST("/profiles.apps/api/myvideo")
    Observable<Result<String>> postMyVideo( @Body ResquestPostMyVideo resquestPostMyVideo);

    /**
     * 删除个人视频
     * @param headineId
     * @return
     */
    @DELETE("/profiles.apps/api/myvideo/{headineId}")
    Observable<Result<String>> deleteMyVideo(@Path("headineId") long headineId);


    /**
     * 用户积分
     * @return
     */
    @GET("/profiles.apps/api/myPoints")
    Observable<ResponseSignIn> myPoints();

    /**
     * 积分任务
     * @return
     */
    @GET("/profiles.apps/api/myPointTask")
    Observable<ResponsePonit> getPointTask();

    /**
     * 合作APP列表
     * @return
     */
    @GET("/profiles.apps/api/partnerApp")
    Observable<ResponsePartnerApp> partnerApp(@Query("page") int page,
                                              @Query("pageSize") int pageSize);

    /**
     * 合作APP点击量
     * @return
     */
    @PUT("/profiles.apps/api/partnerAppClick/{id}")
    Observable<Result<String>> partnerAppClick(@Path("id") int appId,@Body RequestPartnerAppClick requestPartnerAppClick);

    /**
     * 提现
     * @param requestWithdrawPoint
     * @return
     */
    @POST("/profiles.apps/api/pointWithdraw")
    Observable<ResponsePointWithdraw> pointWithdraw(@Body RequestWithdrawPoint requestWithdrawPoint);

    /**
     * 积分
     * @param requestPoint
     * @return
     */
    @POST("/profiles.apps/api/pointHistory")
    Observable<ResponsePointMessage> pointHistory(@Body RequestPoint requestPoint);

}
