package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu Map SDK camera change: the part of {@link MapStatus} it sets.
 */
public final class MapStatusUpdate {

    final MapStatus change;

    MapStatusUpdate(MapStatus change) {
        this.change = change;
    }

    MapStatus applyTo(MapStatus current) {
        return current.merge(change);
    }

    @Override
    public String toString() {
        return "MapStatusUpdate{" + change + "}";
    }
}
