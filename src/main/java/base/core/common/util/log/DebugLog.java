package base.core.common.util.log;

import com.sky.clientcommon.log.LogUtils;

/**
 * The debug log the BLE/OTA code writes to (imported under several package names); the levels are
 * those of {@link LogUtils}, which does the work.
 */
public class DebugLog extends LogUtils {
}
