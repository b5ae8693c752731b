/*
 * Memberless class whose instances carry no data beyond their type.
 */
package com.lannovik.dida.droid.eventbus;

public class LoginEvent {
}
