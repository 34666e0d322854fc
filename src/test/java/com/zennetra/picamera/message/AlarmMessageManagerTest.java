/*
 * Checks the alarm message store behind the message tab: rows are written straight through the
 * database DAO, then read back through AlarmMessageManager by type, device, time window, page and
 * time ranges, counted as unread, and pruned to a device list. The manager singleton is reset
 * before each test so it uses the current App's database.
 */
package com.zennetra.picamera.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.core.util.Pair;

import com.zennetra.picamera.App;
import com.zennetra.picamera.database.TbAlarmMessage;
import com.zennetra.picamera.greendao.database.TbAlarmMessageDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The stored alarm messages behind the message tab, in the app's own database. */
@RunWith(RobolectricTestRunner.class)
public class AlarmMessageManagerTest {

    private static final int MOTION = 1;
    private static final int HUMAN = 2;

    /**
     * Packs the ids into one decimal number in list order, so the order is checked too: ids 3, 2,
     * 1 give 321. This works only for single-digit ids; an empty list gives 0.
     */
    private static long ids(List<TbAlarmMessage> list) {
        long digits = 0;
        for (TbAlarmMessage m : list) {
            digits = digits * 10 + m.getId();
        }
        return digits;
    }

    @Before
    public void forgetEarlierApp() throws Exception {
        // the manager keeps the database of the first App it saw; each test has a new App
        Field instance = AlarmMessageManager.class.getDeclaredField("sInstance");
        // Clearing the static field lets getInstance build a new manager on this test's App
        // database.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void messagesAreFilteredCountedAndPrunedByDevice() {
        assertNotNull(App.getInstance().getDbSession());
        TbAlarmMessageDao dao = App.getInstance().getDbSession().getTbAlarmMessageDao();
        dao.insert(new TbAlarmMessage(1L, "camA", "e1", 1000, MOTION, AlarmMessageManager.UNREAD, "u", "t", "b"));
        dao.insert(new TbAlarmMessage(2L, "camA", "e2", 2000, HUMAN, AlarmMessageManager.READ, "u", "t", "b"));
        dao.insert(new TbAlarmMessage(3L, "camB", "e3", 3000, MOTION, AlarmMessageManager.UNREAD, "u", "t", "b"));
        dao.insert(new TbAlarmMessage(4L, "camC", "e4", 4000, HUMAN, AlarmMessageManager.UNREAD, "u", "t", "b"));

        AlarmMessageManager manager = AlarmMessageManager.getInstance();
        // Rows 1, 3 and 4 are unread.
        assertEquals(3, manager.getUnreadCount());

        // newest first, both time bounds included
        assertEquals(321, ids(manager.loadAlarmMessage(null, null, 1000, 3000)));
        // Only rows 3 and 1 are motion messages.
        assertEquals(31, ids(manager.loadAlarmMessage(Arrays.asList(MOTION), null, 0, 5000)));
        // Only camB and camC messages, giving rows 4 and 3.
        assertEquals(43, ids(manager.loadAlarmMessage(null, Arrays.asList("camB", "camC"), 0, 5000)));
        // a page of one, after the newest
        assertEquals(3, ids(manager.loadAlarmMessage(null, null, 0, 5000, 1, 1)));

        List<Pair<Long, Long>> ranges = new ArrayList<>();
        ranges.add(new Pair<>(900L, 1100L));
        ranges.add(new Pair<>(3900L, 4100L));
        ranges.add(null);
        // The windows around times 1000 and 4000 pick rows 1 and 4, newest first. The null entry
        // does not end the query, and an empty type list filters out neither type.
        assertEquals(41, ids(manager.loadAlarmMessage(new ArrayList<Integer>(), null, ranges)));

        // messages of devices no longer in the account go
        manager.deleteMessageOfNotExist(Arrays.asList("camA", "camC"));
        // Only camB's row 3 goes; row 2 stays, though it is read.
        assertEquals(421, ids(manager.loadAlarmMessage(null, null, 0, 5000)));
        // Rows 1 and 4 are the unread rows left.
        assertEquals(2, manager.getUnreadCount());
    }
}
