/*
 * Empty serializable type that holds only its fixed serialization id.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

/**
 * 直播域名, 当前代码不读取其中的内容
 */
public class Lives implements Serializable {

    private static final long serialVersionUID = -7549197756276743964L;

}
