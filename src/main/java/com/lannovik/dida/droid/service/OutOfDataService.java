/*
 * Starts OutOfDataActivity from a background intent service. startActionOut sends an explicit
 * intent carrying the out action. onHandleIntent runs off the main thread, ignores null intents
 * and other actions, and launches the activity with the new-task flag, which Android requires when
 * starting an activity from a context that has no activity task.
 */
package com.lannovik.dida.droid.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.lannovik.dida.droid.activity.OutOfDataActivity;

/**
 * 收到 out 动作时启动 OutOfDataActivity 的服务
 * 此服务在别的地方调用
 */
public class OutOfDataService extends IntentService {

    private static final String OUT = "com.lannovik.dida.droid.service.action.out";
    private static Context mContext;

    public static void startActionOut(Context context) {
        mContext = context;
        Intent intent = new Intent(context, OutOfDataService.class);
        intent.setAction(OUT);
        context.startService(intent);
    }

    public OutOfDataService() {
        super("OutOfDataService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (OUT.equals(action)) {
                Intent newIntent = new Intent(OutOfDataService.this, OutOfDataActivity.class);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(newIntent);
            }
        }
    }
}
