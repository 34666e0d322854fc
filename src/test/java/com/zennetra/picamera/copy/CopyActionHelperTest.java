/*
 * Checks that CopyActionHelper, built for a class, copies each field marked @AutoCopyAction from a
 * source object into a destination, including fields declared on a superclass. Plain fields are
 * expected to be copied by value. Fields that name IntArrayCopier go through that copier. The
 * tests expect it to give the destination its own holder and array, to refill a holder the
 * destination already has, and to null the destination's field when the source's holder is null.
 * Unmarked fields keep their value, and a null source leaves the destination unchanged.
 */
package com.zennetra.picamera.copy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zennetra.picamera.annotation.AutoCopyAction;
import com.zennetra.picamera.settingmodel.GenericValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Copying a device's property values into another holder, field by annotated field. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CopyActionHelperTest {

    /**
     * Two marked fields sit on the superclass so the first test can show that a helper built for
     * Values also reaches fields it inherits.
     */
    public static class BaseValues {
        @AutoCopyAction
        int brightness;
        @AutoCopyAction
        String name;
    }

    public static class Values extends BaseValues {
        @AutoCopyAction
        boolean enabled;
        @AutoCopyAction
        double ratio;
        /**
         * These two fields name IntArrayCopier instead of the default, so they are not copied by
         * assigning the reference; the tests check for a distinct holder and array.
         */
        @AutoCopyAction(IntArrayCopier.class)
        GenericValue<int[]> plan;
        @AutoCopyAction(IntArrayCopier.class)
        GenericValue<int[]> mask;
        /**
         * This field has no annotation: the first test sets it to 9 in the source and expects the
         * destination to keep its default 0.
         */
        long notMarked;
    }

    /**
     * Builds a holder with a time and an int array; the varargs parameter gives each call a new
     * array.
     */
    private static GenericValue<int[]> value(long time, int... data) {
        GenericValue<int[]> v = new GenericValue<>();
        v.setTime(time);
        v.setValue(data);
        return v;
    }

    @Test
    public void markedFieldsAreCopiedUpTheClassChain() {
        Values src = new Values();
        src.brightness = 40;
        src.name = "porch";
        src.enabled = true;
        src.ratio = 1.5;
        src.notMarked = 9;
        src.plan = value(100L, 1, 2, 3);

        Values dest = new Values();
        // The helper is built for the subclass, so the brightness and name checks below pass only
        // if it also walks up to the BaseValues fields.
        new CopyActionHelper(Values.class).copyFields(dest, src);

        assertEquals(40, dest.brightness);
        assertEquals("porch", dest.name);
        assertTrue(dest.enabled);
        assertEquals(1.5, dest.ratio, 0);
        assertEquals(0, dest.notMarked);
        // a new holder with its own array
        assertNotSame(src.plan, dest.plan);
        assertNotSame(src.plan.getValue(), dest.plan.getValue());
        assertArrayEquals(new int[]{1, 2, 3}, dest.plan.getValue());
        assertEquals(100L, dest.plan.getTime());
    }

    @Test
    public void existingHoldersAreUpdatedInPlaceAndNullSourcesClearThem() {
        Values src = new Values();
        src.plan = value(200L, 7);
        Values dest = new Values();
        // The destination's holder is kept in a local so assertSame can prove it was reused, with
        // its value going from {0, 0} to {7} and its time from 1 to 200.
        GenericValue<int[]> held = value(1L, 0, 0);
        dest.plan = held;
        // The mask field is set in the destination but left null in the source, so the copy has to
        // clear it.
        dest.mask = value(1L, 5);

        new CopyActionHelper(Values.class).copyFields(dest, src);

        assertSame(held, dest.plan);
        assertArrayEquals(new int[]{7}, held.getValue());
        assertEquals(200L, held.getTime());
        assertNull(dest.mask);
    }

    @Test
    public void nullArgumentsLeaveTheDestinationAlone() {
        Values dest = new Values();
        dest.brightness = 3;
        // With a null source, copyFields has to return without touching the destination, so
        // brightness stays 3.
        new CopyActionHelper(Values.class).copyFields(dest, null);
        assertEquals(3, dest.brightness);
    }
}
