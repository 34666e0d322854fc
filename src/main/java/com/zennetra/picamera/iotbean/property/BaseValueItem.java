package com.zennetra.picamera.iotbean.property;

import com.zennetra.picamera.annotation.TargetJsonORM;
import com.zennetra.picamera.settingmodel.TimedValue;

/**
 * The older property classes' name for a timed property value: the time the value was reported,
 * kept by TimedValue.
 */
@TargetJsonORM
public class BaseValueItem extends TimedValue {
}
