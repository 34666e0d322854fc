package com.aliyun.iot.aep.sdk.framework;

// Stand-in for the IoT platform SDK (not served): the SDK's Application base class.

import android.app.Application;

public class AApplication extends Application {
}
