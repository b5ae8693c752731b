/*
 * Declares the Retrofit contract for venue data: nearby and name search, venue details and field
 * info, membership cards and their consumption log, venue creation, and field orders with
 * prepayment. Retrofit turns each annotated method into an HTTP request built from its path,
 * query, header and body annotations. The returned RxJava Observable sends nothing until it is
 * subscribed. Methods that touch the user's own cards, favourites or orders take the Authorization
 * header value as their first argument. bookGym, submitSpecialorder and getGymOrder all yield
 * ResponseBookGym, while getPrepayId and deleteGymOrder address an existing order by its numeric
 * id.
 */
package com.lannovik.dida.droid.rest.service;

import com.lannovik.dida.droid.bean.Gym;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.model.RequestChangeCode;
import com.lannovik.dida.droid.rest.model.RequestCreateGym;
import com.lannovik.dida.droid.rest.model.RequestEmpty;
import com.lannovik.dida.droid.rest.model.RequestOrder;
import com.lannovik.dida.droid.rest.model.RequestSpecialOrder;
import com.lannovik.dida.droid.rest.model.ResponseBookGym;
import com.lannovik.dida.droid.rest.model.ResponseCreateGym;
import com.lannovik.dida.droid.rest.model.ResponseGetFavoriteGym;
import com.lannovik.dida.droid.rest.model.ResponseGetGames;
import com.lannovik.dida.droid.rest.model.ResponseGetGymReserveInfo;
import com.lannovik.dida.droid.rest.model.ResponseGetGyms;
import com.lannovik.dida.droid.rest.model.ResponseGetMembershipCard;
import com.lannovik.dida.droid.rest.model.ResponseGetPrepayId;
import com.lannovik.dida.droid.rest.model.ResponseMembershipCard;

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
 * getGymGames goes to /community.apps and every other method goes to /gris.apps. Each path starts
 * with a slash, so Retrofit resolves it against the host of the base URL and drops any path
 * segment the base URL carries.
 */
public interface GymApiService {
    /**
     * The String type matches the category parameter of getNearbyGyms, so the value goes out as
     * text, for example category=all.
     */
    String              CATEGORY_ALL = "all";

    /**
     * These codes are strings rather than ints because category is a String parameter, so a call
     * with CATEGORY_FIND_PEOPLE sends category=2 as text.
     */
    String              CATEGORY_FIND_PEOPLE  = "2";
    String              CATEGORY_FIND_TEAM    = "1";
    String              CATEGORY_WITHIN_TEAM  = "0";
    /**
     * It is an int because the kiloMeters parameter of getNearbyGyms is an int. Passed there, it
     * produces kiloMeters=100.
     */
    int                 SEARCH_GYM_DEFAULT_RANGE = 100;// 默认搜寻range
    /**
     * This int fits the state parameter of getGymGames and getNearbyGyms. searchGymsByName has no
     * such parameter, because its path hard-codes state=1.
     */
    int                 STATE_OPEN = 0;

    /**
     * 获取活动列表
     * @param gymId
     * @param page
     * @param pageSize
     * @param state
     * @return
     */
    @GET("/community.apps/api/gym/{gymId}/activity")
    Observable<ResponseGetGames> getGymGames(@Path("gymId") long gymId,
                                             @Query("page") int page,
                                             @Query("pageSize") int pageSize,
                                             @Query("state") int state);


    /**
     * 获取场所列表
     * @param longitude
     * @param latitude
     * @param kiloMeters
     * @param sportType
     * @param page
     * @param pageSize
     * @return
     */
    @GET("/gris.apps/api/gymNearby")
    Observable<ResponseGetGyms> getNearbyGyms(@Query("longitude") double longitude,
                                          @Query("latitude") double latitude,
                                          @Query("kiloMeters") int kiloMeters,
                                          @Query("sportType") int sportType,
                                          @Query("state") int state,
                                          @Query("category") String category,
                                          @Query("page") int page,
                                          @Query("pageSize") int pageSize,
                                          @Query("withMyPending") boolean withMyPending);

    /**
     * 场所详情
     * @param gymId
     * @param includePrice
     * @return
     */
    @GET("/gris.apps/api/gym/{gymId}")
    Observable<Gym> getGymDetails(@Path("gymId") long gymId,
                                  @Query("includePrice") boolean includePrice);

    /**
     * 获取场馆信息
     * @param gymId
     * @param sportType
     * @param totalCntOnly
     * @return
     */
    @GET("/gris.apps/api/gym/{gymId}/fieldinfo")
    Observable<ResponseGetGymReserveInfo> getGymFieldInfo(@Path("gymId") long gymId,
                                                          @Query("sportType") int sportType,
                                                          @Query("totalCntOnly") boolean totalCntOnly);


