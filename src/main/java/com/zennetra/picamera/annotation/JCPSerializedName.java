package com.zennetra.picamera.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The JCP parameter name a bean field is filled from.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JCPSerializedName {
    String value();

    /** When true, a reply without this name fails the whole parse. */
    boolean isMustExists() default false;
}
