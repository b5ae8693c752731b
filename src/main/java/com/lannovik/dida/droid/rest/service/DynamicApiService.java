/*
 * Declares the activity-feed HTTP endpoints for Retrofit. They cover the newest, hottest, followed
 * and per-user feeds, a post's detail, creating a post with up to six picture parts, deleting
 * posts, notifications, likes and comments. Most methods wrap their payload in Result<...>, while
 * createDynamic and getDetailPraise return their model types directly, so callers unpack two
 * response shapes. Like and unlike are a POST and a DELETE on the same /event/{eventId}/recommend
 * path. Adding and reading comments are a POST and a GET on /event/{eventId}/comment, and a
 * comment is deleted through its own /eventComment/{eventCommentId} path.
 */
package com.lannovik.dida.droid.rest.service;

import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.model.RequestAddComment;
import com.lannovik.dida.droid.rest.model.RequestEmpty;
import com.lannovik.dida.droid.rest.model.RequestGetDynamicDetail;
import com.lannovik.dida.droid.rest.model.ResponseGetComment;
import com.lannovik.dida.droid.rest.model.ResponseGetDynamic;
import com.lannovik.dida.droid.rest.model.ResponseGetDynamicDetail;
import com.lannovik.dida.droid.rest.model.ResponseGetDynamicNotification;
import com.lannovik.dida.droid.rest.model.ResponseGetPraise;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * getNewestDynamic sends beginTime and cacheTime as the strings the caller builds, without
 * formatting them. getDynamicDetail is typed as Result<RequestGetDynamicDetail>, while
 * createDynamic returns ResponseGetDynamicDetail, so the two detail calls yield different model
 * classes.
 */
public interface DynamicApiService {

    /**
     * Int codes for a category query; getUserDynamic is the method here that takes one. For
     * example, getUserDynamic(42, CATEGORY_ONLY_ONESELF, 1, 10) requests
     * /profiles.apps/api/user/42/userNews?category=1&page=1&pageSize=10.
     */
    int CATEGORY_ONLY_ONESELF = 1;
    int CATEGORY_ONLY_ONESELF_OTHER = 0;

    /**
     * 获取最新动态
     * beginTime为最初时间
     * cacheTime为首页刷新第一次时间
     */
    @GET("/profiles.apps/api/newest")
    Observable<Result<ResponseGetDynamic>> getNewestDynamic(@Query("page") int page, @Query("pageSize") int pageSize,
                                                       @Query("beginTime")String beginTime,@Query("cacheTime")String cacheTime);

    /**
     * 获取热门动态
     */
    @GET("/profiles.apps/api/hottest")
    Observable<Result<ResponseGetDynamic>> getHottestDynamic(@Query("periodInDays")String periodInDays,
                                                             @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * 获取个人动态
     */
    @GET("/profiles.apps/api/user/{userId}/userNews")
    Observable<Result<ResponseGetDynamic>> getUserDynamic(@Path("userId")long userId, @Query("category")int category,
                                                    @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * 获取动态详情
     */
    @GET("/profiles.apps/api/user/{userId}/userStatus/{eventId}")
    Observable<Result<RequestGetDynamicDetail>> getDynamicDetail(@Path("userId")long userId, @Path("eventId")long eventId,
                                                           @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * 获取关注动态
     */
    @GET("/profiles.apps/api/followStatus")
    Observable<Result<ResponseGetDynamic>> getAttentionDynamic(@Query("page") int page, @Query("pageSize")int pageSize);

    /**
     * 制造动态
     */
    @Multipart
    @POST("/profiles.apps/api/user/{userId}/userStatus")
    Observable<ResponseGetDynamicDetail> createDynamic(@Path("userId")long userId,
                                                       @Part("contentType")RequestBody contentType,
                                                          @Part MultipartBody.Part picture1,
                                                          @Part MultipartBody.Part picture2,
                                                          @Part MultipartBody.Part picture3,
                                                          @Part MultipartBody.Part picture4,
                                                          @Part MultipartBody.Part picture5,
                                                          @Part MultipartBody.Part picture6,
                                                          @Part("statusContent")RequestBody statusContent);


    /**
     * 删除动态
     */
    @DELETE("/profiles.apps/api/user/{userId}/userStatus/{eventId}")
    Observable<Result<String>> deleteDynamic(@Path("userId")long userId, @Path("eventId")long eventId);

    /**
     * 获取通知
     */
    @GET("/profiles.apps/api/userEventNotification")
    Observable<Result<ResponseGetDynamicNotification>> getDynamicNotification(@Query("page") int page,
                                                                              @Query("pageSize") int pageSize);

    /**
     * 点赞
     */
    @POST("/profiles.apps/api/event/{eventId}/recommend")
    Observable<Result<String>> praise(@Path("eventId")long eventId, @Body RequestEmpty requestEmpty);

    /**
     * 获取点赞列表
     */
    @GET("/profiles.apps/api/event/{eventId}/recommend")
    Observable<ResponseGetPraise> getDetailPraise(@Path("eventId")long eventId, @Query("withDetail")boolean withDetail,
                                                  @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * 取消点赞
     */
    @DELETE("/profiles.apps/api/event/{eventId}/recommend")
    Observable<Result<String>> deletePraise(@Path("eventId")long eventId);

    /**
     * 评论
     */
    @POST("/profiles.apps/api/event/{eventId}/comment")
    Observable<Result<ResponseGetComment>> addComment(@Path("eventId")long eventId, @Body RequestAddComment requestAddComment);

    /**
     * 删除评论
     */
    @DELETE("/profiles.apps/api/eventComment/{eventCommentId}")
    Observable<Result<String>> deleteComment(@Path("eventCommentId")long eventCommentId);

    /**
     * 获取评论
     */
    @GET("/profiles.apps/api/event/{eventId}/comment")
    Observable<Result<ResponseGetComment>> getComment(@Path("eventId")long eventId, @Query("page") int page, @Query("pageSize") int pageSize);

}
