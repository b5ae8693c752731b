/*
 * Declares the game HTTP endpoints for Retrofit. They cover nearby games and banners; creating,
 * updating, closing and reading a game; and join, accept, quit, cancel and kick requests. They
 * also cover player locations, payment prepay ids, participant lists, the game's group chat, and
 * the teams a user belongs to or manages. Every method except getNearbyGames and getBannerList
 * takes the Authorization header as its first argument, so the caller supplies the token on each
 * call. getGame and getGameDetails hit the same URL, the first as a Call to execute or enqueue and
 * the second as an Observable. getMyManagedTeam and getMyTeam also share one path and differ only
 * in the teamType query.
 */
package com.lannovik.dida.droid.rest.service;

import com.lannovik.dida.droid.bean.Game;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.model.RequestAcceptTeamGame;
import com.lannovik.dida.droid.rest.model.RequestEmpty;
import com.lannovik.dida.droid.rest.model.RequestKickPlayer;
import com.lannovik.dida.droid.rest.model.RequestParticipant;
import com.lannovik.dida.droid.rest.model.ResponseGetGameDetails;
import com.lannovik.dida.droid.rest.model.ResponseGetGames;
import com.lannovik.dida.droid.rest.model.ResponseGetMemberLocation;
import com.lannovik.dida.droid.rest.model.ResponseGetPlayers;
import com.lannovik.dida.droid.rest.model.ResponseGetPrepayId;
import com.lannovik.dida.droid.rest.model.ResponseGetPushCount;
import com.lannovik.dida.droid.rest.model.ResponseTeam;
import com.lannovik.dida.droid.ui.banner.ResponseBanner;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Rest access interface to the game APIs via Retrofit.
 */
public interface GameApiService {

    /**
     * Interface fields are implicitly public static final, so these modifiers change nothing, and
     * the unmarked constants below behave the same way.
     */
    public static final int SEARCH_GAME_DEFAULT_RANGE = 100;
    public static final String CATEGORY_ALL = "all";
    /**
     * quitGame is the method here with an int state query. For example, quitGame(token, body, 7,
     * 9, STATE_OPEN, 3) sends PUT /community.apps/api/activity/7/participant/9?state=0&teamId=3.
     */
    int STATE_OPEN = 0;

    /**
     * 获取最新比赛列表
     *
     * @param longitude 用户经度
     * @param latitude  用户纬度
     * @param sportType 参考SportType
     * @param page      分页的数量
     * @param pageSize  每页的数量
     * @param beginTime 开始时间
     * @return 比赛列表响应
     */

    @GET("/community.apps/api/appActivityNearby")
    Observable<ResponseGetGames> getNearbyGames(@Query("longitude") double longitude, @Query("latitude") double latitude,
                                              @Query("sportType") int sportType, @Query("page") int page, @Query("pageSize") int pageSize,
                                              @Query("beginTime") String beginTime);

    /**
     * 获取banner 列表
     */
    @GET("/profiles.apps/api/ads")
    Observable<ResponseBanner> getBannerList(@Query("version") String version, @Query("bannerType") int bannerType);




    /**
     * 创建比赛
     */
    @POST("/community.apps/api/activityNearby")
    Observable<ResponseGetGameDetails> createGame(@Header("Authorization") String token, @Body Game saveGame);

    /**
     * 关闭比赛
     */
    @DELETE("/community.apps/api/activityNearby/{activityId}")
    Observable<Result<String>> cancelGame(@Header("Authorization") String token, @Path("activityId") long activityId);

    /**
     * 获取比赛模板动态
     */
    @GET("/community.apps/api/myActivityTemplate")
    Observable<ResponseGetGames> getMyGameTemplate(@Header("Authorization") String token, @Query("category") int category,
                                                   @Query("page") int page, @Query("pageSize") int pageSize);
    /**
     *   比赛详情
     */
    @GET("/community.apps/api/activityNearby/{activityId}")
    Call<ResponseGetGameDetails> getGame(@Header("Authorization") String token, @Path("activityId") long activityId);

    /**
     * 更新比赛
     */
    @PUT("/community.apps/api/activityNearby/{activityId}")
    Observable<Result<String>> putGame(@Header("Authorization") String token, @Body Game saveGame, @Path("activityId") long activityId);


