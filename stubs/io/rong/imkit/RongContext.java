/*
 * Stand-in for the RongCloud IM kit context (io.rong.imkit.RongContext): the application context
 * the kit runs in, plus what the app registered with RongIM (message types and templates, input
 * plugins, user/group/location providers) and the user and group info cache the kit's screens
 * read names from.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RongContext extends ContextWrapper {

    private static final String TAG = "RongContext";

    /** Told (on the main thread) when cached user or group info changed. */
    public interface InfoListener {
        void onInfoChanged();
    }

    private static volatile RongContext instance;

    private static final List<Class<? extends MessageContent>> messageTypes = new CopyOnWriteArrayList<>();
    private static final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider<?>> templates =
            Collections.synchronizedMap(new LinkedHashMap<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider<?>>());
    private static final Map<Conversation.ConversationType, List<InputProvider.ExtendProvider>> inputProviders =
            Collections.synchronizedMap(new EnumMap<Conversation.ConversationType, List<InputProvider.ExtendProvider>>(Conversation.ConversationType.class));

    private static volatile RongIM.UserInfoProvider userInfoProvider;
    private static volatile RongIM.GroupInfoProvider groupInfoProvider;
    private static volatile RongIM.LocationProvider locationProvider;
    // The flags given with the providers; kept for isCacheUserInfo/isCacheGroupInfo.
    private static volatile boolean cacheUserInfo = true;
    private static volatile boolean cacheGroupInfo = true;

    private static final Map<String, UserInfo> userCache = new ConcurrentHashMap<>();
    private static final Map<String, Group> groupCache = new ConcurrentHashMap<>();
    private static final Set<String> userRequests = ConcurrentHashMap.newKeySet();
    private static final Set<String> groupRequests = ConcurrentHashMap.newKeySet();
    private static final List<InfoListener> infoListeners = new CopyOnWriteArrayList<>();

    protected RongContext(Context base) {
        super(base);
    }

    /** Made by RongIM.init; null before. */
    public static RongContext getInstance() {
        return instance;
    }

    static synchronized void init(Context context) {
        if (instance == null && context != null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            instance = new RongContext(app);
        }
    }

    // ---- message types and templates ----

    static void registerMessageType(Class<? extends MessageContent> type) {
        if (type != null && !messageTypes.contains(type)) {
            messageTypes.add(type);
        }
    }

    public static List<Class<? extends MessageContent>> getRegisteredMessageTypes() {
        return new ArrayList<>(messageTypes);
    }

    static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(provider.getClass().getName() + " has no @ProviderTag");
        }
        templates.put(tag.messageContent(), provider);
    }

    /** The template registered for this content class (or a superclass), or null. */
    @SuppressWarnings("unchecked")
    public static IContainerItemProvider.MessageProvider<MessageContent> getMessageTemplate(Class<?> contentClass) {
        for (Class<?> c = contentClass; c != null && c != Object.class; c = c.getSuperclass()) {
            IContainerItemProvider.MessageProvider<?> p = templates.get(c);
            if (p != null) {
                return (IContainerItemProvider.MessageProvider<MessageContent>) p;
            }
        }
        return null;
    }

    /** The content classes that have a template, in registration order. */
    public static List<Class<? extends MessageContent>> getMessageTemplateTypes() {
        synchronized (templates) {
            return new ArrayList<>(templates.keySet());
        }
    }

    public static ProviderTag getProviderTag(IContainerItemProvider.MessageProvider<?> provider) {
        return provider.getClass().getAnnotation(ProviderTag.class);
    }

    // ---- input plugins ----

    static void setInputProviders(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
        List<InputProvider.ExtendProvider> list = new ArrayList<>();
        if (providers != null) {
            for (InputProvider.ExtendProvider p : providers) {
                if (p != null) {
                    list.add(p);
                }
            }
        }
        inputProviders.put(type, list);
    }

    /** The plugins for this conversation type, in the order they were given. */
    public static List<InputProvider.ExtendProvider> getInputProviders(Conversation.ConversationType type) {
        List<InputProvider.ExtendProvider> list = inputProviders.get(type);
        return list == null ? new ArrayList<InputProvider.ExtendProvider>() : new ArrayList<>(list);
    }

    // ---- providers ----

    static void setUserInfoProvider(RongIM.UserInfoProvider provider, boolean cache) {
        userInfoProvider = provider;
        cacheUserInfo = cache;
    }

    static void setGroupInfoProvider(RongIM.GroupInfoProvider provider, boolean cache) {
        groupInfoProvider = provider;
        cacheGroupInfo = cache;
    }

    static void setLocationProvider(RongIM.LocationProvider provider) {
        locationProvider = provider;
    }

    public static boolean isCacheUserInfo() {
        return cacheUserInfo;
    }

    public static boolean isCacheGroupInfo() {
        return cacheGroupInfo;
    }

    public static RongIM.LocationProvider getLocationProvider() {
        return locationProvider;
    }

    // ---- user and group info ----

    public static void addInfoListener(InfoListener l) {
        if (l != null && !infoListeners.contains(l)) {
            infoListeners.add(l);
        }
    }

    public static void removeInfoListener(InfoListener l) {
        infoListeners.remove(l);
    }

    private static void notifyInfoChanged() {
        RongIMClient.runOnMain(new Runnable() {
            @Override
            public void run() {
                for (InfoListener l : infoListeners) {
                    l.onInfoChanged();
                }
            }
        });
    }

    static void putUserInfo(UserInfo info) {
        if (info != null && info.getUserId() != null) {
            userCache.put(info.getUserId(), info);
            notifyInfoChanged();
        }
    }

    static void putGroup(Group group) {
        if (group != null && group.getId() != null) {
            groupCache.put(group.getId(), group);
            notifyInfoChanged();
        }
    }

    /**
     * The user's info from the cache. On a miss the app's UserInfoProvider is asked on a
     * background thread, since it may go to the network; the answer is cached (the screens keep
     * what they resolved whatever the cache flag; refreshUserInfoCache replaces an entry) and
     * InfoListeners are told. Returns null until then.
     */
    public static UserInfo getUserInfo(final String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        UserInfo cached = userCache.get(userId);
        final RongIM.UserInfoProvider provider = userInfoProvider;
        if (cached == null && provider != null && userRequests.add(userId)) {
            RongIMClient.runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        UserInfo info = provider.getUserInfo(userId);
                        if (info != null) {
                            // Kept whatever cacheUserInfo says, unlike RongCloud's kit, which asks
                            // the provider again when that flag is false.
                            putUserInfo(info);
                        }
                    } catch (RuntimeException e) {
                        Log.w(TAG, "user info provider failed for " + userId, e);
                    } finally {
                        userRequests.remove(userId);
                    }
                }
            });
        }
        return cached;
    }

    /** Same as getUserInfo, for groups through the app's GroupInfoProvider. */
    public static Group getGroupInfo(final String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        Group cached = groupCache.get(groupId);
        final RongIM.GroupInfoProvider provider = groupInfoProvider;
        if (cached == null && provider != null && groupRequests.add(groupId)) {
            RongIMClient.runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        Group group = provider.getGroupInfo(groupId);
                        if (group != null) {
                            putGroup(group);
                        }
                    } catch (RuntimeException e) {
                        Log.w(TAG, "group info provider failed for " + groupId, e);
                    } finally {
                        groupRequests.remove(groupId);
                    }
                }
            });
        }
        return cached;
    }

    /** A display title for a conversation: the user or group name when known, else the id. */
    public static String getConversationTitle(Conversation.ConversationType type, String targetId) {
        String name = null;
        if (type == Conversation.ConversationType.PRIVATE || type == Conversation.ConversationType.CUSTOMER_SERVICE
                || type == Conversation.ConversationType.SYSTEM) {
            UserInfo info = getUserInfo(targetId);
            name = info != null ? info.getName() : null;
        } else if (type == Conversation.ConversationType.GROUP || type == Conversation.ConversationType.DISCUSSION) {
            Group group = getGroupInfo(targetId);
            name = group != null ? group.getName() : null;
        }
        return TextUtils.isEmpty(name) ? targetId : name;
    }

    /** One line describing a content, for lists: the template's summary when it gives one. */
    public static CharSequence getContentSummary(MessageContent content) {
        if (content == null) {
            return "";
        }
        IContainerItemProvider.MessageProvider<MessageContent> template = getMessageTemplate(content.getClass());
        if (template != null) {
            Spannable summary = template.getContentSummary(content);
            if (summary != null) {
                return summary;
            }
        }
        if (content instanceof TextMessage) {
            return String.valueOf(((TextMessage) content).getContent());
        }
        if (content instanceof InformationNotificationMessage) {
            return String.valueOf(((InformationNotificationMessage) content).getMessage());
        }
        if (content instanceof LocationMessage) {
            String poi = ((LocationMessage) content).getPoi();
            return "[位置]" + (poi == null ? "" : " " + poi);
        }
        if (content instanceof ImageMessage) {
            return "[图片]";
        }
        return "[" + content.getClass().getSimpleName() + "]";
    }
}
