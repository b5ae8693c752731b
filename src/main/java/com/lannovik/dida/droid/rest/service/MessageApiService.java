/*
 * Declares Retrofit endpoints for user notifications: a paged folded list, per-actor lists, state
 * updates and an unread count, each returning an RxJava Observable that sends nothing until
 * subscribed. The int constants name state, category and source codes, but none of the methods
 * here refer to them.
 */
package com.lannovik.dida.droid.rest.service;

import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.model.RequestActorId;
import com.lannovik.dida.droid.rest.model.RequestChangeNotficationState;
import com.lannovik.dida.droid.rest.model.ResponseGetActorNotifications;
import com.lannovik.dida.droid.rest.model.ResponseGetAllNotifications;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Query;

import rx.Observable;

public interface MessageApiService {

    public static final int STATE_INACTIVE = 0;
    public static final int STATE_ACTIVE = 1;

    public static final int CATEGORY_SYSTEM = 0;
    public static final int CATEGORY_REQUEST = 1;
    public static final int CATEGORY_RESPONSE = 2;

    public static final int SOURCE_USER = 0;
    public static final int SOURCE_TEAM = 1;
    public static final int SOURCE_ACTIVITY = 2;

    @GET("/profiles.apps/api/foldednotification")
    Observable<ResponseGetAllNotifications> getAllNotifications(@Query("page") int page,
            @Query("pageSize") int pageSize);


    @PUT("/profiles.apps/api/userNotificationUpdate")
    Observable<Result<String>> putNotificationUpdate(@Body RequestActorId requestActorId);

    @PUT("/profiles.apps/api/userNotifications")
    Observable<Result<String>> updateNotificationState(@Body RequestChangeNotficationState requestChangeNotficationState);

    @GET("/profiles.apps/api/userNotifications")
    Observable<ResponseGetActorNotifications> getActorNotifications(@Query("actorId") long actorId,
                                                                    @Query("page") int page,
                                                                    @Query("pageSize") int pageSize);

    /**
     * The fixed state=1 equals STATE_ACTIVE and is sent together with totalCntOnly=true. The
     * method takes no arguments, so it can be neither paged nor filtered by actor.
     */
    @GET("/profiles.apps/api/userNotifications?state=1&totalCntOnly=true")
    Observable<ResponseGetActorNotifications> getUnreadNotificationNumber();

}
