/*
 * Declares the Retrofit endpoints for the signed-in user's own data: nearby and searched users,
 * friend links, profile and portrait updates, contact-list sync, location upload, activities,
 * timeline, favourite gyms and orders. Each method returns an RxJava Observable, so no request is
 * sent until it is subscribed. Paths begin with a slash, so Retrofit resolves them against the
 * host root of the base URL, and the first segment selects the backend service.
 */
package com.lannovik.dida.droid.rest.service;

import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.model.RequestAddFriend;
import com.lannovik.dida.droid.rest.model.RequestChangePassword;
import com.lannovik.dida.droid.rest.model.RequestChangeProfile;
import com.lannovik.dida.droid.rest.model.RequestEmpty;
import com.lannovik.dida.droid.rest.model.RequestPhoneContact;
import com.lannovik.dida.droid.rest.model.RequestUploadUserLocation;
import com.lannovik.dida.droid.rest.model.ResponseGetContact;
import com.lannovik.dida.droid.rest.model.ResponseGetFriendState;
import com.lannovik.dida.droid.rest.model.ResponseGetFriends;
import com.lannovik.dida.droid.rest.model.ResponseGetGames;
import com.lannovik.dida.droid.rest.model.ResponseGetGymOrders;
import com.lannovik.dida.droid.rest.model.ResponseGetGyms;
import com.lannovik.dida.droid.rest.model.ResponseGetTimelines;
import com.lannovik.dida.droid.rest.model.ResponseNearbyFriends;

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

public interface MeApiService {
    /**
     * Coordinates and the gender filter go out as query parameters along with paging. Because they
     * are primitives, every one is always present in the URL, so the gender filter cannot be left
     * out.
     */
    @GET("/profiles.apps/api/userNearby")
    Observable<ResponseNearbyFriends> getNearbyFriends(@Query("longitude") double longitude,
            @Query("latitude") double latitude,
            @Query("gender") int gender,
            @Query("page") int page,
            @Query("pageSize") int pageSize);

    @GET("/profiles.apps/api/myFriend")
    Observable<ResponseGetFriends> getFriendList(@Query("state") int state,@Query("page") int page,
            @Query("pageSize") int pageSize);

    /**
     * Retrofit binds path values by name, so friendId still fills the second path segment even
     * though it comes after the body. For example, addFriend(7, body, 9) targets /user/7/friend/9.
     */
    @PUT("/profiles.apps/api/user/{userId}/friend/{friendId}")
    Observable<Result<String>> addFriend(@Path("userId") long userId,@Body RequestAddFriend addFriend ,@Path("friendId") long friendId);

    /**
     * Unlike addFriend, this POSTs to the collection path with no friend segment and an empty
     * request object as body.
     */
    @POST("/profiles.apps/api/user/{userId}/friend")
    Observable<Result<String>> requestToAddFriend(@Path("userId") long userId,@Body RequestEmpty addFriend);

    @DELETE("/profiles.apps/api/user/{userId}/friend/{friendId}")
    Observable<Result<String>> deleteFriend(@Path("userId") long userId,@Path("friendId") long friendId);

    @GET("/profiles.apps/api/myProfile?withTag=true")
    Observable<ResponseGetContact> getMyInfo();

    @PUT("/profiles.apps/api/myProfile")
    Observable<Result<String>> updateMyInfo(@Body RequestChangeProfile requestChangeProfile);

    @Multipart
    @POST("/profiles.apps/api/myProfile?X-Method-Override=PUT")
    Observable<Result<String>> updateMyProfile(@Part MultipartBody.Part image, @Part("displayName") RequestBody displayName,
                                                      @Part("gender") RequestBody gender, @Part("age") RequestBody age,
                                                      @Part("height") RequestBody height, @Part("weight") RequestBody weight,
                                                      @Part("tags") RequestBody tags, @Part("position") RequestBody position,
                                                      @Part("reachJump") RequestBody reachJump, @Part("armspan") RequestBody armspan,
                                                      @Part("equipment") RequestBody equipment,@Part("stars") RequestBody stars,
                                                      @Part("trainingYear") RequestBody trainingYear, @Part("supportTeam") RequestBody supportTeam);

    /**
     * The static sk=beginTime stays in the URL, and state, so, page and pageSize are appended
     * after it. Here state is a String, unlike the int state of getFriendList.
     */
    @GET("/community.apps/api/myAllActivity?sk=beginTime")
    Observable<ResponseGetGames> getMyAllGames(@Query("state") String state,@Query("so") String so,@Query("page") int page, @Query("pageSize") int pageSize);


    /**
     * putContactList and requestContactList send the same body to the same path and differ only in
     * HTTP verb. getContactList reads the list back with sk and so chosen by the caller rather
     * than fixed.
     */
    @PUT("/profiles.apps/api/mycontactlist")
    Observable<Result<String>> putContactList(@Body RequestPhoneContact requestPhoneContact);

    @POST("/profiles.apps/api/mycontactlist")
    Observable<Result<String>> requestContactList(@Body RequestPhoneContact requestPhoneContact);

    @GET("/profiles.apps/api/mycontactlist")
    Observable<ResponseGetFriendState> getContactList(@Query("page") int page,
                                                      @Query("pageSize") int pageSize,
                                                      @Query("sk") String sk,
                                                      @Query("so") String so);

    @POST("/profiles.apps/api/userLocation")
    Observable<Result<String>> uploadUserLocation(@Body RequestUploadUserLocation requestUploadUserLocation);

    @GET("/profiles.apps/api/searchUser")
    Observable<ResponseNearbyFriends> searchFriendByName(@Query("name") String name,
                                                      @Query("page") int page,
                                                      @Query("pageSize") int pageSize);

    /**
     * This uses the same override pattern as updateMyProfile, but it is addressed by userId and
     * carries only the image part.
     */
    @Multipart
    @POST("/profiles.apps/api/user/{userId}/image?X-Method-Override=PUT")
    Observable<Result<String>> updateUserPortrait(@Path("userId") long userId,
                                                      @Part MultipartBody.Part image);

    @PUT("/profiles.apps/api/user/{userId}/password")
    Observable<Result<String>> changePassword(@Path("userId") long userId, @Body RequestChangePassword body);

    @GET("/profiles.apps/api/user/{userId}/timeline")
    Observable<ResponseGetTimelines> getUserTimeline(@Path("userId") long userId,
                                                     @Query("page") int page,
                                                     @Query("pageSize") int pageSize);

    @GET("/gris.apps/api/myFavoriteGym")
    Observable<ResponseGetGyms> getMyFavoriteGym(@Query("limit") int limit);

    /**
     * Sorting is fixed in the URL to sk=created and so=desc; only type and paging come from the
     * caller.
     */
    @GET("/gris.apps/api/myOrder?sk=created&so=desc")
    Observable<ResponseGetGymOrders> getMyOrder(@Query("type") int type,
                                                @Query("page") int page,
                                                @Query("pageSize") int pageSize);
}
