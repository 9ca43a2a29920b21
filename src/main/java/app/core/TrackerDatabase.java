/*
 * Stores location points waiting for upload in the tracks table and chat messages in the messages
 * table of one SQLite database. getInstance hands out one shared instance, and its constructor
 * opens the database writable with write-ahead logging. Opening it also creates the schema or
 * upgrades it to version 5. Location records are read as the oldest batch by time and deleted by
 * id once sent. Messages are queried as the newest window in insert order and trimmed to the
 * newest ones by time.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.elralix.android.tracker.chat.ChatMessage;

// sqliteopenhelper implementation
public class TrackerDatabase extends SQLiteOpenHelper {

    /**
     * The shared instance; null before the first getInstance call and after closeInstance.
     */
    private static TrackerDatabase instance;

    /**
     * The order here is binding: readRecord reads columns by index 0 to 11 in exactly this order.
     */
    private static final String[] TRACK_COLUMNS = new String[]{
            TrackColumns.ID, TrackColumns.LATITUDE, TrackColumns.LONGITUDE,
            TrackColumns.SPEED, TrackColumns.HEADING, TrackColumns.SATELLITES,
            TrackColumns.EVENT_ID, TrackColumns.TIME, TrackColumns.INPUT_STATUS,
            TrackColumns.LOCATION_SOURCE, TrackColumns.LOCATION_RADIUS,
            TrackColumns.EXT_DATA
    };

    private static final String[] MESSAGE_COLUMNS = new String[]{
            MessageColumns.ID,
            MessageColumns.SERVER_ID,
            MessageColumns.TIME,
            MessageColumns.MESSAGE,
            MessageColumns.TYPE
    };

    private static final String[] NO_ARGS = new String[0];

    private SQLiteDatabase db;

    public TrackerDatabase(Context context) {
        // getWritableDatabase runs onCreate or onUpgrade as needed against version 5. Any schema
        // change needs a higher number here, the new column in onCreate and a matching step in
        // onUpgrade.
        super(context, "tracker.db", null, 5);
        db = getWritableDatabase();
        // Write-ahead logging lets reads run alongside writes on the same database.
        db.enableWriteAheadLogging();
    }

    /**
     * Lazily creates the shared instance under the class lock, so concurrent first calls still
     * open the database only once.
     */
    public static synchronized TrackerDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new TrackerDatabase(context);
        }
        return instance;
    }

    public static synchronized void closeInstance() {
        if (instance != null) {
            instance.close();
        }
        // The next getInstance call opens a fresh instance.
        instance = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Fresh installs get every version-5 column here and never run onUpgrade. Column order in
        // the table differs from TRACK_COLUMNS, which is harmless because queries select by name.
        db.execSQL("CREATE TABLE \"tracks\" (" +
                "\"_id\"  INTEGER NOT NULL, " +
                "\"lat\"  REAL NOT NULL, " +
                "\"lon\"  REAL NOT NULL, " +
                "\"satellites\"  INTEGER NOT NULL, " +
                "\"speed\"  INTEGER NOT NULL, " +
                "\"heading\"  INTEGER NOT NULL, " +
                "\"event_id\"  INTEGER NOT NULL, " +
                "\"get_time\"  INTEGER, " +
                "\"input_status\"  INTEGER NOT NULL DEFAULT 0, " +
                "\"location_source\"  INTEGER NOT NULL DEFAULT 0, " +
                "\"location_radius\"  INTEGER NOT NULL DEFAULT 0, " +
                "\"ext_data\" TEXT DEFAULT NULL, " +
                "PRIMARY KEY (\"_id\") " +
                ");");
        createMessagesTable(db);
    }

    private void createMessagesTable(SQLiteDatabase db) {
        // UNIQUE on server_id with ON CONFLICT IGNORE silently drops a message whose server_id is
        // already stored. SQLite treats NULLs as distinct, so messages without a server id never
        // conflict.
        db.execSQL("CREATE TABLE \"messages\" (" +
                "\"_id\"  INTEGER NOT NULL, " +
                "\"server_id\"  INTEGER, " +
                "\"get_time\"  INTEGER, " +
                "\"message\"  TEXT, " +
                "\"type\"  INTEGER NOT NULL DEFAULT 0, " +
                "PRIMARY KEY (\"_id\"), " +
                "UNIQUE (\"server_id\") ON CONFLICT IGNORE " +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps are separate ifs rather than else-ifs, so each missing step runs in order. For
        // example, an old version of 3 runs only the version-4 and version-5 steps, while version
        // 1 runs all four.
        if (oldVersion < 2) {
            // upgrade from version 1 to version 2:
            // add column input_status
            db.execSQL("ALTER TABLE \"tracks\" ADD COLUMN \"input_status\" INTEGER NOT NULL DEFAULT 0;");
        }
        if (oldVersion < 3) {
            // add messages table
            createMessagesTable(db);
        }
        if (oldVersion < 4) {
            // add location_source & location_radius columns
            db.execSQL("ALTER TABLE \"tracks\" ADD COLUMN \"location_source\" INTEGER NOT NULL DEFAULT 0;");
            db.execSQL("ALTER TABLE \"tracks\" ADD COLUMN \"location_radius\" INTEGER NOT NULL DEFAULT 0;");
        }
        if (oldVersion < 5) {
            // add ext_data column
            db.execSQL("ALTER TABLE \"tracks\" ADD COLUMN \"ext_data\" TEXT DEFAULT NULL;");
        }
    }

    public LocationPoint getLastRecord() {
        // Picks the newest row by get_time, limited to one row. Returns null for an empty table,
        // and the finally block closes the cursor on every path.
        Cursor cursor = db.query("tracks",
                TRACK_COLUMNS,
                null, NO_ARGS, null, null,
                TrackColumns.TIME + " desc", "1");
        try {
            if (cursor.moveToNext()) {
                return readRecord(cursor);
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    public int getRecordCount() {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM tracks", NO_ARGS);
        try {
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            } else {
                return 0;
            }
        } finally {
            cursor.close();
        }
    }

    // synchronously removes records from db
    public void deleteRecords(int... ids) {
        // Builds ",3,7,9" and drops the leading comma to get "_id in (3,7,9)". At least one id is
        // required: with none the string is empty and substring(1) throws.
        StringBuilder where = new StringBuilder();
        for (int recordId : ids) {
            where.append(",").append(recordId);
        }
        db.delete("tracks", TrackColumns.ID + " in (" + where.toString().substring(1) + ")", NO_ARGS);
    }

    // insert location record into db
    public synchronized void insertRecord(LocationPoint point) {
        // _id is not set, so SQLite assigns it, since a single INTEGER primary key is the rowid;
        // newer rows get larger ids.
        ContentValues values = new ContentValues();
        values.put(TrackColumns.LATITUDE, point.getLatitude());
        values.put(TrackColumns.LONGITUDE, point.getLongitude());
        values.put(TrackColumns.SPEED, point.getSpeed());
        values.put(TrackColumns.HEADING, point.getHeading());
        values.put(TrackColumns.SATELLITES, point.getSatellites());
        values.put(TrackColumns.EVENT_ID, point.getEventId());
        values.put(TrackColumns.TIME, point.getTime());
        values.put(TrackColumns.INPUT_STATUS, point.getInputStatus());
        values.put(TrackColumns.LOCATION_SOURCE, point.getLocationSource());
        values.put(TrackColumns.LOCATION_RADIUS, point.getLocationRadius());
        values.put(TrackColumns.EXT_DATA, point.getExtData());
        db.insert("tracks", "", values);
    }

    public synchronized void insertMessage(ChatMessage message) {
        ContentValues values = new ContentValues();
        Integer serverId = message.getServerId();
        // When there is no server id, the column is left NULL, so the unique constraint never
        // drops such messages.
        if (serverId != null) values.put(MessageColumns.SERVER_ID, serverId);
        values.put(MessageColumns.TIME, message.getTime());
        values.put(MessageColumns.MESSAGE, message.getText());
        // The type is stored as its enum ordinal, so reordering that enum changes what stored rows
        // mean.
        values.put(MessageColumns.TYPE, message.getType().ordinal());
        db.insert("messages", "", values);
    }

    public Cursor queryMessages(int limit) {
        try {
            // The subquery picks the newest limit ids, and the outer query returns them oldest
            // first. For example, with ids 1 to 10 and a limit of 3, the result is 8, 9, 10. The
            // caller owns the cursor and must close it; null means the query failed.
            return db.query("messages", MESSAGE_COLUMNS,
                    MessageColumns.ID + " in (SELECT " + MessageColumns.ID + " " +
                            " FROM messages ORDER BY " + MessageColumns.ID + " DESC LIMIT " + limit + " )", NO_ARGS,
                    null, null,
                    MessageColumns.ID + " asc", "" + limit);
        } catch (SQLiteException e) {
            Logger.errorTrace(e);
            return null;
        }
    }

    public LocationPoint[] getRecentRecords(int limit) {
        // Returns up to limit rows, oldest by get_time first, as an array sized from the cursor
        // count. An empty table gives an empty array, which sendRecords treats as the end of the
        // backlog.
        Cursor cursor = db.query("tracks",
                TRACK_COLUMNS,
                null, NO_ARGS, null, null,
                TrackColumns.TIME + " asc", "" + limit);
        LocationPoint[] result = new LocationPoint[cursor.getCount()];
        int i = 0;
        while (cursor.moveToNext()) {
            LocationPoint record = readRecord(cursor);
            result[i++] = record;
        }
        cursor.close();
        return result;
    }

    private static LocationPoint readRecord(Cursor cursor) {
        // return single location record
        return new LocationPoint(cursor.getInt(0), cursor.getDouble(1), cursor.getDouble(2), cursor.getInt(3),
                cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getLong(7),
                cursor.getInt(8), cursor.getInt(9), cursor.getInt(10), cursor.getString(11));
    }

    public void deleteOldMessages(int limit) {
        // Delete everything except the newest limit items
        db.delete("messages", MessageColumns.ID + " not in ( "+
                "select " + MessageColumns.ID + " " +
                "from `messages` " +
                "order by `" + MessageColumns.TIME + "` desc " +
                "limit " + limit +" " +
                ")", NO_ARGS);
    }

    // Columns descriptor for table "tracks"
    private static class TrackColumns {
        /**
         * These names must match the CREATE TABLE and ALTER TABLE statements above.
         */
        public static final String ID = "_id";
        public static final String LATITUDE = "lat";
        public static final String LONGITUDE = "lon";
        public static final String SPEED = "speed";
        public static final String HEADING = "heading";
        public static final String SATELLITES = "satellites";
        public static final String EVENT_ID = "event_id";
        /**
         * Both tables name their time column get_time.
         */
        public static final String TIME = "get_time";
        public static final String INPUT_STATUS = "input_status";
        public static final String LOCATION_SOURCE = "location_source";
        public static final String LOCATION_RADIUS = "location_radius";
        public static final String EXT_DATA = "ext_data";
    }

    // Columns descriptor for table "messages"
    private static class MessageColumns {
        public static final String ID = "_id";
        public static final String SERVER_ID = "server_id";
        public static final String TIME = "get_time";
        public static final String MESSAGE = "message";
        public static final String TYPE = "type";
    }
}
