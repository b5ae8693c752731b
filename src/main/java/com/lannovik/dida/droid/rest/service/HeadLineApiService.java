/*
 * Declares Retrofit endpoints for the headline feed, all under /profiles.apps: paged headline
 * lists by channel, user, special topic or follow status, plus channels and recommendations,
 * headline details, comments, likes, follow state and an upload token. No method here takes an
 * Authorization header parameter. List calls page with page and pageSize, and several also pass
 * beginTime and cacheTime through as plain strings. Each call returns a cold RxJava Observable
 * that sends its request only when subscribed.
 */
package com.lannovik.dida.droid.rest.service;

import com.lannovik.dida.droid.bean.HeadlineLike;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.model.RequestAddComment;
import com.lannovik.dida.droid.rest.model.ResponseChannel;
import com.lannovik.dida.droid.rest.model.ResponseGetComment;
import com.lannovik.dida.droid.rest.model.ResponseGetDynamicNotification;
import com.lannovik.dida.droid.rest.model.ResponseHeadLine;
import com.lannovik.dida.droid.rest.model.ResponseHeadLineDetail;
import com.lannovik.dida.droid.rest.model.ResponseHeadlineComment;
import com.lannovik.dida.droid.rest.model.ResponseHeadlineLive;
import com.lannovik.dida.droid.rest.model.ResponsePointMessage;
import com.lannovik.dida.droid.rest.model.ResponseQiniuToken;
import com.lannovik.dida.droid.rest.model.ResponseReommend;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface HeadLineApiService {

    @GET("/profiles.apps/api/headline")
    Observable<ResponseHeadLine> getHeadLine(@Query("channelId") int channelId,
                                             @Query("beginTime") String beginTime,
                                             @Query("cacheTime") String cacheTime,
                                             @Query("page") int page,
                                             @Query("pageSize") int pageSize);

    /**
     * It has the same five parameters as getHeadLine but hits the userHeadline path, so the two
     * can be swapped without changing arguments.
     */
    @GET("/profiles.apps/api/userHeadline")
    Observable<ResponseHeadLine> getUserHeadline(@Query("channelId") int channelId,
                                                 @Query("beginTime") String beginTime,
                                                 @Query("cacheTime") String cacheTime,
                                                 @Query("page") int page,
                                                 @Query("pageSize") int pageSize);

    /**
     * pageSize=6 is fixed in the path and there is no page parameter, so this method cannot change
     * the page size or ask for another page.
     */
    @GET("/profiles.apps/api/channel/{channelId}/headline?pageSize=6")
    Observable<ResponseHeadLine> getTopic(@Path("channelId") int channelId);

    /**
     * It takes no arguments, so the request is a bare GET on the n2channel path.
     */
    @GET("/profiles.apps/api/n2channel")
    Observable<ResponseChannel> getChannels();

    /**
     * It lists special topics for a channel, one page at a time.
     */
    @GET("/profiles.apps/api/nchannel/{channelId}/specialTopic")
    Observable<ResponseReommend> getRecommend(@Path("channelId") int channelId,
                                                  @Query("page") int page,
                                                  @Query("pageSize") int pageSize);

    /**
     * It reads the headlines of one special topic, addressed by specialId, and pages them like the
     * other list calls.
     */
    @GET("/profiles.apps/api/specialTopic/{specialId}/headline")
    Observable<ResponseHeadLine> getRecommendDetails(@Path("specialId") int specialId,
                                                  @Query("page") int page,
                                                  @Query("pageSize") int pageSize);


    @GET("/profiles.apps/api/headlineNotification")
    Observable<ResponseGetDynamicNotification> getHeadlineNotification(@Query("page") int page,
                                                                       @Query("pageSize") int pageSize);

    /**
     * It pages through the headlines the user follows, using only page and pageSize.
     */
    @GET("/profiles.apps/api/myFollowHeadline")
    Observable<ResponseHeadLine> getMyFollowHeadline(@Query("page") int page, @Query("pageSize") int pageSize);


    /**
     * The sort and rank conditions go out under the short keys sk and so. A null condition or
     * rankCondition leaves that key out of the query.
     */
    @GET("/profiles.apps/api/headline/{headlineId}/comment")
    Observable<ResponseHeadlineComment> getComment(@Path("headlineId") long headlineId,
                                                   @Query("page") int page,
                                                   @Query("pageSize") int pageSize,
                                                   @Query("sk") String condition,
                                                   @Query("so") String rankCondition);

    /**
     * It is a POST with no body or parameters, so Retrofit sends an empty request body.
     */
    @POST("/profiles.apps/api/qiniuToken")
    Observable<ResponseQiniuToken> getQiniuToken();

    /**
     * Following is a POST on /follow, while unfollowHeadLine below is a DELETE on a separate
     * /unfollow path. Both reply with Result<String>.
     */
    @POST("/profiles.apps/api/headline/{headlineId}/follow")
    Observable<Result<String>> followHeadLine(@Path("headlineId") long headlineId);

    @DELETE("/profiles.apps/api/headline/{headlineId}/unfollow")
    Observable<Result<String>> unfollowHeadLine(@Path("headlineId") long headlineId);

    /**
     * It removes a comment by its own id, not by the headline id.
     */
    @DELETE("/profiles.apps/api/headlineComment/{headlineCommentId}")
    Observable<Result<String>> deleteHeadLineComment(@Path("headlineCommentId") long headlineCommentId);

    @PUT("/profiles.apps/api/headlineComment/{headlineCommentId}/listenCnt")
    Observable<Result<String>> headlineCommentListen(@Path("headlineCommentId") long headlineCommentId);

    /**
     * A bodiless PUT on the bare comment path. It returns ResponsePointMessage, the same type
     * postLike returns for headlines.
     */
    @PUT("/profiles.apps/api/headlineComment/{headlineCommentId}")
    Observable<ResponsePointMessage> headlineCommentLike(@Path("headlineCommentId") long headlineCommentId);

    /**
     * The RequestAddComment body is serialized by the configured converter, and the created
     * comment comes back as ResponseGetComment.
     */
    @POST("/profiles.apps/api/headline/{headlineId}/comment")
    Observable<ResponseGetComment> postComment(@Path("headlineId") long headlineId,
                                               @Body RequestAddComment addComment);

    /**
     * A HeadlineLike bean is sent directly as the JSON body of the likeDislike call.
     */
    @POST("/profiles.apps/api/headline/{headlineId}/likeDislike")
    Observable<ResponsePointMessage> postLike(@Path("headlineId") long headlineId,
                                       @Body HeadlineLike headlineLike);

    /**
     * It shares the path of getHeadLine but has no beginTime and decodes into
     * ResponseHeadlineLive.
     */
    @GET("/profiles.apps/api/headline")
    Observable<ResponseHeadlineLive> getHeadLineLive(@Query("channelId") int channelId,
                                                     @Query("cacheTime") String cacheTime,
                                                     @Query("page") int page,
                                                     @Query("pageSize") int pageSize);

    /**
     * It fetches one headline by its long id, with no paging.
     */
    @GET("/profiles.apps/api/headline/{headlineId}")
    Observable<ResponseHeadLineDetail> getHeadLineDetail(@Path("headlineId") long headlineId);

}
