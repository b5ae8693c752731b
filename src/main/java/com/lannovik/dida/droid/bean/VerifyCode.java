package com.lannovik.dida.droid.bean;

/**
 * 请求验证码的结果, 客户端不读取其中的内容
 */
public class VerifyCode {

}
