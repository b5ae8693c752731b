package com.lannovik.dida.droid.bean;

/**
 * 同步融云群组的结果, 客户端不读取其中的内容
 */
public class SyncGroup {

}
