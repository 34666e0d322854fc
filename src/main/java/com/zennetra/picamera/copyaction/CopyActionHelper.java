/*
 * Copies annotated fields from one object to another by reflection. copy walks the declared fields
 * of the class given to the constructor, then each superclass up to but not including Object. For
 * each field, copyField skips it unless it carries AutoCopyAction, copies primitives and strings
 * by value through the matching Field getter and setter, and hands any other type to an
 * ICopyAction class named in the annotation. Actions are built once by their public no-argument
 * constructor and cached per class, so one helper reuses the same action instances across calls.
 */
package com.zennetra.picamera.copyaction;

import android.util.Log;

import androidx.collection.ArrayMap;

import com.zennetra.picamera.annotation.AutoCopyAction;
import com.zennetra.picamera.iotbean.action.ICopyAction;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class CopyActionHelper {
    private static final String TAG = "CopyActionHelper";

    private Class<?> copyClass;
    /**
     * Keyed by action class. It fills lazily in getCopyAction and is never cleared.
     */
    private Map<Class<?>, ICopyAction> actionCacheMap = new ArrayMap<>();

    public CopyActionHelper(Class<?> copyClass) {
        this.copyClass = copyClass;
    }

    /**
     * 数据拷贝，使用注解的字段才会拷贝
     * @param destObject 目标数据
     * @param srcObject  待拷贝数据
     */
    public void copy(Object destObject, Object srcObject) {
        // Both objects must be instances of copyClass or a subclass, because Field get and set on
        // an object of another type throw IllegalArgumentException.
        if (null == destObject) {
            Log.w(TAG, "copy failed. IllegalArgument destObject: null");
            return;
        }
        if (null == srcObject) {
            Log.w(TAG, "copy failed. IllegalArgument srcObject: null");
            return;
        }

        // A local copy walks up the hierarchy without changing the field, so every call starts
        // again from the constructor's class.
        Class<?> copyClass = this.copyClass;
        Field[] fields = null;
        do {
            fields = copyClass.getDeclaredFields();
            if (null == fields) {
                return;
            }

            // The try wraps the whole field loop. An IllegalAccessException ends the copy as a
            // RuntimeException. The other three reflective exceptions are printed, the remaining
            // fields of this class level are skipped, and the walk goes on to the superclass.
            try {
                for (Field srcField : fields) {
                    copyField(srcField, destObject, srcObject);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

            // For example, with copyClass B extending A extending Object, B's fields are copied,
            // then A's, and the loop stops when getSuperclass returns Object, so Object itself is
            // never scanned.
            copyClass = copyClass.getSuperclass();
        } while (Object.class != copyClass);
    }

    private void copyField(Field field, Object destObject, Object srcObject)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException, InstantiationException {
        AutoCopyAction autoCopyAction = field.getAnnotation(AutoCopyAction.class);
        if (null == autoCopyAction) {
            return;
        }
        // Lets private fields be read and written.
        field.setAccessible(true);
        Class<?> fieldType = field.getType();

        // Only exact primitive types match here. A field typed Integer is not int.class, so it
        // falls through to copyObject and needs an action named in its annotation.
        if (fieldType == short.class) {
            copyShort(field, destObject, srcObject);
        } else if (fieldType == byte.class) {
            field.setByte(destObject, field.getByte(srcObject));
        } else if (fieldType == int.class) {
            copyInt(field, destObject, srcObject);
        } else if (fieldType == long.class) {
            copyLong(field, destObject, srcObject);
        } else if (fieldType == float.class) {
            copyFloat(field, destObject, srcObject);
        } else if (fieldType == double.class) {
            copyDouble(field, destObject, srcObject);
        } else if (fieldType == boolean.class) {
            copyBoolean(field, destObject, srcObject);
        } else if (fieldType == char.class) {
            copyChar(field, destObject, srcObject);
        } else if (fieldType == String.class) {
            copyString(field, destObject, srcObject);
        } else {
            copyObject(autoCopyAction, field, destObject, srcObject);
        }
    }

    private void copyShort(Field field, Object destObject, Object srcObject) throws IllegalAccessException {
        short value = field.getShort(srcObject);
        field.setShort(destObject, value);
    }

    private void copyInt(Field field, Object destObject, Object srcObject) throws IllegalAccessException {
        int value = field.getInt(srcObject);
        field.setInt(destObject, value);
    }

    private void copyLong(Field field, Object destObject, Object srcObject) throws IllegalAccessException {
        long value = field.getLong(srcObject);
        field.setLong(destObject, value);
    }

    private void copyFloat(Field field, Object destObject, Object srcObject) throws IllegalAccessException {
        float value = field.getFloat(srcObject);
        field.setFloat(destObject, value);
    }

    private void copyDouble(Field field, Object destObject, Object srcObject) throws IllegalAccessException {
        double value = field.getDouble(srcObject);
        field.setDouble(destObject, value);
    }

    private void copyBoolean(Field field, Object destObject, Object srcObject) throws IllegalAccessException {
        boolean value = field.getBoolean(srcObject);
        field.setBoolean(destObject, value);
    }

    private void copyChar(Field field, Object destObject, Object srcObject) throws IllegalAccessException {
        char value = field.getChar(srcObject);
        field.setChar(destObject, value);
    }

    /**
     * Stores the same String reference in the destination.
     */
    private void copyString(Field field, Object destObject, Object srcObject) throws IllegalAccessException {
        String value = (String) field.get(srcObject);
        field.set(destObject, value);
    }

    /**
     * Handles the case the inline comments leave out: a null source value makes the destination
     * field null. When the destination already holds an object, that object keeps its identity and
     * is updated in place. The action class comes from the annotation's value.
     */
    private void copyObject(AutoCopyAction autoCopyAction, Field field, Object destObject, Object srcObject)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException, InstantiationException {
        ICopyAction copyAction = getCopyAction(autoCopyAction.value());

        Object destFieldValue = field.get(destObject);
        Object srcFieldValue = field.get(srcObject);
        if (null != srcFieldValue) {
            if (null != destFieldValue) {
                //如果目标对象里的字段不为空，只需拷贝数值
                copyAction.copy(destFieldValue, srcFieldValue);
            } else {
                //如果目标对象里的字段为空，需要创建一个对应类型的对象
                field.set(destObject, copyAction.newInstance(srcFieldValue));
            }
        } else {
            field.set(destObject, null);
        }
    }

    /**
     * getConstructor finds only a public no-argument constructor. A class without one throws
     * NoSuchMethodException, and one that does not implement ICopyAction fails the cast with
     * ClassCastException; neither outcome is cached.
     */
    protected ICopyAction getCopyAction(Class<?> clazz)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        ICopyAction copyAction = actionCacheMap.get(clazz);
        if (null != copyAction) {
            return copyAction;
        }

        copyAction = (ICopyAction) clazz.getConstructor().newInstance();
        actionCacheMap.put(clazz, copyAction);
        return copyAction;
    }
}
