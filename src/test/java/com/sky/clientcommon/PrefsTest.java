package com.sky.clientcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrefsTest {

    @Test
    public void savedValuesAreReadBackThroughANewInstance() {
        Application app = RuntimeEnvironment.getApplication();
        Prefs prefs = new Prefs(app);
        prefs.save("count", 7);
        prefs.save("name", "front door");
        prefs.save("stamp", 1234567890123L);

        Prefs again = new Prefs(app);
        assertEquals(7, again.get("count", 0));
        assertEquals("front door", again.get("name", ""));
        assertEquals(1234567890123L, again.get("stamp", 0L));
        assertTrue(again.get("missing", true));
    }

    @Test(expected = ClassCastException.class)
    public void readingAKeyAsAnotherTypeThrows() {
        Prefs prefs = new Prefs(RuntimeEnvironment.getApplication());
        prefs.save("count", 7);
        prefs.get("count", 0L);
    }
}
