/*
 * Declares boolean queries on the state of a TF storage card, which an implementing class answers,
 * including whether an error is an expected one.
 */
package com.zennetra.picamera.iotdevice.proxy;

/**
 * TF卡存储状态
 */
public interface TFCardStorageStatusInterface {
    boolean isNormalState();

    boolean isFormating();

    boolean isUnformat();

    boolean isNoFreeRoom();

    boolean isNotInitialize();

    boolean isPlugin();

    /**
     * 预期异常
     *
     * @return true 表示预期异常  false 表示非预期异常
     */
    boolean isExpectedError();

}
