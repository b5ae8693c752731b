/*
 * Adds a create-game plugin to the chat input bar. Clicking it shows a three-item dialog; each
 * choice starts a different game activity for a result and passes a circle id parsed from the
 * conversation's target id. When a game comes back with RESULT_OK, a runnable on a private
 * HandlerThread turns it into a DidaRichContentMessage and sends it to the current conversation
 * through RCManager.
 */
package com.lannovik.dida.droid.thirdplatform.rongcloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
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
    private Context context;
    /**
     * All three dialog choices use this one request code, so onActivityResult cannot tell them
     * apart.
     */
    private int REQUEST_GAME = 112;
    /**
     * The circle id passed to the launched activity. It is -1 until a target id yields digits, and
     * it keeps the last parsed value across clicks.
     */
    private long id = -1;
    /**
     * The extra key under which the launched activity returns the chosen Game.
     */
    public static final String PARAM_GAME_DETAIL = "chat_game_detail";
    HandlerThread mWorkThread;
    Handler mUploadHandler;

    public CreateGameInputProvider(RongContext context) {
        super(context);
        this.context = context;

        // The worker thread starts in the constructor, and its looper backs mUploadHandler, so
        // message building and sending run off the main thread.
        mWorkThread = new HandlerThread("CreateGame");
        mWorkThread.start();
        mUploadHandler = new Handler(mWorkThread.getLooper());
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        Resources res = context.getResources();
        return res.getDrawable(R.drawable.ic_circle_chat_create_game);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return context.getString(R.string.str_create_game);
    }

    @Override
    public void onPluginClick(View view) {
        String targetId = getCurrentConversation().getTargetId();
        String strId = DidaTextUtils.getAllDigit(targetId);
        if (!TextUtils.isEmpty(strId)) {
            // A digit string beyond the long range, such as twenty digits, makes parseLong throw
            // NumberFormatException.
            id = Long.parseLong(strId);

        }

        Dialog alertDialog = new AlertDialog.Builder(getCurrentFragment().getActivity())
                .setTitle(R.string.str_create_game)
                .setItems(R.array.create_game_only, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index follows the order of R.array.create_game_only. The three cases
                        // differ only in the activity class, and an index above 2 does nothing.
                        switch (which) {
                            case 0:
                                Intent intent1 = new Intent();
                                intent1.setClassName("com.lannovik.dida.droid", "com.lannovik.dida.droid.activity.TodayGameActivity");
                                intent1.putExtra("param_send_message", true);
                                intent1.putExtra("param_game_circle_id", id);
                                startActivityForResult(intent1, REQUEST_GAME);
                                break;

                            case 1:
                                Intent intent2 = new Intent();
                                intent2.setClassName("com.lannovik.dida.droid", "com.lannovik.dida.droid.activity.CreateGameActivityFirst");
                                intent2.putExtra("param_send_message", true);
                                intent2.putExtra("param_game_circle_id", id);
                                startActivityForResult(intent2, REQUEST_GAME);
                                break;

                            case 2:
                                Intent intent3 = new Intent();
                                intent3.setClassName("com.lannovik.dida.droid", "com.lannovik.dida.droid.activity.GameTemplateActivity");
                                intent3.putExtra("param_send_message", true);
                                intent3.putExtra("param_game_circle_id", id);
                                startActivityForResult(intent3, REQUEST_GAME);
                                break;
                        }
                    }
                }).create();

        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

     // Any other result code is ignored, and the parent handler is then not called either.
     if(resultCode == Activity.RESULT_OK){
         // A missing game extra skips the send but still calls the parent handler.
         if(data.getSerializableExtra(PARAM_GAME_DETAIL)!= null){
             mUploadHandler.post(new MyRunnable((Game) data.getSerializableExtra(PARAM_GAME_DETAIL)));
         }
         super.onActivityResult(requestCode, resultCode, data);
     }


    }

    class MyRunnable implements Runnable{
        Game game;
        public MyRunnable(Game game){
            this.game = game;
        }
        @Override
        public void run() {
            if(game != null){
                String title= game.getName();
                String content = context.getResources().getString(R.string.str_game_rich_message_content,game.getBeginDate(),game.getBeginTime(),game.getAddress());
                // The game id becomes the message's first field as text, e.g. id 42 gives "42".
                // The content line is the string resource filled with begin date, begin time and
                // address.
                DidaRichContentMessage message = new DidaRichContentMessage(game.getId()+"",title,game.getCategory(),content,game.getPictureUrl(),"");
                // The conversation is read when this runs on the worker thread, not when the
                // result arrived; send success and failure are both ignored.
                RCManager.getInstance().sendMessage(getCurrentConversation().getConversationType(), getCurrentConversation().getTargetId(), message, null, new MessageCallback() {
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
