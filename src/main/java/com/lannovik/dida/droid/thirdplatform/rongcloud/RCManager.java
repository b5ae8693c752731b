/*
 * Sets up RongCloud and fronts its messaging. initRongCloud must run before configRongCloud.
 * configRongCloud installs the event handler, registers the custom rich message and its view
 * provider, maps message classes to view classes, and chooses the input-bar plugins for each
 * conversation type. connect, disconnect and sendMessage each build a new presenter through
 * RCPresenterFactory, so no presenter state is kept between calls.
 */
package com.lannovik.dida.droid.thirdplatform.rongcloud;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import com.lannovik.dida.droid.thirdplatform.rongcloud.controller.BaseMsgView;
import com.lannovik.dida.droid.thirdplatform.rongcloud.controller.InfoMsgView;
import com.lannovik.dida.droid.thirdplatform.rongcloud.controller.TextMsgView;
import com.lannovik.dida.droid.thirdplatform.rongcloud.widget.EmojiManager;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imkit.widget.provider.LocationInputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.util.HashMap;

public class RCManager {
    private static final class Singleton {
        private static final RCManager INSTANCE = new RCManager();
    }

    public static RCManager getInstance() {
        return Singleton.INSTANCE;
    }

    private RCManager() {
    }

    public void initRongCloud(Context context) {
        // IM kit, client and emoji setup run in this order on the given context.
        RongIM.init(context);
        RongIMClient.init(context);
        EmojiManager.init(context);
    }

    public void configRongCloud(Context context) {
        //自定义自己的事件监听
        RongCloudEvent.init(context);

        // A failed registration is printed and the rest of the try is skipped, but the input
        // providers below are still set.
        try {
            //注册自定义自己的消息
            RongIM.registerMessageType(DidaRichContentMessage.class);
            //注册自定义消息模板
            RongIM.registerMessageTemplate(new DidaRichMessageProvider());

            registerMessageView(TextMessage.class, TextMsgView.class);
            registerMessageView(InformationNotificationMessage.class, InfoMsgView.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Private chats get image, camera and location; groups add the create-game plugin as a
        // fourth entry. Each CreateGameInputProvider built here starts its own worker thread.
        InputProvider.ExtendProvider[] epPrivate = {
                new ImageInputProvider(RongContext.getInstance()),
                new CameraInputProvider(RongContext.getInstance()),
                new LocationInputProvider(RongContext.getInstance()),
        };
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, epPrivate);

        InputProvider.ExtendProvider[] epGroup = {
                new ImageInputProvider(RongContext.getInstance()),
                new CameraInputProvider(RongContext.getInstance()),
                new LocationInputProvider(RongContext.getInstance()),
                new CreateGameInputProvider(RongContext.getInstance()),
        };
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.GROUP, epGroup);
    }

    /**
     * A static map from message content class to the view class that draws it. Registering a class
     * again replaces its view, and an unregistered class maps to null.
     */
    private static HashMap<Class<? extends MessageContent>, Class<? extends BaseMsgView>> msgViewMap = new HashMap<>();

    public static void registerMessageView(Class<? extends MessageContent> msgContent, Class<? extends BaseMsgView> msgView) {
        msgViewMap.put(msgContent, msgView);
    }

    public static Class<? extends BaseMsgView> getRegisterMessageView(Class<? extends MessageContent> msgContent) {
        return msgViewMap.get(msgContent);
    }

    /**
     * Int codes for the two conversation types; the SDK calls in this class use
     * Conversation.ConversationType instead.
     */
    public static final int CONVERSATION_TYPE_PRIVATE = 0;
    public static final int CONVERSATION_TYPE_GROUP = 1;

    public static final int REQUEST_RC_TOKEN_MAX_COUNT = 5;

    public void setVolumeControl(Activity activity) {
        // The volume keys then change the music stream while this activity is in front.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public void connect(String token, ConnectCallback callback){
        RCPresenterFactory.createRCPresenter().connect(token,callback);
    }
    public void disconnect(Context context){
        RCPresenterFactory.createRCPresenter().disconnect(context);
    }
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent, MessageCallback callback){
        RCPresenterFactory.createRCPresenter().sendMessage(type,targetId,content,pushContent,callback);
    }
}
