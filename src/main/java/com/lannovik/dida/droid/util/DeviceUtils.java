/*
 * Static helpers that read from the system: display metrics, build fields, identifiers,
 * connectivity, contacts, and camera and microphone probes. Methods without a Context parameter go
 * through the App singleton's context, so they work only once App is set up. getSn falls back to
 * getDeviceId, and the one shared state is lastClickTime, kept by isFastClick under the class
 * lock.
 */
package com.lannovik.dida.droid.util;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.bean.PhoneContact;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 设备相关的工具：屏幕尺寸、设备标识、网络状态、通讯录、相机与录音是否可用等。
 */
public class DeviceUtils {

    private static final String TAG = "DeviceUtils";

    /** 部分旧设备上所有机器共用的错误 ANDROID_ID */
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    /** 两次有效点击之间的最短间隔 */
    private static final long MIN_CLICK_INTERVAL_MS = 1000L;
    private static long lastClickTime = 0L;

    private DeviceUtils() {
    }

    private static Context appContext() {
        return App.getInstance().getContext();
    }

    /**
     * 复制文本到剪贴板。
     */
    public static void copy(String text, Context context) {
        // A null manager leaves the clipboard untouched and gives no error.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /**
     * dp 转像素，四舍五入。
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results: 5 dp at density 1.5 is 7.5, plus
        // 0.5 gives 8; negative values truncate toward zero instead.
        return (int) (dp * density + 0.5f);
    }

    public static int getWidthPixels() {
        // Current metrics of the app's resources, so width and height follow the present
        // orientation.
        DisplayMetrics metrics = appContext().getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getHeightPixels() {
        DisplayMetrics metrics = appContext().getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * 系统版本号，例如 "8.1.0"。
     */
    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 设备型号，例如 "MI 6"。
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 本机的稳定标识：优先用 ANDROID_ID；取不到或是已知的错误值时，
     * 用硬件信息生成一个固定的 UUID（同一台机器每次相同）。
     */
    public static String getDeviceId() {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(appContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Logger.e(TAG, "ANDROID_ID unavailable: " + e);
        }
        // An empty id or the known shared value falls through to the hardware-based id.
        if (!TextUtils.isEmpty(androidId) && !BROKEN_ANDROID_ID.equals(androidId)) {
            return androidId;
        }
        // The string depends only on build fields, so it is the same across reboots and
        // reinstalls, and also on devices that share all of them.
        String hardware = Build.BRAND + "/" + Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.DEVICE
                + "/" + Build.BOARD + "/" + Build.HARDWARE + "/" + Build.FINGERPRINT;
        // nameUUIDFromBytes makes a type 3 (MD5-based) UUID, so the same bytes always give the
        // same id.
        return UUID.nameUUIDFromBytes(hardware.getBytes()).toString();
    }

    /**
     * 设备序列号；系统不给（无权限或为 "unknown"）时返回 getDeviceId()。
     */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getSn() {
        String serial = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // From Android O the serial needs a permission; a SecurityException counts as no
                // serial.
                serial = Build.getSerial();
            } catch (SecurityException e) {
                serial = null;
            }
        } else {
            serial = Build.SERIAL;
        }
        // Build.UNKNOWN is the text "unknown", matched here in any case.
        if (TextUtils.isEmpty(serial) || Build.UNKNOWN.equalsIgnoreCase(serial)) {
            return getDeviceId();
        }
        return serial;
    }

    /**
     * 打开拨号界面并填好号码（不直接拨出，不需要拨号权限）。
     */
    public static Intent getPhoneCallIntent(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // A null number gives a bare "tel:" that opens the dialer empty.
        intent.setData(Uri.parse("tel:" + (phoneNumber == null ? "" : phoneNumber.trim())));
        return intent;
    }