    /**
     * 获取比赛详情
     */
    @GET("/community.apps/api/activityNearby/{activityId}")
    Observable<ResponseGetGameDetails> getGameDetails(@Header("Authorization") String token, @Path("activityId") long activityId);

    /**
     * 加入比赛申请
     */
    @POST("/community.apps/api/activity/{activityId}/participant")
    Observable<Result<String>> joinGame(@Header("Authorization") String token, @Body RequestParticipant requestParticipant, @Path("activityId") long activityId);

    /**
     * 接受比赛申请
     */
    @POST("/community.apps/api/activity/{activityId}/accept")
    Observable<Result<String>> acceptGame(@Header("Authorization") String token, @Body RequestAcceptTeamGame requestAcceptTeamGame, @Path("activityId") long activityId);
    /**
     * 退出比赛
     */
    @PUT("/community.apps/api/activity/{activityId}/participant/{userId}")
    Observable<Result<String>> quitGame(@Header("Authorization") String token, @Body RequestEmpty requestEmpty, @Path("activityId") long activityId,
                                        @Path("userId") long userId, @Query("state") int state, @Query("teamId") long teamId);
    /**
     * 获取球队的加入比赛状态
     */
    @GET("/community.apps/api/activity/{activityId}/push")
    Observable<ResponseGetPushCount> getPushDetail(@Header("Authorization") String token, @Path("activityId") long activityId, @Query("count") boolean boo);
    /**
     * 队员踢人(已报名)
     */
    @PUT("/community.apps/api/activity/{activityId}/participantkick")
    Observable<Result<String>> kickPlayer(@Header("Authorization") String token, @Path("activityId") long activityId, @Body RequestKickPlayer requestKickPlayer);
    /**
     * 队员踢人(未付款)
     */
    @DELETE("/community.apps/api/activity/{activityId}/participantkick")
    Observable<Result<String>> kickNoPayPlayer(@Header("Authorization") String token, @Path("activityId") long activityId);

    /**
     * 获取比赛球员的地理位置
     */
    @GET("/community.apps/api/activity/{activityId}/location")
    Observable<ResponseGetMemberLocation> getMemberLocation(@Header("Authorization") String token, @Path("activityId") long activityId,@Query("page")int page,@Query("pageSize")int pageSize);
    /**
     * 取消申请
     */
    @DELETE("/community.apps/api/activity/{activityId}/team/{teamId}")
    Observable<Result<String>> cancelAcceptGame(@Header("Authorization") String token, @Path("activityId") long activityId,
                                                @Path("teamId") long teamId);

    /**
     * 获取支付id
     */
    @POST("/community.apps/api/activity/{activityId}/prepay")
    Observable<ResponseGetPrepayId> getPrepayId(@Header("Authorization") String token, @Body RequestEmpty gameFeeType, @Path("activityId") long activityId);

    /**
     * 参与者列表
     * @param sk 若为领队，则为 teamRole；若不为领队，则为 joinTime
     * @param so  若为领队，则为 asc；若不为领队，则为 desc
     */
    @GET("/community.apps/api/activity/{activityId}/participant")
    Observable<ResponseGetPlayers> getGamePlayers(@Header("Authorization") String token, @Path("activityId") long activityId,
                                                  @Query("teamId") long teamId, @Query("sk") String sk, @Query("so") String so,
                                                  @Query("page") int page, @Query("pageSize") int pageSize);
    /**
     * 加入群组
     *
     */
    @PUT("/community.apps/api/activitygrouptalk/{activityId}")
    Observable<Result<String>> joinGroup(@Header("Authorization") String token, @Body RequestEmpty object, @Path("activityId") long activityId);

    /**
     * 退群
     *
     */
    @DELETE("/community.apps/api/activitygrouptalk/{activityId}")
    Observable<Result<String>> quitGroup(@Header("Authorization") String token, @Path("activityId") long activityId);

    /**
     * 获领队得所在的球队
     */
    @GET("/community.apps/api/myManagedTeam")
    Observable<ResponseTeam> getMyManagedTeam(@Header("Authorization") String token, @Query("teamType") int teamType);

    /**
     * 普通球员获取所在的球队
     */
    @GET("/community.apps/api/myManagedTeam")
    Observable<ResponseTeam> getMyTeam(@Header("Authorization") String token);
}
