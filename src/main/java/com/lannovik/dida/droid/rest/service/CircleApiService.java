/*
 * Declares the circle HTTP endpoints for Retrofit. They cover applying to join a circle, reading
 * its details, members and activities, and listing nearby or joined circles. They also cover
 * searching circles by name, creating and editing a circle, leaving or dissolving one, and
 * inviting friends. Each method maps its arguments onto one request's URL path, query string, JSON
 * body or multipart parts, and the interface constants give named values for the sort and state
 * query parameters. Every call returns an RxJava Observable except one getCircle overload, which
 * returns a Retrofit Call and takes the Authorization header as an argument. The interface holds
 * no state and leaves the order of calls to its callers.
 */
package com.lannovik.dida.droid.rest.service;

import com.lannovik.dida.droid.bean.InviationFriend;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.model.RequestAppleJoinCircle;
import com.lannovik.dida.droid.rest.model.RequestApprovedMembers;
import com.lannovik.dida.droid.rest.model.ResponseCircle;
import com.lannovik.dida.droid.rest.model.ResponseGetCircle;
import com.lannovik.dida.droid.rest.model.ResponseGetCircleByName;
import com.lannovik.dida.droid.rest.model.ResponseGetCircleImage;
import com.lannovik.dida.droid.rest.model.ResponseGetCircleMember;
import com.lannovik.dida.droid.rest.model.ResponseGetGames;
import com.lannovik.dida.droid.rest.model.ResponseGetMyCircle;
import com.lannovik.dida.droid.rest.model.ResponseGetNearbyCircles;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface CircleApiService {
    /**
     * Sort-order strings for the so query of getCircleMembers. For example,
     * getCircleMembers(teamId, CIRCLE_MEMBER_STATE_NORMAL, 1, 20, SK_TEAMROLE, SORTING_ASC) sends
     * state=1&page=1&pageSize=20&sk=teamRole&so=asc.
     */
    String SORTING_ASC = "asc";
    String SORTING_DESC = "desc";
    /**
     * Sort-key strings for the sk query of getCircleMembers. GameApiService.getGamePlayers
     * documents the same two keys for its own sk and so parameters, pairing teamRole with asc and
     * joinTime with desc.
     */
    String SK_TEAMROLE = "teamRole";
    String SK_TIME = "joinTime";
    /**
     * These int codes go out as plain numbers in an int state query, so passing
     * CIRCLE_MEMBER_STATE_APPLY to getCircleMembers puts state=0 in the URL.
     */
    int CIRCLE_MEMBER_STATE_APPLY = 0; //申请中
    int CIRCLE_MEMBER_STATE_NORMAL= 1; //正常
    int CIRCLE_MEMBER_STATE_CLOSED= 2; //关闭
    /**
     * These reuse the numbers 0 and 1 from the member states above, so a bare int does not say
     * which set it belongs to. Its meaning depends on the method it is passed to, here
     * getNearbyCircles.
     */
    int CIRCLE_NEARBY_STATE_DISSOLUTION = 0; //解散
    int CIRCLE_NEARBY_STATE_NORMAL = 1; //正常

    /**
     * 当前用户申请加入圈子
     */
    @POST("/community.apps/api/group/{groupId}/member")
    Observable<String> applyToJoinCircle(
            @Path("groupId") long circleId, @Body RequestAppleJoinCircle requestAppleJoinCircle);

    /**
     * 获取圈子详情
     */
    @GET("/community.apps/api/group/{teamId}")
    Call<ResponseGetCircle> getCircle(@Header("Authorization") String token, @Path("teamId") long circleId);

    /**
     * 获取圈子默认图
     */
    @GET("/profiles.apps/api/defaultpicture")
    Observable<ResponseGetCircleImage> getCircleDefaultImage(@Query("tag") int tag);

    /**
     * 获取圈子成员列表
     */
    @GET("/community.apps/api/team/{teamId}/member")
    Observable<ResponseGetCircleMember> getCircleMembers(@Path("teamId") long teamId, @Query("state") int state,
                                                         @Query("page") int page, @Query("pageSize") int pagesize,
                                                         @Query("sk") String sortKey, @Query("so") String sortOrder);

    /**
     * 批准申请
     */
    @PUT("/community.apps/api/group/{teamId}/member/{userId}/approvement")
    Observable<Result<String>> approvedMembers(@Body RequestApprovedMembers requestApprovedMembers,
                                               @Path("teamId") long teamId, @Path("userId") long userId);

    /**
     * 获取圈子详情 (token 由拦截器带上)
     */
    @GET("/community.apps/api/group/{teamId}")
    Observable<ResponseGetCircle> getCircle(@Path("teamId") long circleId);

    /**
     * 获取圈子的活动列表, sk 为排序字段, 空串表示服务端默认顺序
     */
    @GET("/community.apps/api/group/{groupId}/activity")
    Observable<ResponseGetGames> getGamesByCircle(@Path("groupId") long circleId, @Query("sk") String orderBy);

    /**
     * 获取附近圈子, state 取 CIRCLE_NEARBY_STATE_*
     */
    @GET("/community.apps/api/groupNearby")
    Observable<ResponseGetNearbyCircles> getNearbyCircles(@Query("state") int state,
                                                          @Query("longitude") double longitude,
                                                          @Query("latitude") double latitude,
                                                          @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * 获取用户加入的圈子
     */
    @GET("/community.apps/api/user/{userId}/group")
    Observable<ResponseGetMyCircle> getMyCircle(@Path("userId") long userId,
                                                @Query("longitude") double longitude,
                                                @Query("latitude") double latitude,
                                                @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * 按名称搜索圈子
     */
    @GET("/community.apps/api/searchGroup")
    Observable<ResponseGetCircleByName> getCircleByName(@Query("name") String name, @Query("state") int state,
                                                        @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * 创建圈子. 没有上传图片时用 portraitPictureId / backgroundPictureId 传默认图的文件名
     */
    @Multipart
    @POST("/community.apps/api/group")
    Observable<ResponseCircle> createCircle(@Part MultipartBody.Part photo,
                                            @Part MultipartBody.Part backgroundPicture,
                                            @Part("name") RequestBody name,
                                            @Part("description") RequestBody description,
                                            @Part("type") RequestBody type,
                                            @Part("address") RequestBody address,
                                            @Part("longitude") RequestBody longitude,
                                            @Part("latitude") RequestBody latitude,
                                            @Part("portraitPictureId") RequestBody portraitPictureId,
                                            @Part("backgroundPictureId") RequestBody backgroundPictureId);

    /**
     * 修改圈子, 只有新选的图片才上传
     */
    @Multipart
    @PUT("/community.apps/api/group/{groupId}?X-Method-Override=PUT")
    Observable<ResponseCircle> updataCircle(@Path("groupId") long groupId,
                                            @Part MultipartBody.Part photo,
                                            @Part MultipartBody.Part backgroundPicture,
                                            @Part("name") RequestBody name,
                                            @Part("description") RequestBody description,
                                            @Part("type") RequestBody type,
                                            @Part("address") RequestBody address,
                                            @Part("longitude") RequestBody longitude,
                                            @Part("latitude") RequestBody latitude);

    /**
     * 退出圈子 / 圈主移除成员
     */
    @DELETE("/community.apps/api/group/{groupId}/member/{userId}")
    Observable<Result<String>> exitCircle(@Path("groupId") long circleId, @Path("userId") long userId);

    /**
     * 解散圈子 (圈主)
     */
    @DELETE("/community.apps/api/group/{groupId}")
    Observable<Result<String>> dissolutionCircle(@Path("groupId") long circleId);

    /**
     * 邀请嘀嗒好友加入圈子
     */
    @POST("/community.apps/api/group/{groupId}/invitation")
    Observable<Result<String>> InvitedFriendJoinCircle(@Path("groupId") long circleId,
                                                       @Body InviationFriend inviationFriend);

}
