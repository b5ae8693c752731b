/*
 * Empty serializable type that holds only its fixed serialization id.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

/**
 * 直播播放域名, 当前代码不读取其中的内容
 */
public class Play implements Serializable {

    private static final long serialVersionUID = -7682746278683759766L;

}
