package com.renvorio.pacs.logging;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * If the logging of one class or package is to be sorted into categories, the logging categories list for that
 * package or class can be declared using this annotation.
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface LoggerCategories {
	/**
	 * Category names in declaration order; an empty array is allowed, and the annotation is
	 * readable at runtime.
	 */
	String[] value();
}
