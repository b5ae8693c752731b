/*
 * Declares the club HTTP endpoints for Retrofit, spread over several path prefixes. They cover
 * listing, searching and creating clubs, join requests and approvals, leaving or removing members,
 * and admin roles. They also cover club history, footprint posts with their comments and likes,
 * club matches and player data, order payment signing, and the province list. Each method maps its
 * arguments onto one request's path, query string, JSON body or multipart parts, and each returns
 * an RxJava Observable of the model type in its signature. Liking and unliking a footprint are a
 * POST and a DELETE on the same /resource/{resourceId}/recommend path. Reading and posting its
 * comments are a GET and a POST on /resource/{resourceId}/comment. The interface keeps no state
 * and fixes no call order.
 */
package com.lannovik.dida.droid.rest.service;

import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.model.RequestAppointRelieveAdmin;
import com.lannovik.dida.droid.rest.model.RequestEmpty;
import com.lannovik.dida.droid.rest.model.RequestTrajectorComment;
import com.lannovik.dida.droid.rest.model.ResponseClubHistory;
import com.lannovik.dida.droid.rest.model.ResponseClubMatch;
import com.lannovik.dida.droid.rest.model.ResponseClubTimeLine;
import com.lannovik.dida.droid.rest.model.ResponseClubTrajector;
import com.lannovik.dida.droid.rest.model.ResponseCrateClub;
import com.lannovik.dida.droid.rest.model.ResponseCustomPayOrderInfo;
import com.lannovik.dida.droid.rest.model.ResponseGetClubDetail;
import com.lannovik.dida.droid.rest.model.ResponseGetClubMembers;
import com.lannovik.dida.droid.rest.model.ResponseGetClubs;
import com.lannovik.dida.droid.rest.model.ResponseGetGames;
import com.lannovik.dida.droid.rest.model.ResponseGetPrepayId;
import com.lannovik.dida.droid.rest.model.ResponseMyClub;
import com.lannovik.dida.droid.rest.model.ResponsePlayerData;
import com.lannovik.dida.droid.rest.model.ResponsePointMessage;
import com.lannovik.dida.droid.rest.model.ResponseProvince;
import com.lannovik.dida.droid.rest.model.ResponseTrajector;
import com.lannovik.dida.droid.rest.model.ResponseTrajectorComment;
import com.lannovik.dida.droid.rest.model.ResponseTrajectoryComment;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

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

public interface ClubApiService {

    /**
     * 获取俱乐部列表
     */
    @GET("/community.apps/api/club?sk=points&so=desc")
    Observable<ResponseGetClubs> getClubs(@Query("page") int page, @Query("pageSize") int pagesize, @Query("state")int state, @Query("longitude") String longitude, @Query("latitude") String latitude);

    /**
     * 通过条件查询俱乐部列表（用户手动选）
     */
    @GET("/community.apps/api/club?sk=points&so=desc")
    Observable<ResponseGetClubs> getProvinceClub(@Query("province") int province, @Query("page") int page,
                                                 @Query("pagesize") int pageSize);

    /**
     * 创建俱乐部
     *
     */
    @Multipart
    @POST("/community.apps/api/club")
    Observable<ResponseCrateClub> createClub(@Part MultipartBody.Part habitPic,
                                             @Part MultipartBody.Part portraitPicture,
                                             @Part("portraitPictureId") RequestBody portraitPictureId,
                                             @Part("backgroundPictureId") RequestBody backgroundPictureId,
                                             @Part("name") RequestBody clubName,
                                             @Part("description") RequestBody description,
                                             @Part("sportType") int sportType,
                                             @Part("notice") RequestBody notice,
                                             @Part("city") RequestBody city,
                                             @Part("district") int district);

