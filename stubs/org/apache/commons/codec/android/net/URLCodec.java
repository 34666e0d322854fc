package org.apache.commons.codec.android.net;

// Stand-in for the commons-codec repackage (not served): hands on to the served commons-codec.

import org.apache.commons.codec.android.DecoderException;

public class URLCodec {
    private final org.apache.commons.codec.net.URLCodec codec = new org.apache.commons.codec.net.URLCodec();

    public String decode(String text) throws DecoderException {
        try {
            return codec.decode(text);
        } catch (org.apache.commons.codec.DecoderException e) {
            throw new DecoderException(e.getMessage(), e);
        }
    }
}
