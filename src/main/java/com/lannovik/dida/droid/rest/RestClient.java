/*
 * Builds Retrofit service proxies for each API module against one base address and caches them in
 * static fields. The token-bound services share one cachedToken: asking for any of them with a
 * different or null token discards all of them, so they are rebuilt with the new token. The user,
 * gym and game services are built once with no token. Each service gets its own OkHttpClient,
 * whose interceptors log, add authorization, location, version and device headers, and force cache
 * use when offline, over one shared disk cache. Gson parses the responses, and an empty body
 * becomes null.
 */
package com.lannovik.dida.droid.rest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.bean.LocationInfo;
import com.lannovik.dida.droid.rest.service.CircleApiService;
import com.lannovik.dida.droid.rest.service.ClubApiService;
import com.lannovik.dida.droid.rest.service.DynamicApiService;
import com.lannovik.dida.droid.rest.service.GameApiService;
import com.lannovik.dida.droid.rest.service.GymApiService;
import com.lannovik.dida.droid.rest.service.HeadLineApiService;
import com.lannovik.dida.droid.rest.service.LiveApiService;
import com.lannovik.dida.droid.rest.service.MatchApiService;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.rest.service.MessageApiService;
import com.lannovik.dida.droid.rest.service.UserApiService;
import com.lannovik.dida.droid.rest.service.WalletApiService;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.PackageUtils;
import com.lannovik.dida.droid.util.SDUtil;
import com.lannovik.dida.droid.util.SPUtil;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * REST Client, 按 token 缓存各模块的服务实例.
 *
 */
public class RestClient {

    private static final String URL_BASE_RELEASE = "https://www.app.example";
    private static final String NEW_URL_BASE_DEBUG = "https://test.app.example";
    /**
     * Read once when the class loads, so App must already exist. Changing debug mode later does
     * not change the address. The system property "dida.baseUrl" (e.g. the replacement server in
     * stubs/, http://127.0.0.1:8080) takes precedence over both given addresses.
     */
    public static final String BASE_URL = System.getProperty("dida.baseUrl") != null ? System.getProperty("dida.baseUrl")
            : App.getInstance().isDebug() ? NEW_URL_BASE_DEBUG : URL_BASE_RELEASE;

    public static final int PAGE_DEFAULT_SIZE = 10; // 默认一页的数量

    public static final int INIT_DEFAULT_PAGE = 1; // 页码默认开始的值

    public static final int SPORTS_TYPE_BASKETBALL = 0;

    public static final int SPORTS_TYPE_FOOTBALL = 1;

    public static final int SPORTS_TYPE_BADMINTON = 2;

    /**
     * Threshold compared with DidaTextUtils.getDistance in the token interceptor; only a move
     * beyond it changes the coordinates sent in headers.
     */
    public static final int CURRENT_PRE_DISTANCE_LIMIT = 500;
    /**
     * Static, so every client built here sends coordinates from the same remembered location;
     * while it is null the interceptor compares against coordinates 0, 0.
     */
    private static LocationInfo preLocation = null; // 前一次的定位信息.

    /**
     * The token that the currently cached token-bound services were built with; it stays null
     * until a token-taking getter runs.
     */
    private static String cachedToken;

    private RestClient() {
    }

    /**
     * The user, gym and game services are built with a null token, so their requests carry no
     * Authorization header, and clearCachedService never drops them.
     */
    private static UserApiService userApiService;
    private static MessageApiService messageApiService;
    private static MeApiService meApiService;
    private static CircleApiService circleApiService;
    private static DynamicApiService dynamicApiService;
    private static GymApiService gymApiService;
    private static ClubApiService clubApiService;
    private static WalletApiService walletApiService;
    private static GameApiService gameApiService;
    private static MatchApiService matchApiService;
    private static HeadLineApiService headLineApiService;
    private static LiveApiService liveApiService;

    // 用户模块
    public static UserApiService getUserApiService() {
        if (userApiService == null) {
            userApiService = createService(UserApiService.class, null);
        }
        return userApiService;
    }

