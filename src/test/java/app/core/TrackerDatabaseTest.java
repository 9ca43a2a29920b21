/*
 * Exercises the tracker database singleton under Robolectric. Location records are written,
 * drained in bounded batches and deleted. Chat messages are written, read back through a cursor
 * and pruned. Each test takes the instance from the application context before it runs and closes
 * it afterwards, so the next test opens its own.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.elralix.android.tracker.chat.ChatMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackerDatabaseTest {
    private TrackerDatabase db;

    @Before
    public void open() {
        db = TrackerDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        TrackerDatabase.closeInstance();
    }

    @Test
    public void recordsAreSentInBatchesOldestFirstAndGoneAfterDelete() {
        // Stored newest first, so insertion order differs from time order.
        for (int i = 60; i >= 1; i--) {
            // The loop runs i from 60 down to 1. The first inserted record therefore has the
            // latest time, 60000, and the last inserted has the earliest, 1000.
            db.insertRecord(new LocationPoint(50.0, 10.0, i, 0, 5, 2, i * 1000L, 0, 0, 0, null));
        }
        assertEquals(60, db.getRecordCount());

        List<Integer> batches = new ArrayList<>();
        long lastTime = 0;
        LocationPoint[] records;
        // Each pass asks for at most 25 records and checks their order, then deletes exactly those
        // ids so the next pass sees the rest. With 60 records the passes return 25, 25 and 10, and
        // a fourth pass returns 0 and ends the loop.
        while ((records = db.getRecentRecords(25)).length > 0) {
            batches.add(records.length);
            int[] ids = new int[records.length];
            for (int i = 0; i < records.length; i++) {
                // lastTime carries across batches, so this also proves each batch starts after the
                // previous one ended, not only that one batch is sorted.
                assertTrue(records[i].getTime() > lastTime);
                lastTime = records[i].getTime();
                ids[i] = records[i].getId();
            }
            db.deleteRecords(ids);
        }
        assertEquals(java.util.Arrays.asList(25, 25, 10), batches);
        assertEquals(60000L, lastTime);
        assertEquals(0, db.getRecordCount());
        // Once every record is deleted, the last-record lookup gives null rather than throwing.
        assertEquals(null, db.getLastRecord());
    }

    @Test
    public void chatMessagesReadBackInOrderWithDirection() {
        // Only the incoming message carries a server id, 7; the outgoing ones pass null, so the
        // repeated insert below is the only duplicate.
        db.insertMessage(new ChatMessage(7, 1000L, "from server", ChatMessage.Direction.INCOMING));
        db.insertMessage(new ChatMessage(null, 2000L, "reply one", ChatMessage.Direction.OUTGOING));
        db.insertMessage(new ChatMessage(null, 3000L, "reply two", ChatMessage.Direction.OUTGOING));
        // The same server message received again is stored once.
        db.insertMessage(new ChatMessage(7, 1000L, "from server", ChatMessage.Direction.INCOMING));

        Cursor cursor = db.queryMessages(100);
        // Four inserts give three rows, because the repeated server message was not added again.
        assertEquals(3, cursor.getCount());
        String[] texts = {"from server", "reply one", "reply two"};
        ChatMessage.Direction[] directions = {ChatMessage.Direction.INCOMING,
                ChatMessage.Direction.OUTGOING, ChatMessage.Direction.OUTGOING};
        for (int i = 0; cursor.moveToNext(); i++) {
            // Column 3 holds the text and column 4 the ordinal of the direction, turned back into
            // the enum through values().
            assertEquals(texts[i], cursor.getString(3));
            assertEquals(directions[i], ChatMessage.Direction.values()[cursor.getInt(4)]);
        }
        cursor.close();

        // deleteOldMessages(0) is expected to remove every stored message, as the empty cursor
        // after it shows.
        db.deleteOldMessages(0);
        cursor = db.queryMessages(100);
        assertEquals(0, cursor.getCount());
        cursor.close();
    }
}
