/*
 * Holds the app-wide RongCloud chat state: the connection token, the last location callback, the
 * connection flag, and caches of UserInfo and Group objects. getUserInfoById and getGroupById look
 * in their cache first. On a miss they fetch the record synchronously from the app's REST API with
 * the login token, wrap it in a RongIM model and store it in the cache; the name and list helpers
 * build on these two methods. updateUserInfo and updateGroupInfo write new values into the local
 * cache and into RongIM's own cache. setConnect stores the flag and broadcasts it on the RongIM
 * EventBus.
 */
package com.lannovik.dida.droid.thirdplatform.rongcloud;

import android.net.Uri;
import android.text.TextUtils;

import com.lannovik.dida.droid.bean.CircleDetail;
import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.bean.Game;
import com.lannovik.dida.droid.eventbus.RongCloudConnectEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseGetCircle;
import com.lannovik.dida.droid.rest.model.ResponseGetContact;
import com.lannovik.dida.droid.rest.model.ResponseGetGameDetails;
import com.lannovik.dida.droid.rest.service.CircleApiService;
import com.lannovik.dida.droid.rest.service.GameApiService;
import com.lannovik.dida.droid.rest.service.UserApiService;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 保存融云所有属性
 *
 */
public class RongCloudContext {

    /**
     * Holder class: the JVM creates INSTANCE only when getInstance first touches Singleton, and
     * class initialisation guarantees it is created once.
     */
    private static final class Singleton {
        private static final RongCloudContext INSTANCE = new RongCloudContext();
    }

    // 圈子
    public static final String CLUB_PREFIX = "club";


    // 游戏
    public static final String GAME_PREFIX = "act";

    /**
     * Cache searched by getUserInfoById with a linear scan by user id; it stays null until it is
     * set or until the first fetched user is added.
     */
    private ArrayList<UserInfo> mUserInfos;
    /**
     * Kept apart from mUserInfos; getUserInfoById never searches this list.
     */
    private ArrayList<UserInfo> mFriendInfos;

    private String token;
    /**
     * getGroupById stores entries under the full id it was given, e.g. "club7", while
     * updateGroupInfo stores them under the bare number, e.g. "7".
     */
    private HashMap<String, Group> groupMap;
    private RongIM.LocationProvider.LocationCallback mLastLocationCallback;

    /**
     * Written only through setConnect, which also broadcasts each change.
     */
    private boolean isConnected;

    public static RongCloudContext getInstance() {
        return Singleton.INSTANCE;
    }

    private RongCloudContext() {
    }


    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setGroupMap(HashMap<String, Group> groupMap) {
        this.groupMap = groupMap;
    }

    public HashMap<String, Group> getGroupMap() {
        return groupMap;
    }



    public ArrayList<UserInfo> getUserInfos() {
        return mUserInfos;
    }

    public void setUserInfos(ArrayList<UserInfo> userInfos) {
        this.mUserInfos = userInfos;
    }

    public void setFriends(ArrayList<UserInfo> userInfos) {
        this.mFriendInfos = userInfos;
    }

    public ArrayList<UserInfo>  getFriends() {
        return mFriendInfos;
    }

