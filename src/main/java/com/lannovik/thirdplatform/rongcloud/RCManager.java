/*
 * Sets up the RongCloud IM kit and fronts its connection and messaging calls. initRongCloud
 * initialises the kit, and configRongCloud registers the rich message type with its view provider
 * and sets the input extensions for each conversation type. connect, disconnect and sendMessage
 * each delegate to a new presenter from RCPresenterFactory, so no presenter state carries between
 * calls.
 */
package com.lannovik.thirdplatform.rongcloud;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imkit.widget.provider.LocationInputProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

public class RCManager {

    public static final int CONVERSATION_TYPE_PRIVATE = 0;
    public static final int CONVERSATION_TYPE_GROUP = 1;
    public static final int REQUEST_RC_TOKEN_MAX_COUNT = 5;

    /**
     * The nested holder class loads on the first call, so the single instance is built lazily and
     * only once.
     */
    public static RCManager getInstance() {
        return Singleton.INSTANCE;
    }

    private static final class Singleton {
        private static final RCManager INSTANCE = new RCManager();
    }

    private RCManager() {
    }

    public void initRongCloud(Context context) {
        RongIM.init(context);
    }

    public void configRongCloud(Context context) {
        RongCloudEvent.init(context);
        // A failed registration is only printed; the input extensions below are still set.
        try {
            RongIM.registerMessageType(DidaRichContentMessage.class);
            RongIM.registerMessageTemplate(new DidaRichMessageProvider());
        } catch (Exception e) {
            e.printStackTrace();
        }
        InputProvider.ExtendProvider[] epPrivate = {
                new ImageInputProvider(RongContext.getInstance()),
                new CameraInputProvider(RongContext.getInstance()),
                new LocationInputProvider(RongContext.getInstance())};
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, epPrivate);

        // Group conversations get the same three providers plus the create-game entry, which
        // private chats lack.
        InputProvider.ExtendProvider[] epGroup = {
                new ImageInputProvider(RongContext.getInstance()),
                new CameraInputProvider(RongContext.getInstance()),
                new LocationInputProvider(RongContext.getInstance()),
                new CreateGameInputProvider(RongContext.getInstance())};
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.GROUP, epGroup);
    }

    /**
     * Makes the hardware volume keys adjust the music stream while this activity is in front.
     */
    public void setVolumeControl(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public void connect(final String token, final ConnectCallback callback) {

        RCPresenterFactory.createRCPresenter().connect(token, callback);
    }

    public void disconnect(Context context) {
        RCPresenterFactory.createRCPresenter().disconnect(context);
    }


    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent, MessageCallback callback) {
        RCPresenterFactory.createRCPresenter().sendMessage(type, targetId, content, pushContent, callback);
    }
}
