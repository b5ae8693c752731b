/*
 * Stand-in for the RongCloud IM SDK message-type annotation (io.rong.imlib.MessageTag).
 * value() names the message type ("object name"); flag() says whether it is stored and counted
 * as unread.
 */
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {

    /** Not stored in the conversation, not counted. */
    int NONE = 0;
    /** Stored in the conversation. */
    int ISPERSISTED = 1;
    /** Stored and counted as unread (includes ISPERSISTED). */
    int ISCOUNTED = 3;
    /** A status message: delivered only to online users, never stored. */
    int STATUS = 16;

    String value();

    int flag() default ISCOUNTED;
}
