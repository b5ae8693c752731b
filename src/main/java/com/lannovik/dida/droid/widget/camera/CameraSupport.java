/*
 * Common camera operations: open by type, switch the light, and map a camera orientation value.
 */
package com.lannovik.dida.droid.widget.camera;

public interface CameraSupport {

    CameraSupport open(int type);


    void openLight(boolean enable);

    int getOrientation(int cameraOrientation);

}
