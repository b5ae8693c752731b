package com.lannovik.dida.droid.bean;

import java.io.Serializable;

/**
 * 直播推流域名, 当前代码不读取其中的内容
 */
public class Publish implements Serializable {

    private static final long serialVersionUID = -6051877115927385145L;

}