    /**
     * 距上一次返回 true 超过 1 秒时返回 true 并记下这次点击；
     * 1 秒内的重复点击返回 false。调用方只在返回 true 时执行操作。
     */
    public static synchronized boolean isFastClick() {
        // elapsedRealtime ignores wall-clock changes, so a clock adjustment can't block or free
        // clicks.
        long now = SystemClock.elapsedRealtime();
        // Zero marks that no click has been accepted yet. Taps at 5000, 5600 and 6100 ms give
        // true, false, true: the refused tap does not move lastClickTime, so 6100 is measured from
        // 5000.
        if (lastClickTime != 0L && now - lastClickTime < MIN_CLICK_INTERVAL_MS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only the active network counts; no active network gives false.
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Connected mobile data or any other non-Wi-Fi type gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 读取通讯录里所有的电话号码，每个号码一项（姓名, 号码），号码去掉空格和横线，
     * 同一号码只保留一次。没有读通讯录的权限或查询失败时返回空列表。
     */
    public static ArrayList<PhoneContact> getContactsPhones(Context context) {
        ArrayList<PhoneContact> contacts = new ArrayList<PhoneContact>();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            Logger.i(TAG, "no permission to read contacts");
            return contacts;
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // Each row is one phone number, so a contact with two numbers can give two entries.
            cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, null);
            if (cursor != null) {
                ArrayList<String> seen = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    String number = cursor.getString(1);
                    if (TextUtils.isEmpty(number)) {
                        continue;
                    }
                    // Example: "+86 123-4567" becomes "+861234567", then "1234567" once the prefix
                    // is dropped.
                    number = number.replace(" ", "").replace("-", "");
                    if (number.startsWith("+86")) {
                        number = number.substring(3);
                    }
                    // Duplicates are judged after cleanup, so "123 4567" and "+86123-4567" merge
                    // and the first row's name is kept; a number that was only "+86" is skipped.
                    if (number.length() == 0 || seen.contains(number)) {
                        continue;
                    }
                    seen.add(number);
                    contacts.add(new PhoneContact(name, number));
                }
            }
        } catch (Exception e) {
            // An error midway returns the entries read so far instead of throwing.
            Logger.e(TAG, "read contacts failed: " + e);
        } finally {
            // Closes the cursor on success and failure; a null cursor is skipped.
            CloseUtil.closeQuietly(cursor);
        }
        return contacts;
    }

    /**
     * 有相机权限并且相机能打开时返回 true（打开后立即释放）。
     */
    @SuppressWarnings("deprecation")
    public static boolean isCameraCanUse() {
        if (ContextCompat.checkSelfPermission(appContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        Camera camera = null;
        try {
            // Camera.open() takes the first back-facing camera and returns null when there is
            // none, giving false.
            camera = Camera.open();
            // The return value is fixed before finally releases the camera, so the probe never
            // keeps it open.
            return camera != null;
        } catch (Exception e) {
            Logger.e(TAG, "camera can not be opened: " + e);
            return false;
        } finally {
            if (camera != null) {
                try {
                    camera.release();
                } catch (Exception ignored) {
                    // 释放失败不影响结果
                }
            }
        }
    }

    /**
     * 有录音权限并且能开始录音时返回 true（开始后立即停止）。
     */
    @SuppressWarnings("MissingPermission")
    public static boolean isCanUseAudio() {
        if (ContextCompat.checkSelfPermission(appContext(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        int sampleRate = 44100;
        // Probes 44.1 kHz mono 16-bit PCM; getMinBufferSize reports errors as negative values, so
        // 4096 bytes is used then.
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) {
            bufferSize = 4096;
        }
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // A record that failed to initialize can't start, so it is reported as unusable before
            // startRecording.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                return false;
            }
            record.startRecording();
            // The state is read before stop so it reflects whether recording actually began.
            boolean recording = record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
            record.stop();
            return recording;
        } catch (Exception e) {
            Logger.e(TAG, "audio record can not start: " + e);
            return false;
        } finally {
            if (record != null) {
                // Releases the record whether the probe succeeded, failed or threw.
                record.release();
            }
        }
    }
}
