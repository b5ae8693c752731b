package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push 2.x registrar: the device token {@link PushAgent} handed out, or ""
 * before registration.
 */
public class UmengRegistrar {

    public static String getRegistrationId(Context context) {
        String token = PushAgent.getInstance(context).getRegistrationId();
        return token == null ? "" : token;
    }
}
