package com.bun.miitmdid.pojo;

// Stand-in for the MSA OAID SDK (not served): a stored set of advertising ids.

import com.bun.miitmdid.interfaces.IdSupplier;

public class IdSupplierImpl implements IdSupplier {
    private final String oaid;
    private final String vaid;
    private final String aaid;
    private final boolean supported;
    private final boolean limited;

    public IdSupplierImpl(String oaid, String vaid, String aaid, boolean supported, boolean limited) {
        this.oaid = oaid;
        this.vaid = vaid;
        this.aaid = aaid;
        this.supported = supported;
        this.limited = limited;
    }

    @Override
    public boolean isSupported() {
        return supported;
    }

    @Override
    public boolean isLimited() {
        return limited;
    }

    @Override
    public String getOAID() {
        return oaid;
    }

    @Override
    public String getVAID() {
        return vaid;
    }

    @Override
    public String getAAID() {
        return aaid;
    }
}
