/*
 * Adds a create-game entry to the chat input's plugin panel. A click derives a circle id from the
 * conversation's target id and opens a dialog whose choices each launch an app activity for a
 * result. When that activity returns RESULT_OK with a Game, a task on a dedicated worker thread
 * turns the game into a DidaRichContentMessage. The task then sends it to whichever conversation
 * is current when it runs.
 */
package com.lannovik.thirdplatform.rongcloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.View;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.bean.Game;
import com.lannovik.dida.droid.util.DidaTextUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;

public final class CreateGameInputProvider extends InputProvider.ExtendProvider {

    /**
     * Extra key read from the result intent to get the chosen Game.
     */
    public static final String PARAM_GAME_DETAIL = "chat_game_detail";
    private int REQUEST_GAME = 112;
    /**
     * Circle id passed to the launched activities; it is -1 until a target id yields digits, and
     * otherwise keeps the last parsed value.
     */
    private long id = -1l;
    /**
     * The RongContext given at construction, used later for string resources on the worker thread.
     */
    private Context context;

    HandlerThread mWorkThread;
    Handler mUploadHandler;

    public CreateGameInputProvider(RongContext context) {
        super(context);
        this.context = context;
        // Started in the constructor; its looper runs the MyRunnable tasks that onActivityResult
        // posts, off the main thread.
        mWorkThread = new HandlerThread("CreateGame");
        mWorkThread.start();
        mUploadHandler = new Handler(mWorkThread.getLooper());
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.ic_circle_chat_create_game);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return context.getString(R.string.str_create_game);
    }

    @Override
    public void onPluginClick(View view) {
        String targetId = getCurrentConversation().getTargetId();
        // If getAllDigit returns an empty string, id keeps its earlier value, which is -1 on first
        // use.
        String strId = DidaTextUtils.getAllDigit(targetId);
        if(!TextUtils.isEmpty(strId)) {
            id = Long.parseLong(strId);
        }
        AlertDialog alertDialog = new AlertDialog.Builder(getCurrentFragment().getActivity())
                .setTitle(R.string.str_create_game)
                .setItems(R.array.create_game_only, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index of the tapped item in
                                // R.array.create_game_only; indexes 0 to 2 open TodayGameActivity,
                                // CreateGameActivityFirst and GameTemplateActivity by explicit
                                // class name with the same extras and request code, and any other
                                // index does nothing.
                                switch (which) {
                                    case 0:
                                        Intent intent = new Intent();
                                        intent.setClassName("com.lannovik.dida.droid", "com.lannovik.dida.droid.activity.TodayGameActivity");
                                        intent.putExtra("param_send_message", true);
                                        intent.putExtra("param_game_circle_id", id);
                                        startActivityForResult(intent, REQUEST_GAME);
                                        break;
                                    case 1:
                                        Intent intent1 = new Intent();
                                        intent1.setClassName("com.lannovik.dida.droid", "com.lannovik.dida.droid.activity.CreateGameActivityFirst");
                                        intent1.putExtra("param_send_message", true);
                                        intent1.putExtra("param_game_circle_id", id);
                                        startActivityForResult(intent1, REQUEST_GAME);
                                        break;
                                    case 2:
                                        Intent intent2 = new Intent();
                                        intent2.setClassName("com.lannovik.dida.droid", "com.lannovik.dida.droid.activity.GameTemplateActivity");
                                        intent2.putExtra("param_send_message", true);
                                        intent2.putExtra("param_game_circle_id", id);
                                        startActivityForResult(intent2, REQUEST_GAME);
                                        break;
                                }
                            }
                        }

                ).create();
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are dropped, and super is called only for RESULT_OK ones.
        if (resultCode == Activity.RESULT_OK) {
            if(data.getSerializableExtra(PARAM_GAME_DETAIL) != null) {
                // The game goes to the worker thread, so building and sending the message happen
                // off the caller's thread.
                mUploadHandler.post(new MyRunnable((Game) data.getSerializableExtra(PARAM_GAME_DETAIL)));
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    class MyRunnable implements Runnable {

        Game game = null;
        public MyRunnable(Game g) {
            game = g;
        }
        @Override
        public void run() {
            if(game != null) {
                final String title = game.getName();
                // The card body is the str_game_rich_message_content format filled with the game's
                // begin date, begin time and address; the title is the game name.
                final String content = context.getResources().getString(R.string.str_game_rich_message_content, game.getBeginDate(), game.getBeginTime(), game.getAddress());
                DidaRichContentMessage message = new DidaRichContentMessage(game.getId(), title, game.getCategory(), content, game.getPictureUrl());
                // Sent with no push content, and both callback methods are empty, so a failed send
                // goes unreported.
                RCManager.getInstance().sendMessage(getCurrentConversation().getConversationType(), getCurrentConversation().getTargetId(), message, null,
                        new MessageCallback(){

                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                            }
                        });
            }
        }
    }
}
