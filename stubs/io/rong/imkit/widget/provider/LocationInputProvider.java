/*
 * Stand-in for the RongCloud IM kit's location plugin (io.rong.imkit.widget.provider.LocationInputProvider):
 * asks the app's LocationProvider (RongIM.setLocationProvider) for a place and sends the
 * LocationMessage it returns into the conversation.
 */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.LocationMessage;

public class LocationInputProvider extends InputProvider.ExtendProvider {

    public LocationInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(android.R.drawable.ic_menu_mylocation);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return "位置";
    }

    @Override
    public void onPluginClick(View view) {
        RongIM.LocationProvider provider = RongContext.getLocationProvider();
        if (provider == null) {
            Log.w("LocationInputProvider", "no LocationProvider set");
            return;
        }
        // The conversation is captured now: the answer may come after the screen changed.
        final Conversation conversation = getCurrentConversation();
        Context context = getCurrentFragment() != null && getCurrentFragment().getActivity() != null
                ? getCurrentFragment().getActivity() : view.getContext();
        provider.onStartLocation(context, new RongIM.LocationProvider.LocationCallback() {
            @Override
            public void onSuccess(LocationMessage message) {
                RongIM im = RongIM.getInstance();
                if (conversation != null && im != null && message != null) {
                    im.sendMessage(conversation.getConversationType(), conversation.getTargetId(), message,
                            null, null, null);
                }
            }

            @Override
            public void onFailure(String msg) {
                Log.w("LocationInputProvider", "location failed: " + msg);
            }
        });
    }
}
