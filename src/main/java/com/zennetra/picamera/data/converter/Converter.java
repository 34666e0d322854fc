package com.zennetra.picamera.data.converter;

import androidx.annotation.NonNull;

/**
 * 值转换接口
 */
public interface Converter {
    /**
     * 将值转换
     * @param value 原始值
     */
    Object convert(@NonNull Object value);

    /**
     * 将值赋值到目标对象中去
     * @param des 需要被赋值的对象
     * @param value 要赋的值
     */
    void assign(@NonNull Object des, @NonNull Object value);
}
