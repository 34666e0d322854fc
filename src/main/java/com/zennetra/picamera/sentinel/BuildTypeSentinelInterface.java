package com.zennetra.picamera.sentinel;

/**
 * 构建类型哨兵接口，不同构构建类型的配置可能不同，如debug和release版本
 */
public interface BuildTypeSentinelInterface extends SentinelInterface {

}
