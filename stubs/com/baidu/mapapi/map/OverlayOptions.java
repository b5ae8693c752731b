package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu Map SDK overlay options: the description an overlay is made from.
 */
public abstract class OverlayOptions {

    /** Makes the overlay these options describe. */
    abstract Overlay createOverlay();
}
