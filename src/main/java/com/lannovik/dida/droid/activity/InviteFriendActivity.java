/*
 * Lets the user invite others to a group whose id, name and photo URL arrive as intent extras.
 * Five tappable rows share one click handler. Four of them build a Share and pass it to
 * UmengManager with their own platform. The fifth opens InvitedDidaFriendActivity with the group
 * id and name. At creation a non-empty photo URL is downloaded with Picasso and saved locally, and
 * photoUrl is then switched to the local path, so a share made before the download finishes
 * carries the remote URL and one made afterwards carries the file path.
 */
package com.lannovik.dida.droid.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Share;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DidaStorageUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.IOException;

public class InviteFriendActivity extends DidaBaseActivity implements View.OnClickListener {

    /**
     * Sentinel for a missing group id extra; the friend-picker row ignores taps while groupId
     * still equals it.
     */
    private long INVALIDID = -1;

    /**
     * Intent extra keys, also read by InvitedDidaFriendActivity, which receives the group id and
     * name under these same keys.
     */
    public static String PARAME_GROUP_ID = "parame_group_id";
    public static String PARAME_GROUP_NAME = "parame_group_name";
    public static String PARAME_GROUP_PHOTO = "parame_group_photo";


    private long groupId;
    private String groupName;
    /**
     * Starts as the remote photo URL from the intent and is overwritten with a local file path
     * once the bitmap arrives.
     */
    private String photoUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_invite_friend);

        groupId = getIntent().getLongExtra(PARAME_GROUP_ID, INVALIDID);
        groupName = getIntent().getStringExtra(PARAME_GROUP_NAME);
        photoUrl = getIntent().getStringExtra(PARAME_GROUP_PHOTO);

        findViewById(R.id.rl_dida).setOnClickListener(this);
        findViewById(R.id.rl_weixin).setOnClickListener(this);
        findViewById(R.id.rl_qq).setOnClickListener(this);
        findViewById(R.id.rl_weixin_circle).setOnClickListener(this);
        findViewById(R.id.rl_qq_zone).setOnClickListener(this);

        // The share platforms are registered before any click can reach performShare.
        SHARE_MEDIA[] platforms = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE};
        UmengManager.getInstance().addPlatform(this,platforms);

        getShardImage();
    }

    private void getShardImage() {


        // With no photo URL, photoUrl keeps whatever the intent supplied and nothing is
        // downloaded.
        if (!TextUtils.isEmpty(photoUrl)) {

            // Save the group portrait locally so it can be attached to shares
            Target target = new Target() {

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // The path is assigned only inside this callback, so photoUrl holds the remote
                    // URL until the download completes; the fixed file name means each load writes
                    // to the same file.
                    photoUrl = DidaStorageUtils.getRootFileFolder(InviteFriendActivity.this) + File.separator + "circlePortrait.jpg";
                    try {
                        DidaStorageUtils.saveCompressedImage(InviteFriendActivity.this, bitmap, 100, photoUrl);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // A failed load leaves photoUrl at the remote URL.
                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };

            // The download runs asynchronously, so onCreate returns before any of the callbacks
            // above fire.
            Picasso.with(this).load(photoUrl).into(target);
        }
    }

    /**
     * Built fresh on every share click, so it picks up whichever value photoUrl holds at that
     * moment; title and content each wrap groupName between a start and an end string resource,
     * and a null groupName is concatenated as the text null.
     */
    protected Share getShare() {
        String shardUrl = App.getInstance().getString(R.string.str_shard_download_url);
        String shardTitle = App.getInstance().getString(R.string.str_shard_invite_friend_title_start) + groupName + App.getInstance().getString(R.string.str_shard_invite_friend_title_end);
        String shardContent = App.getInstance().getString(R.string.str_shard_Invite_friend_content_start) + groupName + App.getInstance().getString(R.string.str_shard_invite_friend_content_end);
        Share share = new Share();
        share.setSharedTitle(shardTitle);
        share.setSharedContent(shardContent);
        share.setSharedUrl(shardUrl);
        share.setSharedImage(photoUrl);
        return share;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_dida: {

                // Opens the friend picker only when both a name and a real group id arrived;
                // otherwise the tap does nothing.
                if (!TextUtils.isEmpty(groupName) && groupId != INVALIDID) {
                    Intent intent = new Intent(this, InvitedDidaFriendActivity.class);
                    intent.putExtra(PARAME_GROUP_ID, groupId);
                    intent.putExtra(PARAME_GROUP_NAME, groupName);
                    startActivity(intent);
                }

            }
            break;
            case R.id.rl_weixin: {

                // Each share row passes its own SHARE_MEDIA constant, one of the four registered
                // in onCreate.
                UmengManager.getInstance().performShare(this, SHARE_MEDIA.WEIXIN, getShare());
            }
            break;
            case R.id.rl_qq: {

                UmengManager.getInstance().performShare(this, SHARE_MEDIA.QQ, getShare());
            }
            break;
            case R.id.rl_weixin_circle: {

                UmengManager.getInstance().performShare(this, SHARE_MEDIA.WEIXIN_CIRCLE, getShare());
            }
            break;
            case R.id.rl_qq_zone: {
                UmengManager.getInstance().performShare(this, SHARE_MEDIA.QZONE, getShare());

            }
            break;
        }
    }

}
