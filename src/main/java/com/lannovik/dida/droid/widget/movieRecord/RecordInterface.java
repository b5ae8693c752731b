/*
 * Contract for a camera video recorder widget, covering view setup, the camera and preview
 * lifecycle, recording start and stop, and output cleanup.
 */
package com.lannovik.dida.droid.widget.movieRecord;

public interface RecordInterface {

    //初始化画面
    void initView();

    //打开摄像头
    void openCamera();

    //设置摄像头属性
    void startPreview();

    //开始录像
    void startRecorder();

    //停止录像
    void stopRecorder();

    //视频预览结束
    void stopPreview();

    //释放摄像头
    void releaseCamera();

    //删除录像
    void deleteFile();

    //切换相机
    void changeCamera();

    //切换灯光
    void changeLight();
}
