/*
 * Lets a user invite others to a group, either through the in-app friend picker or by sharing to
 * WeChat, WeChat Moments, QQ or QQ Zone via UmengManager. onCreate reads the group id, name and
 * photo URL from the launching intent, registers the four share platforms and starts downloading
 * the group photo. When the download succeeds, the photo is written to a local file and photoUrl
 * is switched to that path, so later shares attach the local image. Each share click builds a
 * fresh Share from the current groupName and photoUrl.
 */
package com.lannovik.dida.droid;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.rest.model.Share;
import com.lannovik.dida.droid.util.DidaStorageUtils;
import com.lannovik.thirdplatform.umeng.UmengManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.IOException;

public class InviteFriendActivity extends DidaBaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys that InvitedDidaFriendActivity also reads, so renaming them here changes
     * both screens.
     */
    public static String PARAME_GROUP_ID   = "parame_group_id";
    public static String PARAME_GROUP_NAME = "parame_group_name";
    public static String PARAME_GROUP_PHOTO = "parame_group_photo";
    /**
     * Sentinel for a missing group id; the in-app invite button does nothing while groupId equals
     * it.
     */
    private long INVALIDID = -1;
    private long groupId;
    private String groupName;
    /**
     * Holds the remote photo URL from the intent until the download finishes, then the local file
     * path; it stays null when no photo extra was passed.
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

        SHARE_MEDIA[] platforms = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};
        // The platforms must be registered before any performShare call in onClick.
        UmengManager.getInstance().addPlatform(this, platforms);
        getShardImage();
    }

    private void getShardImage(){
        // With no photo URL nothing is downloaded, and shares carry a null image.
        if(!TextUtils.isEmpty(photoUrl)) {
            Picasso.with(this).load(photoUrl).into(new Target() {

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // Swaps the remote URL for a fixed file name in the app's storage root, so
                    // each successful download overwrites the same file.
                    photoUrl = DidaStorageUtils.getRootFileFolder(InviteFriendActivity.this) + File.separator+ "circlePortrait.jpg";
                    try {
                        DidaStorageUtils.saveCompressedImage(InviteFriendActivity.this, bitmap, 100, photoUrl);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }
            });
        }
    }

    /**
     * Title and content are the group name wrapped between a start and an end string resource,
     * e.g. start + "Hiking" + end, and the link is the fixed download URL. Because photoUrl is
     * read at call time, a share made before the download completes uses the remote URL.
     */
    protected Share getShare(){
        String url = App.getInstance().getString(R.string.str_shard_download_url);
        String shardTitle = App.getInstance().getString(R.string.str_shard_invite_friend_title_start)
                + groupName + App.getInstance().getString(R.string.str_shard_invite_friend_title_end);
        String shardContent = App.getInstance().getString(R.string.str_shard_Invite_friend_content_start)
                + groupName + App.getInstance().getString(R.string.str_shard_invite_friend_content_end);
        String shardUrl = url;
        Share share = new Share();
        share.setSharedTitle(shardTitle);
        share.setSharedContent(shardContent);
        share.setSharedUrl(shardUrl);
        share.setSharedImage(photoUrl);
        return share;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_dida:
                // Opens the picker only when both a non-empty group name and a real group id came
                // in the intent, since the picker forwards both.
                if(!TextUtils.isEmpty(groupName) && groupId != INVALIDID) {
                    Intent intent = new Intent(this, InvitedDidaFriendActivity.class);
                    intent.putExtra(PARAME_GROUP_ID, groupId);
                    intent.putExtra(PARAME_GROUP_NAME, groupName);
                    startActivity(intent);
                }
                break;
            case R.id.rl_weixin:
                //Share to wechat friend.
                UmengManager.getInstance().performShare(InviteFriendActivity.this, SHARE_MEDIA.WEIXIN, getShare());
                break;
            case R.id.rl_qq:
                //share to qq's friend
                UmengManager.getInstance().performShare(InviteFriendActivity.this, SHARE_MEDIA.QQ, getShare());
                break;
            case R.id.rl_weixin_circle:
                //share to wechat moments
                UmengManager.getInstance().performShare(InviteFriendActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE, getShare());
                break;
            case R.id.rl_qq_zone:
                //share to qq zone
                UmengManager.getInstance().performShare(InviteFriendActivity.this, SHARE_MEDIA.QZONE, getShare());
                break;

        }

    }


}
