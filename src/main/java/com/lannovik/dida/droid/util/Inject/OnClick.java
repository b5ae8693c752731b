/*
 * Marks a method with a list of int values, kept at run time so reflection can read them.
 */
package com.lannovik.dida.droid.util.Inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD) /* 可用范围，放在方法上 */
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
    /**
     * An array, so one method can carry several values, written as {a, b}.
     */
    int[] value();
}
