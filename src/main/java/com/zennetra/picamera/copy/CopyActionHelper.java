/*
 * Copies the fields of one object onto another by reflection, driven by the AutoCopyAction
 * annotation. copyFields walks the declared fields of targetClass and each superclass below
 * Object. copyField skips final, static and unannotated fields, copies primitives and Strings
 * directly, and sends every other type to copyNestedField. That method gets its Converter from
 * getConverter, which builds each converter class once and keeps it in converterCache for later
 * fields and calls.
 */
package com.zennetra.picamera.copy;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.zennetra.picamera.annotation.AutoCopyAction;
import com.zennetra.picamera.data.converter.Converter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.Map;

public class CopyActionHelper {

    private static final String TAG = "CopyActionHelper";

    /**
     * Field.get and set require dest and src to be instances of the class declaring the field;
     * otherwise they throw IllegalArgumentException, which copyFields does not catch.
     */
    private Class<?> targetClass;
    /**
     * Because instances are reused across fields and calls, a Converter must keep no per-copy
     * state between calls.
     */
    private Map<Class<?>, Converter> converterCache = new ArrayMap<>();

    public CopyActionHelper(Class<?> clazz) {
        targetClass = clazz;
    }

    private void copyNestedField(AutoCopyAction annotation, Field field, Object destObject, Object src)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException,
            InstantiationException {

        Object destValue;
        Object srcValue;
        // The converter is resolved before either field is read, so a failure to build it throws
        // before the destination changes.
        Converter converter = getConverter(annotation.value());
        destValue = field.get(destObject);
        srcValue = field.get(src);

        // an existing destination value is filled in place, otherwise a converted copy is stored
        if (srcValue != null) {
            if (destValue == null) {
                destValue = converter.convert(srcValue);
            } else {
                // Returning here keeps the destination's existing object in the field; only the
                // converter's assign updates its contents.
                converter.assign(destValue, srcValue);
                return;
            }
        } else {
            // A null source clears the destination field even when it held an object.
            destValue = null;
        }

        field.set(destObject, destValue);
    }

    private void copyBooleanField(Field field, Object destObject, Object src) throws IllegalAccessException {
        field.setBoolean(destObject, field.getBoolean(src));
    }

    private void copyCharField(Field field, Object destObject, Object src) throws IllegalAccessException {
        field.setChar(destObject, field.getChar(src));
    }

    private void copyDoubleField(Field field, Object destObject, Object src) throws IllegalAccessException {
        field.setDouble(destObject, field.getDouble(src));
    }

    private void copyField(Field field, Object destObject, Object src)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException, InstantiationException {


        if (Modifier.isFinal(field.getModifiers())) {
            // final fields are not copied, ignore.
            return;
        }
        if (Modifier.isStatic(field.getModifiers())) {
            // static fields are not copied, ignore.
            return;
        }

        AutoCopyAction annotation = field.getAnnotation(AutoCopyAction.class);
        if (annotation == null) {
            return;
        }

        // Needed so private and protected fields can be read and written; without it get and set
        // throw IllegalAccessException.
        field.setAccessible(true);
        Class<?> fieldClass = field.getType();
        if (fieldClass == short.class) {
            copyShortField(field, destObject, src);
        } else if (fieldClass == byte.class) {
            field.setByte(destObject, field.getByte(src));
        } else if (fieldClass == int.class) {
            copyIntField(field, destObject, src);
        } else if (fieldClass == long.class) {
            copyLongField(field, destObject, src);
        } else if (fieldClass == float.class) {
            copyFloatField(field, destObject, src);
        } else if (fieldClass == double.class) {
            copyDoubleField(field, destObject, src);
        } else if (fieldClass == boolean.class) {
            copyBooleanField(field, destObject, src);
        } else if (fieldClass == char.class) {
            copyCharField(field, destObject, src);
        } else if (fieldClass == String.class) {
            copyStringField(field, destObject, src);
        } else {
            // Any other type, including boxed numbers and arrays, needs annotation.value() to name
            // a Converter class, and the result depends on that converter.
            copyNestedField(annotation, field, destObject, src);
        }
    }

    private void copyFloatField(Field field, Object destObject, Object src)
            throws IllegalAccessException {
        field.setFloat(destObject, field.getFloat(src));
    }

    private void copyIntField(Field field, Object destObject, Object src)
            throws IllegalAccessException {
        field.setInt(destObject, field.getInt(src));
    }

    private void copyLongField(Field field, Object destObject, Object src) throws IllegalAccessException {
        field.setLong(destObject, field.getLong(src));
    }

    private void copyShortField(Field field, Object destObject, Object src)
            throws IllegalAccessException {
        field.setShort(destObject, field.getShort(src));
    }

    private void copyStringField(Field field, Object destObject, Object src)
            throws IllegalAccessException {
        // The same String instance is shared by both objects; Strings are immutable, so no copy is
        // made.
        field.set(destObject, (String) field.get(src));
    }


    /**
     * Lookup is keyed by converter class. The class needs a public no-argument constructor, or
     * getConstructor throws NoSuchMethodException, and a class that does not implement Converter
     * fails the cast with ClassCastException.
     */
    protected Converter getConverter(Class<?> clazz)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException,
            InstantiationException {
        Converter converter = converterCache.get(clazz);

        if (converter != null) {
            return converter;
        }

        Constructor<?> converterConstructor = clazz.getConstructor();
        converter = (Converter) converterConstructor.newInstance();
        converterCache.put(clazz, converter);

        return converter;
    }

    public void copyFields(@NonNull Object destObject, @NonNull Object srcObject) {

        // @NonNull is not enforced at runtime, so null arguments are checked here and the copy is
        // skipped with a warning.
        if (destObject == null) {
            Log.w(TAG, "copy failed. IllegalArgument destObject: null");
            return;
        }

        if (srcObject == null) {
            Log.w(TAG, "copy failed. IllegalArgument srcObject: null");
            return;
        }

        Class<?> clazz = targetClass;

        // Example: with targetClass C extending B extending Object, the loop copies C's declared
        // fields, then B's, and stops when clazz becomes Object.
        do {
            Field[] fields = clazz.getDeclaredFields();
            if (fields == null) {
                break;
            }

            // The try sits inside the class loop, so an exception stops the remaining fields of
            // the current class, but the walk still continues with its superclass.
            try {
                for (Field field : fields) {
                    copyField(field, destObject, srcObject);
                }

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

            clazz = clazz.getSuperclass();
        } while (Object.class != clazz);
    }
}