    // 消息模块
    public static MessageApiService getMessageApiService(String token) {
        // A null token always clears, since null never equals cachedToken, so each call with null
        // rebuilds this service. A changed token clears every token-bound service, not just this
        // one. Example: after getMessageApiService("a"), a call to getMeApiService("b") also drops
        // the message service; the next getMessageApiService("a") rebuilds it and in turn drops
        // the "b" services.
        if (token == null || !token.equals(cachedToken)) {
            clearCachedService();
            cachedToken = token;
        }
        // Created lazily after the token check, so a new instance always uses the token now held
        // in cachedToken.
        if (messageApiService == null) {
            messageApiService = createService(MessageApiService.class, token);
        }
        return messageApiService;
    }

    public static MeApiService getMeApiService(String token) {
        if (token == null || !token.equals(cachedToken)) {
            clearCachedService();
            cachedToken = token;
        }
        if (meApiService == null) {
            meApiService = createService(MeApiService.class, token);
        }
        return meApiService;
    }

    /**
     * Like getUserApiService, this is one token-free instance that token changes leave in place.
     */
    public static GymApiService getGymApiService() {
        if (gymApiService == null) {
            gymApiService = createService(GymApiService.class, null);
        }
        return gymApiService;
    }

    public static GameApiService getGameApiService() {
        if (gameApiService == null) {
            gameApiService = createService(GameApiService.class, null);
        }
        return gameApiService;
    }

    public static CircleApiService getCircleApiService(String token) {
        if (token == null || !token.equals(cachedToken)) {
            clearCachedService();
            cachedToken = token;
        }
        if (circleApiService == null) {
            circleApiService = createService(CircleApiService.class, token);
        }
        return circleApiService;
    }

    public static DynamicApiService getDynamicApiService(String token) {
        if (token == null || !token.equals(cachedToken)) {
            clearCachedService();
            cachedToken = token;
        }
        if (dynamicApiService == null) {
            dynamicApiService = createService(DynamicApiService.class, token);
        }
        return dynamicApiService;
    }

    public static WalletApiService getWalletApiService(String token) {
        if (token == null || !token.equals(cachedToken)) {
            clearCachedService();
            cachedToken = token;
        }
        if (walletApiService == null) {
            walletApiService = createService(WalletApiService.class, token);
        }
        return walletApiService;
    }

    public static ClubApiService getClubApiService(String token) {
        if (token == null || !token.equals(cachedToken)) {
            clearCachedService();
            cachedToken = token;
        }
        if (clubApiService == null) {
            clubApiService = createService(ClubApiService.class, token);
        }
        return clubApiService;
    }

    public static MatchApiService getMatchApiService(String token) {
        if (token == null || !token.equals(cachedToken)) {
            clearCachedService();
            cachedToken = token;
        }
        if (matchApiService == null) {
            matchApiService = createService(MatchApiService.class, token);
        }
        return matchApiService;
    }

    public static HeadLineApiService getHeadLineApiService(String token) {
        if (token == null || !token.equals(cachedToken)) {
            clearCachedService();
            cachedToken = token;
        }
        if (headLineApiService == null) {
            headLineApiService = createService(HeadLineApiService.class, token);
            cachedToken = token;
        }
        return headLineApiService;
    }


    public static LiveApiService getLiveApiService(String token) {
        if (token == null || !token.equals(cachedToken)) {
            clearCachedService();
            cachedToken = token;
        }
        if (liveApiService == null) {
            liveApiService = createService(LiveApiService.class, token);
            cachedToken = token;
        }
        return liveApiService;
    }