    /**
     * A null or empty id returns null without any lookup. A cache miss blocks the calling thread
     * for the whole network round trip, because Retrofit's execute is synchronous.
     */
    public UserInfo getUserInfoById(String userId) {
        UserInfo userInfoReturn = null;
        if (!TextUtils.isEmpty(userId)) {

            if(mUserInfos != null) {
                int size = mUserInfos.size();
                for(int i=0; i<size; i++) {
                    UserInfo userInfo = mUserInfos.get(i);
                    if(userId.equals(userInfo.getUserId())) {
                        userInfoReturn = userInfo;
                        break;
                    }
                }
            }

            // Cache miss: a new Retrofit client is built for each request. Any exception, such as
            // NumberFormatException for a non-numeric id or NullPointerException from an empty
            // body, is caught and printed. The result then stays null and nothing is cached, so
            // the next call tries again.
            if (userInfoReturn == null) {
                String token = DidaLoginUtils.getToken();
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(RestClient.BASE_URL)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();

                UserApiService api = retrofit.create(UserApiService.class);

                try {
                    Call<ResponseGetContact> call = api.getUserInfo(token, Long.parseLong(userId));
                    Response<ResponseGetContact> responseGetContact = call.execute();
                    Contact contact = responseGetContact.body().getItem();

                    String name = "";
                    Uri portraitUri = null;
                    // A response without an item still produces a UserInfo with an empty name and
                    // no portrait. That placeholder is cached, so later calls return it without
                    // refetching.
                    if (contact != null) {
                        name = contact.getDisplayName();
                        if (contact.getPictureUrl() != null)
                            portraitUri = Uri.parse(contact.getPictureUrl());
                    }

                    userInfoReturn = new UserInfo(userId, name, portraitUri);
                    if(mUserInfos==null) {
                        mUserInfos = new ArrayList<>();
                    }
                    mUserInfos.add(userInfoReturn);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        return userInfoReturn;
    }

    public String getUserNameByUserId(String userId) {
        UserInfo userInfoReturn = getUserInfoById(userId);
        return userInfoReturn != null ? userInfoReturn.getName() : "";
    }


    /**
     * Resolves each id in order through getUserInfoById, so every uncached id costs one blocking
     * request. Ids that resolve to null are dropped, so the list can be shorter than the input. A
     * null or empty array gives an empty list.
     */
    public List<UserInfo> getUserInfoByIds(String[] userIds) {
        List<UserInfo> userInfoList = new ArrayList<>();
        if (userIds != null && userIds.length > 0) {
            for (String userId : userIds) {
                UserInfo userInfo = getUserInfoById(userId);
                if (userInfo != null) {
                    userInfoList.add(userInfo);
                }

            }
        }
        return userInfoList;
    }



    /**
     * An id of -1 is ignored. Every cached entry whose id matches as a string (compared
     * case-insensitively) is updated in place. The new UserInfo is added to the cache only when
     * the list is created here. RongIM's cache is refreshed either way.
     */
    public void updateUserInfo(long userId, String name, String portrait){
        if(-1 != userId) {
            if(mUserInfos!=null) {
                for (UserInfo userInfo : mUserInfos) {
                    if (String.valueOf(userId).equalsIgnoreCase(userInfo.getUserId())) {
                        userInfo.setName(name);
                        userInfo.setPortraitUri(Uri.parse(portrait));
                    }
                }
            }

            UserInfo userInfo = new UserInfo(String.valueOf(userId), name, Uri.parse(portrait));
            if(mUserInfos == null) {
                mUserInfos = new ArrayList<>();
                mUserInfos.add(userInfo);
            }
            RongIM.getInstance().refreshUserInfoCache(userInfo);
        }
    }

    /**
     * Same cache-then-fetch pattern as getUserInfoById, but for groups. The numeric id sent to the
     * server comes from DidaTextUtils.getAllDigit(groupid); when that is empty, -1 is sent.
     */
    public Group getGroupById(String groupid) {
        Group groupReturn = null;
        if (!TextUtils.isEmpty(groupid)) {
            if (groupMap != null && groupMap.containsKey(groupid)) {
                groupReturn = groupMap.get(groupid);

            }

            if (groupReturn == null) {
                long id = -1;
                String strId = DidaTextUtils.getAllDigit(groupid);
                if(!TextUtils.isEmpty(strId)) {
                    id = Long.parseLong(strId);
                }

                // The check uses contains, not startsWith: an id with GAME_PREFIX anywhere in it,
                // e.g. "act42", goes to getGame. Every other id, e.g. "club7", goes to the circle
                // service.
                if(groupid.contains(GAME_PREFIX)) {
                    String token = DidaLoginUtils.getToken();
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(RestClient.BASE_URL)
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();

                    GameApiService gameApiService = retrofit.create(GameApiService.class);

                    try {
                        Call<ResponseGetGameDetails> call = gameApiService.getGame(token, id);
                        Response<ResponseGetGameDetails> responseGetCircleResponse = call.execute();
                        ResponseGetGameDetails reponse = responseGetCircleResponse.body();
                        Game game = reponse.getItem();

                        String name = "";
                        Uri portraitUri = null;
                        if (game != null) {
                            name = game.getName();
                            if (game.getPictureUrl() != null)
                                portraitUri = Uri.parse(game.getPictureUrl());
                        }

                        // As in the user path, a missing item still caches a Group with an empty
                        // name. An exception leaves groupReturn null and the map untouched.
                        groupReturn = new Group(groupid, name, portraitUri);
                        if (groupMap == null) {
                            groupMap = new HashMap<>();
                        }
                        groupMap.put(groupid, groupReturn);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    String token = DidaLoginUtils.getToken();
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(RestClient.BASE_URL)
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();

                    CircleApiService api = retrofit.create(CircleApiService.class);

                    try {
                        Call<ResponseGetCircle> call = api.getCircle(token, id);
                        Response<ResponseGetCircle> responseGetCircleResponse = call.execute();
                        ResponseGetCircle reponse = responseGetCircleResponse.body();
                        CircleDetail circle = reponse.getItem();

                        String name = "";
                        Uri portraitUri = null;
                        if (circle != null) {
                            name = circle.getName();
                            if (circle.getPictureUrl() != null)
                                portraitUri = Uri.parse(circle.getPictureUrl());
                        }

                        groupReturn = new Group(groupid, name, portraitUri);
                        if (groupMap == null) {
                            groupMap = new HashMap<>();
                        }
                        groupMap.put(groupid, groupReturn);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        }

        return groupReturn;
    }

    public String getGroupNameById(String groupid) {
        Group groupReturn = getGroupById(groupid);
        return groupReturn != null ? groupReturn.getName() : "";
    }

    /**
     * The lookup key is String.valueOf(groupId), e.g. "7", so only entries stored under the bare
     * number are updated, not prefixed keys such as "club7". As in updateUserInfo, the new Group
     * enters the map only when the map is created here.
     */
    public void updateGroupInfo(long groupId, String name, String portrait) {
        if(-1 != groupId) {
            if(null != groupMap && groupMap.containsKey(String.valueOf(groupId))) {
                groupMap.get(String.valueOf(groupId)).setName(name);
                groupMap.get(String.valueOf(groupId)).setPortraitUri(Uri.parse(portrait));
            }
            
            Group group = new Group(String.valueOf(groupId), name, Uri.parse(portrait));
            if(groupMap == null) {
                groupMap = new HashMap<>();
                groupMap.put(String.valueOf(groupId),group);
            }
            RongIM.getInstance().refreshGroupInfoCache(group);
        }
    }

    public RongIM.LocationProvider.LocationCallback getLastLocationCallback() {
        return mLastLocationCallback;
    }

    public void setLastLocationCallback(RongIM.LocationProvider.LocationCallback mLastLocationCallback) {
        this.mLastLocationCallback = mLastLocationCallback;
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Posts CONNECTED or UNCONNECTED on every call, even when the flag is unchanged, so
     * subscribers can receive the same state twice in a row.
     */
    public void setConnect(boolean connect) {
        isConnected = connect;
        if(connect) {
            EventBus.getDefault().post(RongCloudConnectEvent.CONNECTED);
        }
        else {
            EventBus.getDefault().post(RongCloudConnectEvent.UNCONNECTED);
        }
    }
}
