package com.zennetra.picamera.utils;

import java.lang.reflect.Field;

/**
 * Reflection helpers for reaching hidden fields.
 */
public class ReflectionUtils {
    /**
     * The declared field of that name on the object's class or one of its superclasses, made
     * accessible; null when the object is null or no class declares it.
     */
    public static Field getField(Object object, String name) {
        if (object == null) {
            return null;
        }
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }
}
