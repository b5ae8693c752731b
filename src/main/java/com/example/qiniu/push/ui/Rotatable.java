/*
 * Lets a view be given a new orientation, with or without animating it.
 */
package com.example.qiniu.push.ui;

public interface Rotatable {
    void setOrientation(int orientation, boolean animation);
}
