/*
 * Stand-in for the RongCloud IM kit annotation io.rong.imkit.model.ProviderTag: binds a message
 * template (IContainerItemProvider.MessageProvider) to the content class it draws.
 */
package io.rong.imkit.model;

import io.rong.imlib.model.MessageContent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Only these four members are declared here. The kit's annotation has more, such as showProgress
 * and showWarning.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProviderTag {

    Class<? extends MessageContent> messageContent();

    /** Whether the sender's portrait is shown beside the item. */
    boolean showPortrait() default true;

    /** Whether the item is centred (notices) instead of left/right by direction. */
    boolean centerInHorizontal() default false;

    /** Whether the item is left out of the conversation list. */
    boolean hide() default false;
}
