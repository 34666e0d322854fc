package com.sky.clientcommon;

import com.sky.clientcommon.log.LogUtils;

/**
 * The name many callers log through; the levels (debug/d, info/i, warn/w, error/e, verbose/v, log,
 * c, setDebuggable) are those of {@link LogUtils}, which does the work.
 */
public class Logger extends LogUtils {
}
