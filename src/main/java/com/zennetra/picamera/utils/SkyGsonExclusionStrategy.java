/*
 * Gson exclusion strategy that drops every field annotated @IgnoreJsonORM and skips any class
 * unless it is primitive, an array, in a java. package, or annotated @TargetJsonORM. Gson calls
 * shouldSkipField and shouldSkipClass while building and using its adapters. logPrefix only labels
 * the warnings, so several Gson instances can be told apart in the log.
 */
package com.zennetra.picamera.utils;

import android.util.Log;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.zennetra.picamera.annotation.IgnoreJsonORM;
import com.zennetra.picamera.annotation.TargetJsonORM;

/*
 * ORM 策略
 *
 */

public class SkyGsonExclusionStrategy implements ExclusionStrategy {

    private static final String TAG = "GsonExclusionStrategy";
    private String logPrefix = "";

    public SkyGsonExclusionStrategy(){
    }

    public SkyGsonExclusionStrategy(String logPrefix) {
        this.logPrefix = logPrefix;
    }

    // 针对属性策略
    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        //过滤字段的关键字
        IgnoreJsonORM annotation = f.getAnnotation(IgnoreJsonORM.class);
        // A field marked IgnoreJsonORM is skipped whatever class it belongs to.
        if (annotation != null) {
            return true;
        }

        return false;
    }

    // 针对类不解析
    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        // 基本数据类型，直接返回false，解析
        if (clazz.isPrimitive()) return false;

        // 数组，返回false，解析
        if (clazz.isArray()) return false;

        // java. 包开头的，直接返回false，解析
        if (clazz.getName().startsWith("java.")) return false;

        // 没有@TargetJsonORM注解的类，返回true，不解析
        TargetJsonORM annotation = clazz.getAnnotation(TargetJsonORM.class);
        // For example, a field whose type is an app class without TargetJsonORM is left out
        // entirely, so it stays unset after parsing.
        boolean flag = (annotation == null);   // 没有注解就不解析，如果解析的类很多，则麻烦

        if (flag) {
            // Classes marked IgnoreJsonORM are skipped on purpose, so no warning is logged for
            // them.
            if (clazz.getAnnotation(IgnoreJsonORM.class) == null) {
                Log.w(TAG,logPrefix+" parse ExclusionStrategy::shouldSkipClass "+flag+". class: "+clazz.getName());
            }
        }
        return flag;
    }
}
