package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu Map SDK child-view layout: a view pinned to a map point (mapMode) or a
 * screen point (absoluteMode), aligned by the given flags.
 */
public final class MapViewLayoutParams extends ViewGroup.LayoutParams {

    public static final int ALIGN_LEFT = 3;
    public static final int ALIGN_RIGHT = 5;
    public static final int ALIGN_CENTER_HORIZONTAL = 4;
    public static final int ALIGN_TOP = 48;
    public static final int ALIGN_BOTTOM = 16;
    public static final int ALIGN_CENTER_VERTICAL = 32;

    public enum ELayoutMode {
        mapMode, absoluteMode
    }

    public final LatLng position;
    public final Point point;
    public final ELayoutMode layoutMode;
    public final float alignX;
    public final float alignY;
    public final int xOffset;
    public final int yOffset;

    MapViewLayoutParams(int width, int height, LatLng position, Point point, ELayoutMode mode,
                        int alignX, int alignY, int xOffset, int yOffset) {
        super(width, height);
        this.position = position;
        this.point = point;
        this.layoutMode = mode;
        this.alignX = alignX == ALIGN_LEFT ? 0f : alignX == ALIGN_RIGHT ? 1f : 0.5f;
        this.alignY = alignY == ALIGN_TOP ? 0f : alignY == ALIGN_BOTTOM ? 1f : 0.5f;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    public static final class Builder {
        private int width = WRAP_CONTENT;
        private int height = WRAP_CONTENT;
        private LatLng position;
        private Point point;
        private ELayoutMode layoutMode = ELayoutMode.absoluteMode;
        private int alignX = ALIGN_CENTER_HORIZONTAL;
        private int alignY = ALIGN_BOTTOM;
        private int xOffset;
        private int yOffset;

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder position(LatLng position) {
            this.position = position;
            return this;
        }

        public Builder point(Point point) {
            this.point = point;
            return this;
        }

        public Builder layoutMode(ELayoutMode mode) {
            this.layoutMode = mode;
            return this;
        }

        public Builder align(int alignX, int alignY) {
            this.alignX = alignX;
            this.alignY = alignY;
            return this;
        }

        public Builder xOffset(int xOffset) {
            this.xOffset = xOffset;
            return this;
        }

        public Builder yOffset(int yOffset) {
            this.yOffset = yOffset;
            return this;
        }

        public MapViewLayoutParams build() {
            if (layoutMode == ELayoutMode.mapMode && position == null) {
                throw new IllegalStateException("if it is map mode, you must supply position info");
            }
            if (layoutMode == ELayoutMode.absoluteMode && point == null) {
                throw new IllegalStateException("if it is absolute mode, you must supply point info");
            }
            return new MapViewLayoutParams(width, height, position, point, layoutMode,
                    alignX, alignY, xOffset, yOffset);
        }
    }
}