    /**
     *获取用户场所会员卡
     * @param token
     * @return
     */
    @GET("/gris.apps/api/myGymClient")
    Observable<ResponseGetMembershipCard> getMyMembershipCard(@Header("Authorization") String token,
                                                              @Query("page") int page,
                                                              @Query("pageSize") int pageSize);

    /**
     * 根据名称查找场所列表
     * @param page
     * @param pageSize
     * @return
     */
    @GET("/gris.apps/api/searchGym?state=1")
    Observable<ResponseGetGyms> searchGymsByName(@Query("name") String name,
                                                @Query("page") int page,
                                                @Query("pageSize") int pageSize);

    @POST("/gris.apps/api/emptyGym?source=activity")
    Observable<ResponseCreateGym> createGym(@Header("Authorization") String token,
                                            @Body RequestCreateGym requestCreateGym);

    /**
     * 获取用户收藏的场所列表（包括用户创建的）
     * @param token
     * @param limit
     * @return
     */
    @GET("/gris.apps/api/myFavoriteGym")
    Observable<ResponseGetFavoriteGym> getFavoriteGym(@Header("Authorization") String token,
                                                      @Query("limit") int limit);

    /**
     * 获取用户 ［某一个场馆］会员卡信息
     * @param gymId
     * @return
     */
    @GET("/gris.apps/api/gym/{gymId}/myGymClient")
    Observable<ResponseGetMembershipCard> getGymMembership(@Header("Authorization") String token,
                                                                             @Path("gymId") long gymId);
    /**
     * 会员卡详情
     * @param cardNumber
     * @param page
     * @param pageSize
     * @return
     */
    @GET("/gris.apps/api/myConsumeLog")
    Observable<ResponseMembershipCard> membershipCardDetails(@Header("Authorization") String token,
                                                             @Query("cardNumber") String cardNumber,
                                                             @Query("page") int page,
                                                             @Query("pageSize") int pageSize);

    /**
     * 修改场所会员卡密码
     * @param gymId
     * @param gymClientId
     * @return
     */
    @PUT("/gris.apps/api/gym/{gymId}/gymClient/{gymClientId}/reset")
    Observable<Result<String>> changeCode(@Header("Authorization") String token,
                                          @Path("gymId") int gymId,
                                          @Path("gymClientId") int gymClientId,
                                          @Body RequestChangeCode requestChangeCode);
    /**
     * 搜索附近场所
     * @param lon
     * @param lat
     * @param sportType
     * @param page
     * @param pageSize
     * @return
     */
    @GET("/gris.apps/api/appGymNearby")
    Observable<ResponseGetGyms> getNearbyGym(@Query("longitude") double lon,
                                      @Query("latitude") double lat,
                                      @Query("sportType") int sportType,
                                      @Query("page") int page,
                                      @Query("pageSize") int pageSize);
    /**
     * The long order id is turned into text and URL-encoded into the path. The reply is a generic
     * Result<String>, so the outcome has to be read from that wrapper rather than from an order
     * object.
     */
    @DELETE("/gris.apps/api/order/{orderId}")
    Observable<Result<String>> deleteGymOrder(@Header("Authorization") String token,
                                              @Path("orderId") long orderId);

    /**
     * The booking targets a field id, not a gym id. The details of what is booked travel in the
     * RequestOrder body, and the reply uses the same ResponseBookGym type that getGymOrder
     * returns.
     */
    @POST("/gris.apps/api/field/{fieldId}/order")
    Observable<ResponseBookGym> bookGym(@Header("Authorization") String token,
                                        @Path("fieldId") long fieldId,
                                        @Body RequestOrder requestOrder);

    /**
     * It takes the same token and field id as bookGym and returns the same ResponseBookGym, but it
     * posts to the specialorder segment with a RequestSpecialOrder body. Callers can therefore
     * pick either request kind and still handle the result the same way.
     */
    @POST("/gris.apps/api/field/{fieldId}/specialorder")
    Observable<ResponseBookGym> submitSpecialorder(@Header("Authorization") String token,
                                     @Path("fieldId") long fieldId,
                                     @Body RequestSpecialOrder requestOrder);

    /**
     * Unlike deleteGymOrder and getPrepayId, this read declares no Authorization header and takes
     * only the order id in the path.
     */
    @GET("/gris.apps/api/order/{orderId}")
    Observable<ResponseBookGym> getGymOrder(@Path("orderId") long orderId);


    @POST("/gris.apps/api/order/{orderId}/prepay")
    Observable<ResponseGetPrepayId> getPrepayId(@Header("Authorization") String token,
                                                @Path("orderId") long orderId,
                                                @Body RequestEmpty requestEmpty);

}