    /**
     * 修改俱乐部信息
     *
     * @param groupId    俱乐部id
     */
    @Multipart
    @PUT("/community.apps/api/club/{groupId}?X-Method-Override=PUT")
    Observable<Result<String>> editClube(@Path("groupId") long groupId,
                                              @Part MultipartBody.Part portraitPicture,
                                              @Part MultipartBody.Part backgroundPicture,
                                              @Part("name") RequestBody clubName,
                                              @Part("description") RequestBody description,
                                              @Part("sportType") int sportType,
                                              @Part("notice") RequestBody notice,
                                              @Part("city") RequestBody city,
                                              @Part("district") int district);

    /**
     * 申请加入俱乐部
     */
    @POST("/community.apps/api/team/{teamId}/member")
    Observable<Result<String>> applyToJoinClub(
            @Path("teamId") long teamId, @Body RequestEmpty requestEmpty);

    /**
     * 同意 / 拒绝俱乐部加入
     */
    @PUT("/community.apps/api/team/{teamId}/member/{joinUserId}/approvement")
    Observable<Result<String>> agreedJoinClub(@Path("teamId") long clubId, @Path("joinUserId") long joinUserId);

    /**
     * 批准俱乐部加入
     */
    @PUT("/community.apps/api/team/{teamId}/member/{joinUserId}/approvement")
    Observable<Result<String>> approvedJoinClub(@Path("teamId") long clubId, @Path("joinUserId") long joinUserId);

    /**
     * 获取订单支付信息
     *
     */
    @POST("/clothing/api/order/{id}/paySign")
    Observable<ResponseCustomPayOrderInfo> getOrderInfo(@Path("id") int id);

    /**
     * 微信支付  统一下单获取prepayid
     *
     */
    @POST("/clothing/api/order/{orderId}/wxprepay")
    Observable<ResponseGetPrepayId> getOrderInfoWX(@Path("orderId") int orderId);

    /**
     *   历史数据   获取该球队的比赛数据
     */
    @GET("/match.apps/api/team/{teamId}/playerData")
    Observable<ResponsePlayerData> getPlayerData(@Path("teamId") long teamId);

    /**
     * 获取俱乐部详细详情
     */
    @GET("/community.apps/api/club/{clubId}")
    Observable<ResponseGetClubDetail> getClubDetail(@Path("clubId") long clubId);

    /**
     * 获取俱乐部成员（俱乐部详情）
     */
    @GET("/community.apps/api/team/{teamId}/member")
    Observable<ResponseGetClubMembers> getClubMembers (@Path("teamId") long teamId, @Query("page") int page,
                                                       @Query("pageSize") int pageSize);
    /**
     * 俱乐部足迹 获取
     */
    @GET("/community.apps/api/club/{clubId}/clubTrack")
    Observable<ResponseClubTrajector> getTrajector(@Path("clubId") long clubId, @Query("page") int page,
                                                    @Query("pageSize") int pageSize);

    /**
     * 动态时间轴
     */
    @GET("/community.apps/api/club/{clubId}/timeline")
    Observable<ResponseClubTimeLine> getClubTimeline(@Path("clubId") long clubId, @Query("page") int page,
                                                     @Query("pageSize") int pageSize);

    /**
     * 足迹　详情查询
     */
    @GET("/community.apps/api/clubTrack/{resourceId}")
    Observable<ResponseTrajector> getTrajectorDetail(@Path("resourceId") long resourceId);

    /**
     * 俱乐部足迹 发表
     */
    @Multipart
    @POST("/community.apps/api/club/{clubId}/clubTrack")
    Observable<ResponsePointMessage> createTrajector(@Path("clubId") long clubId,
                                                     @Part("description") RequestBody description,
                                                     @Part("width") int originWidth,
                                                     @Part("height") int originHeight,
                                                     @Part("thumbnailWidth") int thumbnailWidth,
                                                     @Part("thumbnailHeight") int thumbnailHeight,
                                                     @Part MultipartBody.Part origin,
                                                     @Part MultipartBody.Part thumbnail);

    /**
     * 足迹 删除
     */
    @DELETE("/community.apps/api/clubTrack/{resourceId}")
    Observable<Result<String>> deleteTrajector(@Path("resourceId") long albumResourceId);

