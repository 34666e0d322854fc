package com.alibaba.ailabs.iot.aisbase.callback;

// Stand-in for the BLE SDK (not served): receives data of type T.
public interface DataCallback<T> {
}