    // region private configuration method
    private static OkHttpClient buildOKHttpClient(final String token) {
        // Logs headers only in debug builds. It is added before the token interceptor, so it logs
        // each request before the Authorization, location, version and deviceType headers are
        // added.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(App.getInstance().isDebug() ? HttpLoggingInterceptor.Level.HEADERS : HttpLoggingInterceptor.Level.NONE);
        // A new OkHttpClient is built for every service created; only the disk cache is shared,
        // through getCache. The cache interceptor is registered both as an application interceptor
        // and as a network interceptor, and OkHttp skips the network one when a response comes
        // straight from the cache. Timeouts are 15 seconds to connect and 20 seconds each to read
        // and write.
        return new OkHttpClient
                .Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(buildTokenInterceptor(token))
                .addInterceptor(buildCacheInterceptor())
                .addNetworkInterceptor(buildCacheInterceptor())
                .cache(getCache())
                .retryOnConnectionFailure(true)
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS)
                .build();
    }


    private static Cache sharedCache;

    /**
     * Synchronized so that concurrent first calls create a single Cache, which every client then
     * shares. The limit 1024 * 1024 * 20 is 20,971,520 bytes.
     */
    private static synchronized Cache getCache() {
        if (sharedCache == null) {
            File cacheFile = new File(SDUtil.getCacheFile(), "hxlq");
            sharedCache = new Cache(cacheFile, 1024 * 1024 * 20);
        }
        return sharedCache;
    }

    private static Interceptor buildTokenInterceptor(final String token) {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The saved location is read on every request, so a newly stored location affects
                // the next call without rebuilding the service.
                LocationInfo location = SPUtil.getObject("1015", LocationInfo.class);
                // 首先判断是否有Token，其次为无Token
                Response response = null;
                if (location != null) {
                    double latVal = location.getLatitude();
                    double lonVal = location.getLongitude();
                    double preLatVal = 0;
                    double preLonVal = 0;
                    if (preLocation != null) {
                        preLatVal = preLocation.getLatitude();
                        preLonVal = preLocation.getLongitude();
                    }
                    double distance = DidaTextUtils.getDistance(latVal, lonVal, preLatVal, preLonVal);
                    // Example: with a remembered location and a new one no more than 500 away, the
                    // headers repeat the remembered coordinates and preLocation stays the same.
                    // Once the distance exceeds 500, the new coordinates are sent and become
                    // preLocation.
                    if (distance > CURRENT_PRE_DISTANCE_LIMIT) {
                        preLocation = location; // reset preLoaction.
                    }
                    // With a token, the Authorization header carries the token exactly as passed
                    // in; no scheme prefix is added here.
                    if (token != null) {
                        response = chain.proceed(chain.request()
                                .newBuilder()
                                .addHeader("Authorization", token)
                                .addHeader("latitude", (distance > CURRENT_PRE_DISTANCE_LIMIT ? latVal : preLatVal) + "")
                                .addHeader("longitude", (distance > CURRENT_PRE_DISTANCE_LIMIT ? lonVal : preLonVal) + "")
                                .addHeader("version", PackageUtils.getVersionName(App.getInstance().getContext())) // 添加头中的版本号
                                .addHeader("deviceType", "0")   // Android设备
                                .build());
                    } else {
                        response = chain.proceed(chain.request()
                                .newBuilder()
                                .addHeader("latitude", (distance > CURRENT_PRE_DISTANCE_LIMIT ? latVal : preLatVal) + "")
                                .addHeader("longitude", (distance > CURRENT_PRE_DISTANCE_LIMIT ? lonVal : preLonVal) + "")
                                .addHeader("version", PackageUtils.getVersionName(App.getInstance().getContext())) // 添加头中的版本号
                                .addHeader("deviceType", "0")   // Android设备
                                .build());
                    }
                } else if (location == null) {
                    // Without a saved location no latitude or longitude headers are sent, but
                    // version and deviceType are still added, plus Authorization when there is a
                    // token.
                    if (token != null) {
                        response = chain.proceed(chain.request()
                                .newBuilder()
                                .addHeader("Authorization", token)
                                .addHeader("version", PackageUtils.getVersionName(App.getInstance().getContext())) // 添加头中的版本号
                                .addHeader("deviceType", "0")   // Android设备
                                .build());
                    } else {
                        response = chain.proceed(chain.request()
                                .newBuilder()
                                .addHeader("version", PackageUtils.getVersionName(App.getInstance().getContext())) // 添加头中的版本号
                                .addHeader("deviceType", "0")   // Android设备
                                .build());
                    }
                }
                return response;
            }
        };
    }

    private static Interceptor buildCacheInterceptor() {
        Interceptor cacheInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // When offline, the request is forced to use the cache: OkHttp answers from a
                // stored response, or with a 504 if none is stored, without going to the network.
                if (!DeviceUtils.isNetworkConnected(App.getInstance().getContext())) {
                    // 仅从缓存数据库中获取信息
                    request = request.newBuilder()
                            .cacheControl(CacheControl.FORCE_CACHE)
                            .build();
                }
                Response originalResponse = chain.proceed(request);
                if (DeviceUtils.isNetworkConnected(App.getInstance().getContext())) {
                    // 5min
                    int maxAge = 5 * 60;
                    // 如果有网络处理
                    originalResponse.newBuilder()
                            .header("Cache-Control", "public, max-age=" + maxAge)
                            .removeHeader("Pragma")
                            .build();
                } else {
                    // 4week
                    int maxStale = 60 * 60 * 24 * 28;
                    originalResponse.newBuilder()
                            .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                            .removeHeader("Pragma")
                            .build();
                }
                return originalResponse;
            }
        };
        return cacheInterceptor;
    }


    private static GsonConverterFactory buildGsonConverterFactory() {
        GsonBuilder builder = new GsonBuilder();
        builder.setLenient();
        // Lenient parsing lets Gson accept slightly malformed JSON. Dates arrive as numbers of
        // milliseconds since the epoch, so 0 becomes 1970-01-01T00:00:00Z; a value that is not a
        // number makes getAsLong throw.
        builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                return json == null ? null : new Date(json.getAsLong());
            }
        });
        Gson gson = builder.create();
        return GsonConverterFactory.create(gson);
    }

    /**
     * Public, so other code can build a service for any token without going through the static
     * caches; each call builds a new Retrofit and OkHttpClient. Gson is reached only through
     * EmptyJsonLenientConverterFactory, which passes every type on to it.
     */
    public static <T> T createService(Class<T> serviceClass, String token) {

        // 构建Retrofit 的权限设置
        Retrofit.Builder builder = new Retrofit
                .Builder()
                .baseUrl(BASE_URL)
                .client(buildOKHttpClient(token))
                .addConverterFactory(new EmptyJsonLenientConverterFactory(buildGsonConverterFactory()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());

        Retrofit retrofit = builder.build();
        return retrofit.create(serviceClass);
    }

    /**
     * Clears only the token-bound services; the user, gym and game services are kept.
     */
    private static void clearCachedService() {
        messageApiService = null;
        meApiService = null;
        circleApiService = null;
        dynamicApiService = null;
        walletApiService = null;
        clubApiService = null;
        matchApiService = null;
        headLineApiService = null;
        liveApiService = null;
    }
    // endregion

    // 空响应体返回 null，其余交给 Gson 转换
    public static class EmptyJsonLenientConverterFactory extends Converter.Factory {
        /**
         * Request bodies pass straight to this Gson factory; only response bodies get the empty
         * check.
         */
        private final GsonConverterFactory mGsonConverterFactory;

        public EmptyJsonLenientConverterFactory(GsonConverterFactory gsonConverterFactory) {
            this.mGsonConverterFactory = gsonConverterFactory;
        }

        @Override
        public Converter<?, RequestBody> requestBodyConverter(
                Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
            return mGsonConverterFactory.requestBodyConverter(
                    type, parameterAnnotations, methodAnnotations, retrofit);
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(
                Type type, Annotation[] annotations, Retrofit retrofit) {
            final Converter<ResponseBody, ?> delegateConverter =
                    mGsonConverterFactory.responseBodyConverter(type, annotations, retrofit);
            return new Converter<ResponseBody, Object>() {
                @Override
                public Object convert(ResponseBody value) throws IOException {
                    // contentLength() is 0 only for a body known to be empty. Example: a reply
                    // with Content-Length: 0 yields null, while a chunked reply of unknown length
                    // reports -1 and is still parsed by Gson.
                    return value.contentLength() == 0 ? null : delegateConverter.convert(value);
                }
            };
        }
    }
}
