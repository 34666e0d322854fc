package com.alibaba.ailabs.iot.mesh;

// Stand-in for the BLE mesh SDK (not served): mesh settings.
public class MeshConfig {

    public static class OobSettings {
        /** True: read supported OOB types from the beacon's feature bits; false: match known feature values. */
        public static boolean useBitmask;
    }
}
