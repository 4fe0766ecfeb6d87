/*
 * Runtime-retained annotation for methods that carries one Class value, which reflection can read
 * while the program runs.
 */
package com.privilix.core.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 枚举类型注解类
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface EnumClass {
	public Class value();
}
