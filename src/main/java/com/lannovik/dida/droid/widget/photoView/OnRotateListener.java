package com.lannovik.dida.droid.widget.photoView;

/**
 * Interface definition for a callback to be invoked when rotate in view.
 */
interface OnRotateListener {

    /**
     * Callback for rotating.
     *
     * @param degrees orientation
     * @param focusX  x coordinate
     * @param focusY  y coordinate
     */
    void onRotate(float degrees, float focusX, float focusY);
}
