package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek error: a code and a description.
 */
public class SpeechError extends Exception {

    private final int errorCode;
    private final String description;

    public SpeechError(int errorCode) {
        this(errorCode, describe(errorCode));
    }

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
        this.description = description;
    }

    private static String describe(int code) {
        switch (code) {
            case ErrorCode.MSP_ERROR_NO_DATA:
                return "没有检测到说话";
            case ErrorCode.ERROR_NO_NETWORK:
                return "网络连接不可用";
            case ErrorCode.ERROR_NETWORK_TIMEOUT:
                return "网络连接超时";
            case ErrorCode.ERROR_AUDIO_RECORD:
                return "录音失败";
            case ErrorCode.ERROR_ENGINE_BUSY:
                return "引擎正忙";
            case ErrorCode.ERROR_INVALID_PARAM:
                return "参数错误";
            default:
                return "未知错误";
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return description;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? description + "(错误码:" + errorCode + ")" : description;
    }

    @Override
    public String toString() {
        return getPlainDescription(true);
    }
}
