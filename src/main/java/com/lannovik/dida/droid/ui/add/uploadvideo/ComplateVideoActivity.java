/*
 * Collects the final details of a local video before handing it on. The user enters a name and a
 * description, picks a cover through VideoCoverActivity and toggles an agreement check box, and
 * commit forwards everything to MyVideoActivity. The path arrives in the VIDEO_PATH extra and the
 * duration in DURATION, in milliseconds from both recording fragments; a duration of 0 is looked
 * up in MediaStore instead. The cover path is read from SPUtil after VideoCoverActivity returns
 * RESULT_OK, and commit refuses to proceed until it is set.
 */
package com.lannovik.dida.droid.ui.add.uploadvideo;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.VideoCoverActivity;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.ui.me.MyVideoActivity;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.SPUtil;

import java.io.File;

public class ComplateVideoActivity extends DidaBaseActivity implements View.OnClickListener{
    /**
     * Extra keys shared with the callers and with MyVideoActivity. This screen reads VIDEO_PATH
     * and DURATION but sends the path onward under PATH.
     */
    public static final String VIDEO_PATH = "video_path";
    public static final String VIDEO_NAME = "video_name";
    public static final String BITMAP = "bitmap";
    public static final String DURATION = "duration";
    public static final String TEXT = "text";
    public static final String PATH = "path";
    ImageView back;
    SimpleDraweeView background;
    TextView checkCover;
    TextView uplodeText;
    EditText videoName;
    TextView videoText;
    ImageView checkBox;
    Button commit;
    String path;
    String name;
    String text;
    /**
     * Starts false and flips on each check box tap; commit is refused while it is true.
     */
    boolean  isAgreementUnchecked=false;
    int duration;
    /**
     * Request code that matches the cover picker's result in onActivityResult.
     */
    public static final int RESL_BIT=111;
    /**
     * File path of the chosen cover. It stays empty until a cover picker call ends with RESULT_OK.
     */
    String imgSp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complate_video);
        back= (ImageView) findViewById(R.id.back);
        background= (SimpleDraweeView) findViewById(R.id.backgroud);
        checkBox= (ImageView) findViewById(R.id.check_box);
        checkCover= (TextView) findViewById(R.id.check_cover);
        uplodeText= (TextView) findViewById(R.id.uplode_text);
        videoName= (EditText) findViewById(R.id.video_name);
        videoText= (EditText) findViewById(R.id.video_text);
        commit= (Button) findViewById(R.id.commit);
        path = getIntent().getStringExtra(VIDEO_PATH);
        // The background first shows the video file itself and is replaced by the cover image once
        // one is chosen.
        ImageLoader.getInstance().display(background,new File(path),false);
        back.setOnClickListener(this);
        uplodeText.setOnClickListener(this);
        commit.setOnClickListener(this);
        checkBox.setOnClickListener(this);
        checkCover.setOnClickListener(this);
        duration = getIntent().getIntExtra(DURATION, 0);
        if(duration==0){
            // Scans all videos on external storage, newest modified first, for a row whose DATA
            // column equals the path. The loop does not stop at a match, so with several matching
            // rows the last one read, the oldest, sets the duration.
            Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path1 = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    if (path1.equals(path)) {
                        duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                        Logger.i("path="+path+"有相同的时长："+ DidaTimeUtils.formatTime(duration));
                    }else{
                        Logger.i("path="+path+"没有有相同的"+path1);
                    }
                }
                cursor.close();
            }
        }

    }

    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.check_box:
                if(!isAgreementUnchecked){
                    checkBox.setImageResource(R.drawable.icon_check_1);
                    isAgreementUnchecked=true;
                }else{
                  checkBox.setImageResource(R.drawable.icon_check_2);
                    isAgreementUnchecked=false;
                }
                break;
            case R.id.uplode_text:
                  Intent intent1=new Intent(this,ProtocolActivity.class);
                intent1.putExtra("protocol",0);
                startActivity(intent1);
                break;
            case R.id.commit:
                name = videoName.getText().toString();
                text = videoText.getText().toString();
                // Checks run in a fixed order: name, cover, description, then the agreement flag.
                // The first failure shows a toast and breaks out of the switch without leaving the
                // screen.
                if(TextUtils.isEmpty(name)){
                    Toast.makeText(this,"请输入视频名称",Toast.LENGTH_SHORT).show();
                  break;
                }
                if(TextUtils.isEmpty(imgSp)){
                    Toast.makeText(this,"请选择封面！",Toast.LENGTH_SHORT).show();
                    break;
                 }
                if(TextUtils.isEmpty(text)){
                    Toast.makeText(this,"请输入介绍名称",Toast.LENGTH_SHORT).show();
                    break;
                }
                if(isAgreementUnchecked){
                    Toast.makeText(this,"请仔细阅读上传协议并同意",Toast.LENGTH_SHORT).show();
                    break;
                }

                // Finishing this screen after starting MyVideoActivity keeps Back from returning
                // to the filled form.
                Intent intent=new Intent(this,MyVideoActivity.class);
                intent.putExtra(PATH,path);
                intent.putExtra(VIDEO_NAME,name);
                intent.putExtra(DURATION,duration);
                intent.putExtra(TEXT,text);
                if (!TextUtils.isEmpty(imgSp)) {
                    intent.putExtra(BITMAP, imgSp);
                }
                startActivity(intent);
                finish();
                break;
            case R.id.check_cover:
                Intent intent2=new Intent(this,VideoCoverActivity.class);
                intent2.putExtra("file_local",path);
                // The picker receives the same path and duration that onCreate resolved.
                intent2.putExtra("file_time",duration);
                startActivityForResult(intent2,RESL_BIT);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case RESL_BIT:
                if(resultCode == RESULT_OK) {
                // The cover path is read from SPUtil under a fixed key rather than from data. Any
                // other result code keeps the previous cover.
                imgSp = SPUtil.getString("1023");
                    ImageLoader.getInstance().display(background, new File(imgSp), false);

                }
                break;

        }
    }
}
