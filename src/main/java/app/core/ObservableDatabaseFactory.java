package app.core;

import android.database.sqlite.SQLiteOpenHelper;

import com.squareup.sqlbrite.SqlBrite;

import rx.Scheduler;

/**
 * Makes ObservableDatabases whose queries are written to the given logger. Hands on to SQLBrite.
 */
public class ObservableDatabaseFactory {
    private final SqlBrite sqlBrite;

    private ObservableDatabaseFactory(SqlBrite sqlBrite) {
        this.sqlBrite = sqlBrite;
    }

    public static ObservableDatabaseFactory create(final QueryLogger logger) {
        return new ObservableDatabaseFactory(SqlBrite.create(new SqlBrite.Logger() {
            @Override
            public void log(String message) {
                logger.log(message);
            }
        }));
    }

    /**
     * Live queries of the returned database run their query on the given scheduler.
     */
    public ObservableDatabase wrap(SQLiteOpenHelper helper, Scheduler scheduler) {
        return new ObservableDatabase(sqlBrite.wrapDatabaseHelper(helper, scheduler));
    }

    public interface QueryLogger {
        void log(String message);
    }
}