    /**
     * 俱乐部足迹评论
     */
    @GET("/community.apps/api/resource/{resourceId}/comment")
    Observable<ResponseTrajectorComment> getTrajectorComment(@Path("resourceId") long resourceId,
                                                                @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * 俱乐部足迹评论
     */
    @POST("/community.apps/api/resource/{resourceId}/comment")
    Observable<ResponseTrajectoryComment> postTrajectorComment(@Path("resourceId") long resourceId,
                                                                @Body RequestTrajectorComment commentContent);

    /**
     * 足迹评论（floor）删除
     */
    @DELETE("/community.apps/api/albumComment/{commentId}")
    Observable<Result<String>> deleteTrajectorComment(@Path("commentId") long commentId);

    /**
     * 足迹（）， 赞，
     */
    @POST("/community.apps/api/resource/{resourceId}/recommend")
    Observable<Result<String>> praise(@Path("resourceId") long resourceId, @Body RequestEmpty object);

    /**
     * 足迹（）， 取消赞，
     */
    @DELETE("/community.apps/api/resource/{resourceId}/recommend")
    Observable<Result<String>> deletePraise(@Path("resourceId") long resourceId);

    /**
     * 俱乐部（） 退俱乐部
     */
    @DELETE("/community.apps/api/team/{teamId}/member/{userId}")
    Observable<Result<String>> KickOutOrQuitClub(@Path("teamId") long teamId, @Path("userId") long userId);

    /**
     * 俱乐部（） 任命 / 移出管理员
     */
    @PUT("/community.apps/api/team/{teamId}/member/{userId}")
    Observable<Result<String>> appointOrRelieveAdmin(@Path("teamId") long teamId, @Path("userId") long userId,
                                                     @Body RequestAppointRelieveAdmin appointRelieveAdmin);

    /**
     * 俱乐部比赛列表
     */
    @GET("/match.apps/api/team/{teamId}/game")
    Observable<ResponseClubMatch> getClubMatch(@Path("teamId") long teamId);

    /**
     * 创建历史
     *
     */
    @Multipart
    @POST("/community.apps/api/club/{clubId}/description")
    Observable<Result<String>> createClubHistory(@Path("clubId") long clubId,
                                                 @Part("description") RequestBody description,
                                                 @Part MultipartBody.Part picture1,
                                                 @Part MultipartBody.Part picture2, @Part MultipartBody.Part picture3);

    /**
     * 更新历史
     */
    @Multipart
    @POST("/community.apps/api/club/{clubId}/editDescription?X-Method-Override=PUT")
    Observable<Result<String>> editClubHistory(@Path("clubId") long clubId,@Part("description") RequestBody description,
                                   @Part("pictureUrl") RequestBody pictureUrl, @Part MultipartBody.Part picture1,
                                   @Part MultipartBody.Part picture2, @Part MultipartBody.Part picture3);

    /**
     * 获取某球队的历史记录
     */
    @GET("/community.apps/api/club/{clubId}/description")
    Observable<ResponseClubHistory> getClubHistory(@Path("clubId") long clubId);

    /**
     *  获取俱乐部模板动态
     */
    @GET("/community.apps/api/club/{clubId}/template")
    Observable<ResponseGetGames> getClubTemplate(@Path("clubId") long clubId,@Query("category") int category,
                                                 @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * 获取我的俱乐部
     *
     */
    @GET("/community.apps/api/myClub?sk=points&so=desc")
    Observable<ResponseMyClub> getMyClubs();

    /**
     * 俱乐部（） 查询省份
     */
    @GET("/profiles.apps/api/province")
    Observable<ResponseProvince> getProvince();

    /**
     * 查询俱乐部列表
     */
    @GET("/community.apps/api/searchTeam")
    Observable<ResponseGetClubs> searchTeam(@Query("name") String name, @Query("teamType") int teamType);
}
