/*
 * Marks an activity class with its title; runtime retention lets BaseActivity read it by
 * reflection, and a resId of -1 means the value text is used.
 */
package com.lanravio.alliance.clock.activity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NavigationConfig {

	public int resId() default -1;

	public String value() default "";

}
