/*
 * Marks a class with one int value; RUNTIME retention lets reflection read the value while the app
 * runs, and @Documented lists the annotation in generated docs.
 */
package com.lannovik.dida.droid.util.Inject;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解注入,避免重复编写findViewBId
 *
 */
@Target(ElementType.TYPE) /* 可用范围，放在类、接口、注解上 */
@Retention(RetentionPolicy.RUNTIME) /* 注解的保留时期： 保留至运行期 */
@Documented
public @interface ContentView {
    int value();
}
