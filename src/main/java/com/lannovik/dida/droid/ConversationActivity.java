/*
 * Hosts a chat screen opened through a "rong" URI; its conversation UI comes from the
 * activity_conversation layout. onCreate reconnects the chat service when the URI marks a push
 * launch, then takes the title, a numeric target id and the conversation type from the URI. The
 * options menu uses that type and id to open the contact page for private chats or the circle
 * detail page for group chats.
 */
package com.lannovik.dida.droid;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;

import com.lannovik.dida.droid.activity.CircleDetailActivity;
import com.lannovik.dida.droid.activity.ContactActivity;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.util.DidaRongCloudUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;

public class ConversationActivity extends DidaBaseActivity implements Handler.Callback{

    private static final String PRIVATE_CONVERSATION = "private";
    private static final String GROUP_CONVERSATION = "group";
    private static final String DISCUSSION_CONVERSATION = "discussion";
    /**
     * Last path segment of the launch URI, compared case-insensitively with the constants above;
     * it is null when the activity starts without URI data.
     */
    private String conversationType;
    /**
     * Digits of the URI's targetId; 0 when there are none or the parameter is absent.
     */
    private long id;

    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        mHandler = new Handler(this);
        Intent intent = getIntent();
        // Reconnects only when the scheme is "rong" (any case) and the push parameter is exactly
        // "true".
        if(intent != null && intent.getData() != null && "rong".equalsIgnoreCase(intent.getData().getScheme())
                && intent.getData().getQueryParameter("push") != null
                && intent.getData().getQueryParameter("push").equals("true")){
                /*
                 * 通过推送打开时重新连接融云
                 */
                DidaRongCloudUtils.connectRongCloud(this);
        }
        if(getIntent() != null && getIntent().getData()  != null) {
            Uri uri = getIntent().getData();
            // Uses the URI's title parameter; if it is absent, null is passed.
            setTitle(uri.getQueryParameter("title"));
            // Group ids carry a prefix ("club" or "act" before the number); the number is kept. A
            // missing targetId, or one without digits, leaves id at 0.
            String targetId = uri.getQueryParameter("targetId");
            if (targetId != null) {
                try {
                    id = Long.parseLong(DidaTextUtils.getAllDigit(targetId));
                } catch (NumberFormatException e) {
                    id = 0;
                }
            }
            // For example, a URI whose path ends in "group" sets the type that opens the circle
            // detail page.
            conversationType = uri.getLastPathSegment();
        }
        setContentView(R.layout.activity_conversation);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_conversation, menu);
        MenuItem item = menu.findItem(R.id.menuItemPic);
        if(PRIVATE_CONVERSATION.equalsIgnoreCase(conversationType)){
            item.setIcon(R.drawable.ic_circle_chat_more);
        }else if(GROUP_CONVERSATION.equalsIgnoreCase(conversationType)){
            item.setIcon(R.drawable.ic_circle_chat_more);
        }else{
            item.setIcon(R.drawable.ic_circle_chat_more);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is ignored; this method returns true for every item.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            // Private chats pass id as the contact id and group chats as the circle id; discussion
            // and other types open nothing.
            case R.id.menuItemPic:
                if(PRIVATE_CONVERSATION.equalsIgnoreCase(conversationType)) {
                    Intent intent = new Intent(this,ContactActivity.class);
                    intent.putExtra("param_contact_id", id);
                    startActivity(intent);
                }else if(GROUP_CONVERSATION.equalsIgnoreCase(conversationType)) {
                    Intent intent = new Intent(this,CircleDetailActivity.class);
                    intent.putExtra("circle_id", id);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
