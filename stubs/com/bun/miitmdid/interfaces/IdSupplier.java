package com.bun.miitmdid.interfaces;

// Stand-in for the MSA OAID SDK (not served): the advertising ids of the device.
public interface IdSupplier {
    boolean isSupported();

    boolean isLimited();

    String getOAID();

    String getVAID();

    String getAAID();
}
