package com.lannovik.dida.droid.rest.service;

import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.model.RequestAppleJoinCircle;
import com.lannovik.dida.droid.rest.model.RequestApprovedMembers;
import com.lannovik.dida.droid.rest.model.ResponseGetCircle;
import com.lannovik.dida.droid.rest.model.ResponseGetCircleImage;
import com.lannovik.dida.droid.rest.model.ResponseGetCircleMember;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * getCircle returns a Call, which sends nothing until it is executed or enqueued, and it takes its
 * Authorization header from the caller. The Observable methods send their request on subscription
 * and carry no header here.
 */
public interface CircleApiService {
    /**
     * Values for the so query. getGamePlayers pairs teamRole with asc and joinTime with desc.
     */
    String SORTING_ASC = "asc";
    String SORTING_DESC = "desc";
    /**
     * Values for the sk query of getCircleMembers.
     */
    String SK_TEAMROLE = "teamRole";
    String SK_TIME = "joinTime";
    /**
     * Member states for the state query of getCircleMembers: 0 applying, 1 normal, 2 closed.
     */
    int CIRCLE_MEMBER_STATE_APPLY = 0; //申请中
    int CIRCLE_MEMBER_STATE_NORMAL= 1; //正常
    int CIRCLE_MEMBER_STATE_CLOSED= 2; //关闭
    /**
     * Nearby states reuse 0 with a different meaning, dissolved rather than applying, so keep the
     * two sets apart.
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

}
