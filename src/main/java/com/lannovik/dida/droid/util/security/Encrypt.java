/*
 * A pair of string transforms, each meant to undo the other.
 */
package com.lannovik.dida.droid.util.security;

/**
 * 数据加密接口
 *
 */
public interface Encrypt {
	String encrypt(String plainText);
	String decrypt(String cipherText);
}
