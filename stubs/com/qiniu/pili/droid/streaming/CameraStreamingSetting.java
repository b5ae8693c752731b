package com.qiniu.pili.droid.streaming;

/**
 * Stand-in for the Pili streaming camera settings: which camera, the video filter and the beauty
 * settings. Keeps what it is given.
 */
public class CameraStreamingSetting {

    public enum CAMERA_FACING_ID {
        CAMERA_FACING_BACK, CAMERA_FACING_FRONT, CAMERA_FACING_3RD
    }

    public enum VIDEO_FILTER_TYPE {
        VIDEO_FILTER_BEAUTY, VIDEO_FILTER_NONE
    }

    /** Beauty filter strengths, each 0..1. */
    public static class FaceBeautySetting {
        public float beautyLevel;
        public float whiten;
        public float redden;

        public FaceBeautySetting(float beautyLevel, float whiten, float redden) {
            this.beautyLevel = beautyLevel;
            this.whiten = whiten;
            this.redden = redden;
        }
    }

    private CAMERA_FACING_ID cameraFacingId = CAMERA_FACING_ID.CAMERA_FACING_BACK;
    private VIDEO_FILTER_TYPE videoFilter = VIDEO_FILTER_TYPE.VIDEO_FILTER_NONE;
    private FaceBeautySetting faceBeautySetting = new FaceBeautySetting(0f, 0f, 0f);

    /** At least one (the stand-in camera) even where the device reports none. */
    public static int getNumberOfCameras() {
        int n;
        try {
            n = android.hardware.Camera.getNumberOfCameras();
        } catch (RuntimeException e) {
            n = 0;
        }
        // At least 1, even where android.hardware.Camera.getNumberOfCameras reports 0 on a device
        // without cameras.
        return Math.max(1, n);
    }

    public CameraStreamingSetting setCameraFacingId(CAMERA_FACING_ID id) {
        if (id != null) {
            cameraFacingId = id;
        }
        return this;
    }

    public CAMERA_FACING_ID getCameraFacingId() {
        return cameraFacingId;
    }

    public CameraStreamingSetting setVideoFilter(VIDEO_FILTER_TYPE type) {
        if (type != null) {
            videoFilter = type;
        }
        return this;
    }

    public VIDEO_FILTER_TYPE getVideoFilter() {
        return videoFilter;
    }

    public CameraStreamingSetting setFaceBeautySetting(FaceBeautySetting setting) {
        if (setting != null) {
            faceBeautySetting = setting;
        }
        return this;
    }

    public FaceBeautySetting getFaceBeautySetting() {
        return faceBeautySetting;
    }
}
