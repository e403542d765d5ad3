package com.renvorio.pacs.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for use on methods which are executed if a certain event is dispatched.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandleMethod {
	/**
	 * The name of the event which is being handled by the method
	 */
	String eventName();
}
