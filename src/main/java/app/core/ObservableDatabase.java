package app.core;

import android.content.ContentValues;
import android.database.Cursor;

import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.QueryObservable;

import java.util.List;

import rx.functions.Func1;

/**
 * A database whose writes re-run the live queries of the tables they touch (after the
 * transaction, if one is open). Hands on to SQLBrite's BriteDatabase.
 */
public class ObservableDatabase {
    private final BriteDatabase database;

    ObservableDatabase(BriteDatabase database) {
        this.database = database;
    }

    /**
     * Must be ended on the same thread; the writes inside commit only if markSuccessful ran.
     */
    public Transaction newTransaction() {
        return new Transaction(database.newTransaction());
    }

    public Query createQuery(String table, String sql, String[] args) {
        return new Query(database.createQuery(table, sql, args));
    }

    /**
     * A one-time query; the caller closes the cursor.
     */
    public Cursor query(String sql, String[] args) {
        return database.query(sql, args);
    }

    public long insert(String table, ContentValues values) {
        return database.insert(table, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String... whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    public static class Transaction {
        private final BriteDatabase.Transaction transaction;

        Transaction(BriteDatabase.Transaction transaction) {
            this.transaction = transaction;
        }

        public void markSuccessful() {
            transaction.markSuccessful();
        }

        public void end() {
            transaction.end();
        }
    }

    /**
     * A live query: each result is read from a fresh cursor, once at subscription and again
     * after every write to its table.
     */
    public static class Query {
        private final QueryObservable query;

        Query(QueryObservable query) {
            this.query = query;
        }

        public <T> ResultStream<List<T>> mapToList(Transform<Cursor, T> mapper) {
            return new ResultStream<>(query.mapToList(toFunc(mapper)));
        }

        /**
         * With no row, the default value is emitted.
         */
        public <T> ResultStream<T> mapToOneOrDefault(Transform<Cursor, T> mapper, T defaultValue) {
            return new ResultStream<>(query.mapToOneOrDefault(toFunc(mapper), defaultValue));
        }

        private static <T> Func1<Cursor, T> toFunc(final Transform<Cursor, T> mapper) {
            return new Func1<Cursor, T>() {
                @Override
                public T call(Cursor cursor) {
                    return mapper.apply(cursor);
                }
            };
        }
    }
}
