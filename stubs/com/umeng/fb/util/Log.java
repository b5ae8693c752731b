package com.umeng.fb.util;

/**
 * Stand-in for the Umeng feedback log switch.
 */
public class Log {
    public static boolean LOG = false;
}
