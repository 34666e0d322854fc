/*
 * Pins the hex MD5 of a non-ASCII password's UTF-8 bytes, and shows that null hashes like empty
 * input, the MD5 of no bytes.
 */
package com.zennetra.picamera.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** How account passwords are hashed before they are sent. */
public class PasswordCryptoTest {

    @Test
    public void passwordsLeaveAsTheMd5OfTheirUtf8Text() {
        assertEquals("6c2e934eae5704ddafd1e2b9e78ac60c",
                PasswordCrypto.encode(PasswordCrypto.digest("p\u00e4ssw\u00f6rd1")));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e",
                PasswordCrypto.encode(PasswordCrypto.digest(null)));
    }
}
