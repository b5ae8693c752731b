/*
 * Declares Retrofit endpoints for the user's wallet: balance and income/expense history, paying
 * gym orders or activities from the wallet, withdrawal accounts and withdrawals, and setting,
 * resetting or changing the payment password. Each returns an RxJava Observable that is sent only
 * on subscription, and no method takes an Authorization header argument.
 */
package com.lannovik.dida.droid.rest.service;

import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.model.RequestBindAccount;
import com.lannovik.dida.droid.rest.model.RequestChangePayPassword;
import com.lannovik.dida.droid.rest.model.RequestPaybyWallet;
import com.lannovik.dida.droid.rest.model.RequestResetPayPassword;
import com.lannovik.dida.droid.rest.model.RequestSetPayPassword;
import com.lannovik.dida.droid.rest.model.RequestWithDraw;
import com.lannovik.dida.droid.rest.model.ResponseGetBindAccountList;
import com.lannovik.dida.droid.rest.model.ResponseGetConsumptionDetail;
import com.lannovik.dida.droid.rest.model.ResponseGetWalletAmount;
import com.lannovik.dida.droid.rest.model.ResponsePointMessage;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface WalletApiService {

    @GET("/profiles.apps/api/myWallet")
    Observable<ResponseGetWalletAmount> getWalletAmount();

    @GET("/profiles.apps/api/myincomeexpend")
    Observable<ResponseGetConsumptionDetail> getConsumptionDetail(@Query("page") int page,
                                                                  @Query("pageSize") int pageSize);

    /**
     * The two wallet-pay calls share the RequestPaybyWallet body but go to different services:
     * gris.apps for an order id and community.apps for an activity id. The id passed must
     * therefore match the method chosen.
     */
    @POST("/gris.apps/api/order/{orderId}/walletPay")
    Observable<Result<String>> payOrderByWallet(@Path("orderId") long orderId,
                                                @Body RequestPaybyWallet requestPaybyWallet);

    @POST("/community.apps/api/activity/{activityId}/walletPay")
    Observable<Result<String>> payGameByWallet(@Path("activityId") long activityId,
                                               @Body RequestPaybyWallet requestPaybyWallet);

    /**
     * Binding and listing withdrawal accounts use the same path, a POST to add and a paged GET to
     * read. Binding returns a ResponsePointMessage rather than Result<String>.
     */
    @POST("/profiles.apps/api/myWithdrawAccount")
    Observable<ResponsePointMessage> bindAccount(@Body RequestBindAccount requestBindAccount);

    @GET("/profiles.apps/api/myWithdrawAccount")
    Observable<ResponseGetBindAccountList> getBindAccountList(@Query("page") int page,
                                                              @Query("pageSize") int pageSize);

    @POST("/profiles.apps/api/myWithdrawRecord")
    Observable<Result<String>> withDraw(@Body RequestWithDraw requestWithDraw);

    @PUT("/profiles.apps/api/myWallet/pass/set")
    Observable<Result<String>> setPayPassword(@Body RequestSetPayPassword requestSetPayPassword);

    @PUT("/profiles.apps/api/myWallet/pass/reset")
    Observable<Result<String>> resetPayPassword(@Body RequestResetPayPassword requestResetPayPassword);

    @PUT("/profiles.apps/api/myWallet/pass/update")
    Observable<Result<String>> changePayPassword(@Body RequestChangePayPassword requestChangePayPassword);

    /**
     * The account and verification code travel as GET query parameters, so both appear in the
     * request URL. The result is the same Result<String> the password calls return.
     */
    @GET("/profiles.apps/api/withdrawAccountCheck")
    Observable<Result<String>> resetPayPasswordAuthentication(@Query("account") String account,
                                                              @Query("verifyCode") String verifyCode);
}
