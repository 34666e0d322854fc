/*
 * Checks PasswordChecker on sample inputs: strength as the count of character kinds present,
 * validity, and the stricter strong rule.
 */
package com.zennetra.picamera.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The password rules of the login, account and device password screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PasswordCheckerTest {

    private final PasswordChecker checker = new PasswordChecker();

    @Test
    public void strengthCountsKindsOfCharacter() {
        assertEquals(0, checker.getStrength(""));
        assertEquals(1, checker.getStrength("abcdefgh"));
        assertEquals(2, checker.getStrength("abc123"));
        // "aB3#" has a lower, an upper, a digit and a symbol, so it counts 4. "ü1" counts 2, so ü
        // counts as a kind of its own.
        assertEquals(4, checker.getStrength("aB3#"));
        assertEquals(2, checker.getStrength("ü1"));
    }

    @Test
    public void validNeedsTwoKindsAndNoWhiteSpace() {
        assertTrue(checker.isValid("abc123"));
        // Eight digits are one kind, so they are invalid however long. "abc 123" has two kinds but
        // fails on the space.
        assertFalse(checker.isValid("12345678"));
        assertFalse(checker.isValid("abc 123"));
        assertFalse(checker.isValid(null));
    }

    @Test
    public void strongNeedsEightCharactersOfThreeKinds() {
        assertTrue(checker.isStrongPassword("Abcdef12"));
        // "Abcde12" has three kinds but only seven characters. "abcdef1234" is long enough but has
        // only two kinds.
        assertFalse(checker.isStrongPassword("Abcde12"));
        assertFalse(checker.isStrongPassword("abcdef1234"));
        assertFalse(checker.isStrongPassword(null));
    }
}
