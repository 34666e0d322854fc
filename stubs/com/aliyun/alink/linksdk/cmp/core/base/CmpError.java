package com.aliyun.alink.linksdk.cmp.core.base;

// Stand-in for the IoT link SDK (not served): an error of the connection layer (the stand-ins never produce one).
public class CmpError {
}
