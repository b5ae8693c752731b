package com.lannovik.dida.droid.bean;

/**
 * 动态详情, 客户端不读取其中的内容
 */
public class DynamicDetail {

}
