package com.lannovik.dida.droid.rest.service;

import com.lannovik.dida.droid.rest.model.RequestSignUp;
import com.lannovik.dida.droid.rest.model.ResponseCustomPayOrderInfo;
import com.lannovik.dida.droid.rest.model.ResponseGameTeamReg;
import com.lannovik.dida.droid.rest.model.ResponseGetPrepayId;
import com.lannovik.dida.droid.rest.model.ResponseMatch;
import com.lannovik.dida.droid.rest.model.ResponseMatchDescription;
import com.lannovik.dida.droid.rest.model.ResponseMatchDescriptionDetail;
import com.lannovik.dida.droid.rest.model.ResponseMatchDetail;
import com.lannovik.dida.droid.rest.model.ResponseMatchSchedule;
import com.lannovik.dida.droid.rest.model.ResponseMatchTeam;
import com.lannovik.dida.droid.rest.model.ResponseMatchTeamMember;
import com.lannovik.dida.droid.rest.model.ResponsePlayerData;
import com.lannovik.dida.droid.rest.model.ResponseQuartStats;
import com.lannovik.dida.droid.rest.model.ResponseRegistrationTeam;
import com.lannovik.dida.droid.rest.model.ResponseScroeboard;
import com.lannovik.dida.droid.rest.model.ResponseTeamDetail;
import com.lannovik.dida.droid.rest.model.ResponseTechStatistics;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 赛事相关接口
 */
public interface MatchApiService {

    /**
     * 获取赛事
     * @param gameType 赛事类型
     * @param page 当前页
     * @param pageSize 每页显示条数
     * @return ResponseMatch
     */
    @GET("/match.apps/api/game")
    Observable<ResponseMatch> getMatches(@Query("gameType") String gameType, @Query("page") int page,
            @Query("pageSize") int pageSize);


