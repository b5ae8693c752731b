/*
 * Keeps process-wide IM state in one lazily built instance: the token, a group cache keyed by
 * group id string, cached user and friend lists, the connection flag and the last location
 * callback. The user and group lookups answer from cache first; otherwise they fetch from the
 * app's REST services, build a UserInfo or Group and add it to the cache, while a failed fetch is
 * printed and yields null. The update methods patch cached entries and push fresh info to RongIM's
 * own cache, and setConnect publishes each connection change on the default EventBus.
 */
package com.lannovik.thirdplatform.rongcloud;

import android.net.Uri;
import android.text.TextUtils;

import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.bean.CircleDetail;
import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.bean.Game;
import com.lannovik.dida.droid.eventbus.RongCloudConnectEvent;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseGetCircle;
import com.lannovik.dida.droid.rest.model.ResponseGetContact;
import com.lannovik.dida.droid.rest.model.ResponseGetGameDetails;
import com.lannovik.dida.droid.rest.service.CircleApiService;
import com.lannovik.dida.droid.rest.service.GameApiService;
import com.lannovik.dida.droid.rest.service.UserApiService;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RongCloudContext {

    /**
     * getGroupById sends any id containing this text anywhere to the game service; all other ids
     * go to the circle service.
     */
    public static final String GAME_PREFIX = "act";
    public static final String CLUB_PREFIX = "club";

    private String token;
    /**
     * Keyed by the full id string given to getGroupById, prefix included, or by whatever
     * setGroupMap installs.
     */
    private HashMap<String, Group> groupMap;
    /**
     * Filled by setUserInfos and extended by each successful remote lookup in getUserInfoById.
     */
    private ArrayList<UserInfo> mUserInfos;
    private ArrayList<UserInfo> mFriendInfos;
    private boolean isConnected;
    /**
     * Only stored and returned; no method here calls it.
     */
    private RongIM.LocationProvider.LocationCallback mLastLocationCallback;

    public static RongCloudContext getInstance() {
        return Singleton.INSTANCE;
    }

    private RongCloudContext() {

    }

    private static final class Singleton {
        private static final RongCloudContext INSTANCE = new RongCloudContext();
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

    public ArrayList<UserInfo> getFriends() {
        return mFriendInfos;
    }

    public UserInfo getUserInfoById(String userId) {
        // A null or empty id returns null without any lookup.
        UserInfo userInfoReturn = null;

        if (!TextUtils.isEmpty(userId)) {
            if (mUserInfos != null) {
                int size = mUserInfos.size();
                // Linear scan; the first entry whose user id equals the argument wins.
                for (int i = 0; i < size; i++) {
                    UserInfo userInfo = mUserInfos.get(i);
                    if (userId.equals(userInfo.getUserId())) {
                        userInfoReturn = userInfo;
                        break;
                    }
                }
            }
            // On a cache miss, fetches from the user service with the logged-in user's token, or
            // an empty token if no current user is cached.
            if (userInfoReturn == null) {
                UserApiService api = RestClient.getUserApiService();
                String token = "";
                if (CacheFacade.getCurrentUser(App.getInstance().getContext()) != null)
                    token = CacheFacade.getCurrentUser(App.getInstance().getContext()).getToken();
                try {
                    // The response is used directly, so this method waits for the service; a
                    // non-numeric id fails Long.parseLong and lands in the catch, returning null
                    // with nothing cached.
                    ResponseGetContact reponse = api.getUserInfo(token, Long.parseLong(userId));
                    Contact contact = reponse.getItem();
                    String name = "";
                    Uri portraitUri = null;
                    if (contact != null) {
                        name = contact.getDisplayName();
                        // A null picture URL leaves the portrait null.
                        if (contact.getPictureUrl() != null)
                            portraitUri = Uri.parse(contact.getPictureUrl());
                    }
                    // A null contact still yields a cached entry with an empty name and no
                    // portrait, so later calls skip the fetch.
                    userInfoReturn = new UserInfo(userId, name, portraitUri);
                    if (mUserInfos == null) {
                        mUserInfos = new ArrayList<UserInfo>();
                    }
                    mUserInfos.add(userInfoReturn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return userInfoReturn;
    }

    /**
     * Returns the user's name, or an empty string if the user is unknown.
     *
     * @param id
     * @return
     */
    public String getUserNameByUserId(String id) {
        UserInfo userInfoReturn = getUserInfoById(id);
        return userInfoReturn != null ? userInfoReturn.getName() : "";
    }

    public List<UserInfo> getUserInfoByIds(String[] userIds) {
        // Ids that resolve to null are skipped, so the list can be shorter than the input; a null
        // or empty array gives an empty list.
        List<UserInfo> userInfoList = new ArrayList<UserInfo>();
        if (userIds != null && userIds.length > 0) {
            for (String id : userIds) {
                UserInfo userInfo = getUserInfoById(id);
                if (userInfo != null) {
                    userInfoList.add(userInfo);
                }
            }
        }
        return userInfoList;
    }

    public void updateUserInfo(long userId, String name, String portraitUri) {
        // -1 is ignored. Every cached entry whose id matches, ignoring case, is renamed and given
        // the new portrait in place.
        if (userId != -1) {
            if (mUserInfos != null) {
                for (UserInfo userInfo : mUserInfos) {
                    if (String.valueOf(userId).equalsIgnoreCase(userInfo.getUserId())) {
                        userInfo.setName(name);
                        userInfo.setPortraitUri(Uri.parse(portraitUri));
                    }
                }
            }
            // A separate UserInfo carries the new values to RongIM's cache; it joins the local
            // list only when no list existed yet.
            UserInfo userInfo = new UserInfo(String.valueOf(userId), name, Uri.parse(portraitUri));
            if (mUserInfos == null) {
                mUserInfos = new ArrayList<UserInfo>();
                mUserInfos.add(userInfo);
            }
            RongIM.getInstance().refreshUserInfoCache(userInfo);
        }
    }

    public Group getGroupById(String id) {
        Group groupReturn = null;
        // A null or empty id returns null with no request.
        if (!TextUtils.isEmpty(id)) {

            if (groupMap != null && groupMap.containsKey(id)) {
                groupReturn = groupMap.get(id);
            }
            if (groupReturn == null) {
                // groupId stays -1 when getAllDigit returns an empty string, and that -1 is what
                // the service receives.
                long groupId = -1l;
                String strId = DidaTextUtils.getAllDigit(id);
                if (!TextUtils.isEmpty(strId)) {
                    groupId = Long.parseLong(strId);
                }
                // For example, an id containing act goes to the game service with the login token,
                // while a club id goes to the circle service, whose client is built with that
                // token.
                if (id.contains(GAME_PREFIX)) {
                    GameApiService api = RestClient.getGameApiService();
                    String token = DidaLoginUtils.getToken(App.getInstance().getContext());
                    try {
                        ResponseGetGameDetails reponse = api.getGame(token, groupId);
                        Game game = reponse.getItem();
                        String name = "";
                        Uri portraitUri = null;
                        if (game != null) {
                            name = game.getName();
                            if (game.getPictureUrl() != null)
                                portraitUri = Uri.parse(game.getPictureUrl());
                        }
                        // The cached Group keeps the original id string, prefix included, with an
                        // empty name or null portrait when the game is missing.
                        groupReturn = new Group(id, name, portraitUri);
                        if (groupMap == null) {
                            groupMap = new HashMap<String, Group>();
                        }
                        groupMap.put(id, groupReturn);
                    } catch (Exception e) {
                        // A failed request or parse is only printed; null is returned and nothing
                        // is cached, so the next call tries again.
                        e.printStackTrace();
                    }
                } else {
                    CircleApiService api = RestClient.getCircleApiService(DidaLoginUtils.getToken(App.getInstance().getContext()));
                    try {
                        ResponseGetCircle reponse = api.getCircle(groupId);
                        CircleDetail circle = reponse.getItem();
                        String name = "";
                        Uri portraitUri = null;
                        if (circle != null) {
                            name = circle.getName();
                            if (circle.getPictureUrl() != null)
                                portraitUri = Uri.parse(circle.getPictureUrl());
                        }
                        groupReturn = new Group(id, name, portraitUri);
                        if (groupMap == null) {
                            groupMap = new HashMap<String, Group>();
                        }
                        groupMap.put(id, groupReturn);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return groupReturn;
    }

    /**
     * Returns the group's name, or an empty string if the group is unknown.
     *
     * @param id
     * @return
     */
    public String getGroupNameById(String id) {
        Group groupReturn = getGroupById(id);

        return groupReturn != null ? groupReturn.getName() : "";
    }

    public void updateGroupInfo(long groupId, String name, String portraitUri) {
        // -1 is ignored. An entry cached under the bare numeric id is updated in place; a fresh
        // Group always goes to RongIM's group cache but is stored locally only when no map
        // existed.
        if (-1 != groupId) {
            if (groupMap != null && groupMap.containsKey(String.valueOf(groupId))) {
                groupMap.get(String.valueOf(groupId)).setName(name);
                groupMap.get(String.valueOf(groupId)).setPortraitUri(Uri.parse(portraitUri));
            }
            Group group = new Group(String.valueOf(groupId), name, Uri.parse(portraitUri));
            if (groupMap == null) {
                groupMap = new HashMap<String, Group>();
                groupMap.put(String.valueOf(groupId), group);
            }
            RongIM.getInstance().refreshGroupInfoCache(group);
        }
    }

    public RongIM.LocationProvider.LocationCallback getLastLocationCallback() {
        return mLastLocationCallback;
    }

    public void setLastLocationCallback(RongIM.LocationProvider.LocationCallback lastLocationCallback) {
        this.mLastLocationCallback = lastLocationCallback;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnect(boolean isConne) {
        isConnected = isConne;
        // Posts CONNECTED or UNCONNECTED on every call, even when the value did not change, so
        // subscribers may see repeats.
        if (isConne) {
            EventBus.getDefault().post(RongCloudConnectEvent.CONNECTED);
        } else {
            EventBus.getDefault().post(RongCloudConnectEvent.UNCONNECTED);
        }
    }
}
