package com.zennetra.picamera.iotbean.action;

/**
 * 类切换时拷贝数据接口
 */
public interface ICopyAction {
    /**
     * 拷贝数据
     */
    void copy(Object origin, Object target);
    /**
     * 生成一个新的实例
     * @param origin 用于获取数据
     */
    Object newInstance(Object origin);
}