    /**
     * 获取参赛球队
     * @param gameId 赛事id
     * @param state 状态
     * @return ResponseMatchTeam
     */
    @GET("/match.apps/api/game/{gameId}/gameTeam")
    Observable<ResponseMatchTeam> getMatchTeam(@Path("gameId") String gameId,
            @Query("state") int state, @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * 获取赛事详情
     * @param gameId 赛事id
     * @return ResponseMatchDetail
     */
    @GET("/match.apps/api/game/{gameId}")
    Observable<ResponseMatchDetail> getMatchDetail(@Path("gameId") String gameId);


    /**
     * 参加赛事
     * @param gameId 赛事id
     * @return ResponseGameTeamReg
     */
    @POST("/match.apps/api/game/{gameId}/gameTeamReg")
    Observable<ResponseGameTeamReg> signUp(@Path("gameId") long gameId, @Body RequestSignUp signUp);

    /**
     * 获取赛事公告
     * @param gameId 赛事id
     * @return 公告对象的集合
     */
    @GET("/match.apps/api/game/{gameId}/notice")
    Observable<ResponseMatchDescription> getMatchDescription(@Path("gameId") String gameId,
            @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * 获取赛事结果
     * @param gameId 赛事id
     * @return 赛果对象的集合
     */
    @GET("/match.apps/api/game/{gameId}/review")
    Observable<ResponseMatchSchedule> getMatchResult(@Path("gameId") String gameId,
            @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * 获取赛事赛程
     * @param gameId 赛事ID
     * @return 赛事赛程对象的集合
     */
    @GET("/match.apps/api/game/{gameId}/preview")
    Observable<ResponseMatchSchedule> getMatchSchedule(@Path("gameId") String gameId,
            @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * 获取赛事公告详情
     * @param noticeId 获取的赛事公告id
     * @return 赛事公告详情对象集合
     */
    @GET("/match.apps/api/notice/{noticeId}")
    Observable<ResponseMatchDescriptionDetail> getMatchDescriptionDetail(
            @Path("noticeId") String noticeId);

    /**
     * 获取我的报名的球队
     * @param id 赛事id
     * @return 赛事球队对象的集合
     */
    @GET("/match.apps/api/game/{id}/myRegistrationTeam")
    Observable<ResponseRegistrationTeam> getMyRegistrationTeam( @Path("id") String id);

    /**
     * 获取赛事球队详情
     * @param gameId 赛事id
     * @param teamId 赛事球队id
     * @return 赛事球队详情对象集合
     */
    @GET("/match.apps/api/game/{gameId}/team/{teamId}/detail")
    Observable<ResponseTeamDetail> getMyRegistrationTeam( @Path("gameId") long gameId,@Path("teamId") long teamId);

    /**
     * 获取赛事球队成员
     * @param gameId 赛事id
     * @param teamId 赛事球队id
     * @param page 页
     * @param pageSize 页尺寸
     * @return 赛事球队成员对象的集合
     */
    @GET("/match.apps/api/game/{gameId}/team/{teamId}/gameTeamMember")
    Observable<ResponseMatchTeamMember> getMatchTeamMember(@Path("gameId") String gameId,
            @Path("teamId") String teamId, @Query("page") int page,
            @Query("pageSize") int pageSize);


    /**
     * Same parameters and response type as getMatchTeamMember, but the path ends in /member
     * instead of /gameTeamMember, so the two calls hit different endpoints and are not
     * interchangeable. Both ids travel as path segments in string form, so callers holding numeric
     * ids must convert them first. The returned Observable is cold: the request runs only on
     * subscribe, and again on each new subscription.
     */
    @GET("/match.apps/api/game/{gameId}/team/{teamId}/member")
    Observable<ResponseMatchTeamMember> getMatchMember(@Path("gameId") String gameId,
            @Path("teamId") String teamId, @Query("page") int page,
            @Query("pageSize") int pageSize);



    /**
     * 获取APP端已存在的赛程表格<br/>
     * @param gameId 赛事id
     * @param isAllSchedule 是否获取所有赛程<br/>
     * @param isUpcoming 是否即将开赛<br/>
     * @param page 当前页
     * @param pageSize 每页显示条数
     * @return ResponseMatchSchedule
     */
    @GET("/match.apps/api/game/{gameId}/appGameSchedule")
    Observable<ResponseMatchSchedule> getAppSchedule(@Path("gameId") String gameId,
                                                                   @Query("page") int page, @Query("pageSize") int pageSize,
                                                                   @Query("isAllSchedule") boolean isAllSchedule,
                                                                   @Query("isUpcoming") boolean isUpcoming);

    /**
     * 获取数据部分的球员榜<br/>
     * @param id 赛事id
     * @param page 当前页
     * @param pageSize 每页显示条数
     * @param techItem 技术指标
     * @param techItemPer 排序方向
     * @return ResponsePlayerData
     */
    @GET("/match.apps/api/game/{id}/playerData")
    Observable<ResponsePlayerData> getPlayerData(@Path("id") int id, @Query("page") int page, @Query("pageSize") int pageSize,
                                                                   @Query("techItem") int techItem, @Query("techItemPer") int techItemPer);

    /**
     * 获取比赛中的技术统计<br/>
     * @param id 赛程id
     * @return ResponseTechStatistics
     */
    @GET("/match.apps/api/gameSchedule/{id}/techStatistics")
    Observable<ResponseTechStatistics> getTechStatistics(@Path("id") int id);

    /**
     * 获取赛程中的分节比分<br/>
     * @param id 赛程id
     * @return ResponseQuartStats
     */
    @GET("/match.apps/api/gameSchedule/{id}/quarterScore")
    Observable<ResponseQuartStats> getQuartStats(@Path("id") int id);

    /**
     * 获取积分榜<br/>
     * @param gameId 赛事id
     * @return ResponseScroeboard
     */
    @GET("/match.apps/api/game/{gameId}/result?sk=sysCreateDate&so=desc")
    Observable<ResponseScroeboard> getScoreboard(@Path("gameId") String gameId);

    /**
     * 获取订单信息<br/>
     * @param payId 订单编号
     * @return ResponseCustomPayOrderInfo
     */
    @POST("/match.apps/api/registrationPay/{payId}")
    Observable<ResponseCustomPayOrderInfo> getOrderInfo(@Path("payId") int payId);

    @POST("/match.apps/api/registrationPay/{id}/wxprepay")
    Observable<ResponseGetPrepayId> getWXOrderInfo(@Path("id") int id);
}
