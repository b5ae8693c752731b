/*
 * Stand-in for the RongCloud IM kit's camera plugin (io.rong.imkit.widget.provider.CameraInputProvider):
 * takes a photo with the camera app and sends it into the conversation as an ImageMessage
 * (the returned picture is saved under the app's cache directory).
 */
package io.rong.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import io.rong.imkit.RongContext;
import io.rong.message.ImageMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CameraInputProvider extends InputProvider.ExtendProvider {

    private static final int REQUEST_CAMERA = 0x5202;

    public CameraInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(android.R.drawable.ic_menu_camera);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return "拍照";
    }

    @Override
    public void onPluginClick(View view) {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Uri uri = data.getData();
        if (uri == null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            uri = save((Bitmap) data.getExtras().get("data"));
        }
        if (uri != null) {
            sendToCurrentConversation(ImageMessage.obtain(uri, uri), null);
        }
    }

    private Uri save(Bitmap bitmap) {
        File file = new File(getContext().getCacheDir(), "rong_camera_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return Uri.fromFile(file);
        } catch (IOException e) {
            Log.w("CameraInputProvider", "photo not saved", e);
            return null;
        }
    }
}
