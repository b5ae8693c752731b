/*
 * Probes whether the microphone and the back camera can be opened right now by briefly acquiring
 * and releasing each. The public static fields configure the audio probe, and bufferSizeInBytes is
 * overwritten with the minimum buffer size on every audio check.
 */
package com.lannovik.dida.droid.util;

import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 *录音和照相工具类
 * 摄像头和麦克风的占用检测
 */
public class RecordUtil {
    public static int audioSource = MediaRecorder.AudioSource.MIC;
    public static int sampleRateInHz = 44100;
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public static int bufferSizeInBytes = 0;

    /**
     * 录音机是否可以用
     */
    public static boolean isCanUseAudio() {
        boolean canRecord = false;
        bufferSizeInBytes = 0;
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            // The exception is only logged; the recording state checked next decides the result,
            // so a start that does not begin recording also counts as unusable.
            e.printStackTrace();
        }
        // Both branches release the recorder, and a running recording is stopped first, so the
        // microphone is free again for the caller.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.release();
            canRecord = false;
        }else{
            audioRecord.stop();
            audioRecord.release();
            canRecord = true;
        }

        return canRecord;
    }

    /**
     * 照相机是否可以用
     */
    public static boolean isCameraCanUse(){
        boolean canUse = true;

        Camera mCamera = null;
        try {
            // Opening throws when the camera cannot be connected, for example when it is held
            // elsewhere; on success it is released at once so the caller can open it.
            mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        }
        catch (Exception e) {
            canUse = false;
        }
        if (canUse) {
            mCamera.release();
        }
        return canUse;

    }




}
