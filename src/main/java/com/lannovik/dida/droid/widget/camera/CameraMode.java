/*
 * Chooses a camera implementation by platform level: API 21 and above gets CameraNew built with
 * the application context, older devices get CameraOld.
 */
package com.lannovik.dida.droid.widget.camera;

import android.os.Build;

import com.lannovik.dida.droid.app.App;

public class CameraMode {

    CameraSupport provideCameraSupport(){

        CameraSupport cameraSupport;

        if(Build.VERSION.SDK_INT>= 21){
            cameraSupport = new CameraNew(App.getInstance().getContext());
        }else{
            cameraSupport = new CameraOld();
        }
        return cameraSupport;
    }

}
