/*
 * Camera-backed video recorder view. Inflating the layout registers this view as the SurfaceView
 * callback, so surface creation opens the camera and starts preview, and surface destruction stops
 * any recording and releases the camera. record() must be called first, because it supplies the
 * output file and the listener that startRecorder, stopRecorder and the clicks use. The record
 * button moves state from init to recording to stopped. While recording, a handler tick increments
 * seconds once a second and stops at maxTime. The camera and light toggles reopen or reconfigure
 * the camera through startPreview, which reapplies every parameter each time.
 */
package com.lannovik.dida.droid.widget.movieRecord;

import android.content.Context;
import android.content.res.TypedArray;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.SDUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 视频录制组件
 */
public class MovieRecorderView extends LinearLayout implements RecordInterface, SurfaceHolder.Callback, View
        .OnClickListener, MediaRecorder.OnErrorListener {

    /**
     * Holder of the preview surface. startPreview shows the camera on it, and startRecorder hands
     * its Surface to MediaRecorder.
     */
    private SurfaceHolder     surfaceHolder;
    /**
     * Set only by record(). stopRecorder and the cancel, play and commit clicks call it directly,
     * so record() must run before any of them.
     */
    private OnRecordListener onRecordListener;

    /* 可配置的参数 */
    private int    width;    //视频分辨率-宽
    /**
     * Target video size, read from layout attributes in the constructor (defaults 1280 and 720).
     * startPreview may replace it with the 720P profile size, and it is used for both the preview
     * size and the recorded size.
     */
    private int    height;    //视频分辨率-高
    /**
     * Recording limit in seconds. It is also the progress bar maximum, and the tick stops
     * recording once seconds reaches it.
     */
    private int    maxTime;    //最大录制时间
    private File   recordFile     = null;
    /**
     * startPreview may raise this value, and startRecorder then passes it to
     * MediaRecorder.setVideoFrameRate.
     */
    private int    frameRates     = 15; //每秒的帧数
    /**
     * Reset to 0 when recording starts and incremented once per handler tick. A manual stop is
     * only honoured once it reaches 5.
     */
    private int    seconds;//记录当前到了多少秒,用于比较是否达到最大录制时间
    private Camera camera;
    /**
     * Whether the torch is wanted. It is applied only when the camera lists torch mode.
     */
    private boolean isLight           = false;
    /**
     * openCamera opens camera id 0 when this is true and id 1 when it is false.
     */
    private boolean isBack            = true;
    /**
     * Decides what the record-state button does in onClick. startRecorder moves it from INIT to
     * RECORD, stopRecorder moves it to STOP, and nothing sets it back to INIT.
     */
    private int     state             = STATE_INIT;          //0为初始状态, 1为录像状态, 2为停止状态
    private static final int STATE_INIT   = 0;
    private static final int STATE_RECORD = 1;
    private static final int STATE_STOP   = 2;

    private ImageView  ivChangeCamera;//切换镜头
    private ImageView  ivChangeLight;//灯光开关
    private ImageView  ivRecordState;//录制状态
    private ImageView  ivRecordCommit;//录制提交
    private ProgressBar progressBar;//录制进度
    private TextView   tvRecordTime;//录制进度

    private Context       context;
    /**
     * Created fresh by each startRecorder call, and nulled by stopRecorder after release.
     */
    private MediaRecorder mediaRecorder;

    public MovieRecorderView(Context context) {
        this(context, null);
    }

    public MovieRecorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MovieRecorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        /**
         *  下面是配置可修改的参数,可在布局中配置
         */
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MovieRecorderView, defStyle, 0);
        // Attributes are read by index into the MovieRecorderView styleable: index 3 is width, 4
        // is height and 1 is maxTime in seconds, with defaults 1280, 720 and 100.
        width = a.getInteger(3, 1280);
        height = a.getInteger(4, 720);
        maxTime = a.getInteger(1, 100);//秒
        a.getInteger(2, 5);//帧率(读取后未使用)
        a.recycle();
        // Runs after the attributes are read, because initView sets the progress bar maximum from
        // maxTime.
        initView();
    }

    /**
     * 初始化
     */
    @Override
    public void initView() {
        LayoutInflater.from(context).inflate(R.layout.movie_recorder_view, this);
        SurfaceView mySurfaceView = (SurfaceView) findViewById(R.id.sv_record);
        ivChangeCamera = (ImageView) findViewById(R.id.iv_change_camera);
        ivChangeLight = (ImageView) findViewById(R.id.iv_change_light);
        ImageView ivRecordCancel = (ImageView) findViewById(R.id.iv_record_cancel);
        ivRecordState = (ImageView) findViewById(R.id.iv_record_state);
        ivRecordCommit = (ImageView) findViewById(R.id.iv_record_commit);
        progressBar = (ProgressBar) findViewById(R.id.pb_record_time_progress);
        tvRecordTime = (TextView) findViewById(R.id.tv_record_time);
        progressBar.setMax(maxTime);
        /**
         * 创建SurfaceView对象
         */
        surfaceHolder = mySurfaceView.getHolder();
        // Registering here ties the camera to the surface: surfaceCreated opens it and
        // surfaceDestroyed releases it.
        surfaceHolder.addCallback(this); // 为SurfaceView的句柄添加一个回调函数接口
        ivChangeCamera.setOnClickListener(this);
        ivChangeLight.setOnClickListener(this);
        ivRecordCancel.setOnClickListener(this);
        ivRecordState.setOnClickListener(this);
        ivRecordCommit.setOnClickListener(this);
        // Commit stays hidden until stopRecorder shows it.
        ivRecordCommit.setVisibility(INVISIBLE);
    }

    /**
     * 打开摄像头
     */
    @Override
    public void openCamera() {
        try {
            // If open fails, the assignment is skipped and camera stays null, so startPreview and
            // startRecorder then do nothing.
            camera = Camera.open(isBack ? 0 : 1);//摄像头 ：后置，前置
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(App.getInstance().getContext(), R.string.open_camera_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设置视频的预览的样式，即设置SurfaceHolder
     */
    @Override
    public void startPreview() {
        if (camera != null) {
            try {
                // The toggles are shown again here because startRecorder hides them.
                ivChangeCamera.setVisibility(VISIBLE);
                ivChangeLight.setVisibility(VISIBLE);
                Camera.Parameters parameters = camera.getParameters();//获取相机参数
                //闪光灯是否支持
                List<String> flashSupport = parameters.getSupportedFlashModes();
                // Flash is configured only when the camera reports flash modes. Torch is used only
                // if it is listed and isLight is set; otherwise flash is turned off, and the icon
                // follows the same choice.
                if (flashSupport != null && !flashSupport.isEmpty()) {
                    boolean supports = false;
                    for (String str : flashSupport) {
                        if (TextUtils.equals(str, Camera.Parameters.FLASH_MODE_TORCH)) {
                            supports = true;
                        }
                    }
                    //开灯并且支持时打开常亮闪光灯
                    parameters.setFlashMode(isLight && supports ? Camera.Parameters.FLASH_MODE_TORCH : Camera
                            .Parameters.FLASH_MODE_OFF);
                    ivChangeLight.setImageResource(isLight && supports ? R.drawable.icon_open_light : R.drawable
                            .icon_close_light);
                }
                //视频分辨率是否支持
                List<Camera.Size> paramSupport = parameters.getSupportedPreviewSizes();
                // Each non-matching entry overwrites width and height with the 720P profile size,
                // so later entries are compared against that size, and a match ends the loop. A
                // null or empty list leaves the configured size.
                if (paramSupport != null && !paramSupport.isEmpty())
                    for (Camera.Size size : paramSupport) {
                        Logger.i("支持的分辨率：" + size.width + "*" + size.height);
                        //遍历分辨率表
                        if (size.width == width && size.height == height) {
                            //有找到
                            this.width = size.width;
                            this.height = size.height;
                            break;
                        } else {
                            //没找到, 默认为720P
                            CamcorderProfile hight = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
                            this.width = hight.videoFrameWidth;
                            this.height = hight.videoFrameHeight;
                        }
                    }
                //设置帧率
                List<Integer> frames = camera.getParameters().getSupportedPreviewFrameRates(); //取得每秒帧数
                // minSupportFrames ends as the smaller of the last two listed rates (0 when fewer
                // than two are listed), and frameRates takes it only if it is larger. For example,
                // rates 15, 24, 30 give min(24, 30) = 24, so frameRates becomes 24, while rates
                // 10, 15 keep 15.
                int minSupportFrames = 0;
                for (int i = 0; i < frames.size(); i++) {
                    Logger.i("支持的帧率" + String.valueOf(frames.get(i)));
                    if (i >= 1) {
                        minSupportFrames = Math.min(frames.get(i - 1), frames.get(i));
                    }
                }
                frameRates = minSupportFrames <= frameRates ? frameRates : minSupportFrames;
                //防抖(硬件设备支持)
                if (parameters.isVideoStabilizationSupported()) {
                    parameters.setVideoStabilization(true);
                }
                //设置参数
                parameters.setPreviewSize(width, height);
                List<String> focusModes = parameters.getSupportedFocusModes();
                if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
                // Edits to the Parameters object take effect only when it is passed to
                // setParameters, so all settings are applied together in one call.
                camera.cancelAutoFocus();
                camera.setParameters(parameters);
                //将旋转角设置为90°
                camera.setDisplayOrientation(90);
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();//开始预览

            } catch (IOException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 开始录像
     */
    @Override
    public void startRecorder() {
        if (camera != null) {
            try {
                // The toggles are hidden while recording, so the camera cannot be switched or
                // relit while MediaRecorder holds it.
                ivChangeCamera.setVisibility(GONE);
                ivChangeLight.setVisibility(GONE);
                mediaRecorder = new MediaRecorder();// 创建mediarecorder对象
                // 设置录制视频源为Camera(相机)
                camera.unlock();
                mediaRecorder.setCamera(camera);
                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
                //设置音频来源
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                // 设置视频图像的输出格式为MP4
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setVideoFrameRate(frameRates);//每秒的帧数
                // 设置视频图像编码格式
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                //设置视频质量
                mediaRecorder.setVideoEncodingBitRate(900 * 1024);
                //设置音频格式
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                // Bitrates: video is 900 * 1024 = 921,600 bit/s and audio is 161 * 1024 = 164,864
                // bit/s.
                mediaRecorder.setAudioEncodingBitRate(161 * 1024);
                // 设置视频的采集大小
                mediaRecorder.setVideoSize(width, height);
                // 设置视频旋转方向
                mediaRecorder.setOrientationHint(90);
                // 设置视频预览
                mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
                // 设置视频文件输出的路径
                mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
                //设置错误监听
                mediaRecorder.setOnErrorListener(this);

                // If prepare throws an IOException, the state and timer lines below are skipped
                // and state stays INIT.
                mediaRecorder.prepare();// 准备录制
                mediaRecorder.start();// 开始录制

                //改变录制状态为录制
                state = STATE_RECORD;
                ivRecordState.setImageResource(R.drawable.icon_recoding_end);
                //记录时间
                seconds = 0;
                // The first tick fires after one second, and each tick reposts itself through
                // setTime.
                App.getInstance().getHandler().postDelayed(runnable, 1000);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 停止录像
     */
	@Override
	public void stopRecorder() {
		// The error listener and preview display are cleared before stop and release. Nulling the
		// recorder lets a repeated call skip this block.
		if (mediaRecorder != null) {
			mediaRecorder.setOnErrorListener(null);
			mediaRecorder.setPreviewDisplay(null);
			mediaRecorder.stop();// 停止录制
			mediaRecorder.release();// 释放资源
			mediaRecorder = null;
		}

        // Reports the file and the elapsed whole seconds. This runs even when no recorder existed.
        onRecordListener.onFinish(recordFile, seconds);

        //改变录制状态为停止
        state = STATE_STOP;
        ivRecordState.setImageResource(R.drawable.icon_video_play);
        // Commit appears only after a stop. Removing the pending tick below ends the per-second
        // timer.
        ivRecordCommit.setVisibility(VISIBLE);

        //去除视频录制记时
        App.getInstance().getHandler().removeCallbacks(runnable);
    }

    /**
     * 停止预览
     */
    @Override
    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * 释放camera
     */
    @Override
    public void releaseCamera() {
        // Nulling the field lets the null checks in startPreview, startRecorder and stopPreview
        // skip a released camera.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * 删除录制视频
     */
    @Override
    public void deleteFile() {
        // recordFile comes from record(). Deleting a file that was never written returns false and
        // has no effect.
        recordFile.delete();
    }

    /**
     * 切换镜头
     */
    @Override
    public void changeCamera() {
        // Order matters: the current camera must be stopped and released before the other id can
        // be opened, and then the parameters are reapplied for it.
        isBack = !isBack;
        stopPreview();
        releaseCamera();
        openCamera();
        startPreview();
    }

    /**
     * 切换灯光
     */
    @Override
    public void changeLight() {
        // startPreview reapplies every parameter, including the new flash mode, to the running
        // camera.
        isLight = !isLight;
        startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // A recording in progress is finalized first, because the recorder uses this surface and
        // this camera.
        if (state == STATE_RECORD) {
            stopRecorder();
        }
        stopPreview();
        releaseCamera();
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_change_camera: //切换镜头
                changeCamera();
                break;
            case R.id.iv_change_light: //切换灯光
                changeLight();
                break;
            case R.id.iv_record_cancel: //取消录像
                // The listener is told first, then the file is deleted.
                onRecordListener.onCancel();
                deleteFile();
                break;
            case R.id.iv_record_state: //开始, 停止, 播放状态切换

                switch (state) {
                    case STATE_INIT: //开始录像
                        startRecorder();
                        break;
                    case STATE_RECORD: //停止录像
                        // Taps before 5 seconds are ignored. Unlike the automatic stop at maxTime,
                        // a stop here also stops preview and releases the camera.
                        if (seconds >= 5) {
                            stopRecorder();
                            stopPreview();
                            releaseCamera();
                        }
                        break;
                    case STATE_STOP: //播放
                        // Once stopped, the same button asks the listener to play the recording.
                        onRecordListener.onPlay();
                        break;
                }
                break;
            case R.id.iv_record_commit: //提交录像
                onRecordListener.onComplete();
                break;
        }
    }

    /**
     * 录制
     *
     * @param onRecordFinishListener 完成录制监听
     */
    public void record(OnRecordListener onRecordFinishListener) {
        this.onRecordListener = onRecordFinishListener;
        // Output goes to a fixed folder under the SD card root, created when missing. The
        // millisecond timestamp gives each call a new file name, such as video_<millis>.mp4.
        File fileDir = new File(SDUtil.getSdCardFile().getAbsolutePath() + File.separator + "huoxinglanqiu");
        if (!fileDir.exists())
            fileDir.mkdirs();// 创建文件夹
        recordFile = new File(fileDir, "video_" + System.currentTimeMillis() + ".mp4");
        Logger.i("file=" + recordFile.getAbsolutePath());
    }

    /**
     * Advances the counter, updates the progress bar and the formatted time text, and schedules
     * the next tick.
     */
    private void setTime() {
        seconds++;
        progressBar.setProgress(seconds);
        tvRecordTime.setText(DidaTimeUtils.formatTime(seconds));
        App.getInstance().getHandler().postDelayed(runnable, 1000);
    }

    /**
     * Tick order matters: setTime posts the next tick before the limit check, and stopRecorder
     * removes it again. With maxTime 100, the 100th tick sets seconds to 100 and stops recording.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            setTime();
            if (seconds >= maxTime)
                stopRecorder();
        }
    };
}
