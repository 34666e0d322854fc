/*
 * Callback contract through which an implementer receives a host mode as an int.
 */
package com.sky.clientcommon;

public interface IHostModeResult {
    void setHostMode(int mode);
}
