package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Pili player options: named integer settings the player reads
 * ("start-on-prepared" 0 keeps it from starting by itself once prepared).
 */
public class AVOptions {

    public static final String KEY_START_ON_PREPARED = "start-on-prepared";

    private final Map<String, Integer> integers = new HashMap<String, Integer>();

    public void setInteger(String name, int value) {
        integers.put(name, value);
    }

    public int getInteger(String name) {
        Integer v = integers.get(name);
        return v == null ? 0 : v;
    }

    public int getInteger(String name, int defaultValue) {
        Integer v = integers.get(name);
        return v == null ? defaultValue : v;
    }

    public boolean containsKey(String name) {
        return integers.containsKey(name);
    }
}
