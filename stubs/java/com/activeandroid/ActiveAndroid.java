package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the ActiveAndroid ORM (not served by a registry): one SQLite database, "Application.db", whose
 * tables are made from the {@code @Table}/{@code @Column} annotations of the Model classes when first used.
 */
public final class ActiveAndroid {
    private static SQLiteOpenHelper helper;
    private static Context application;
    private static final Set<Class<?>> created = new HashSet<>();

    private ActiveAndroid() {
    }

    /** Opens the database of the given application; a new application (a new process) opens its own. */
    public static synchronized void initialize(Context context) {
        if (application != context.getApplicationContext()) {
            application = context.getApplicationContext();
            created.clear();
            helper = new SQLiteOpenHelper(application, "Application.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    /** The database with the table of the given Model class made. */
    public static synchronized SQLiteDatabase getDatabase(Class<? extends Model> type) {
        SQLiteDatabase db = getDatabase();
        if (created.add(type)) {
            db.execSQL(Model.createTableSql(type));
        }
        return db;
    }

    private static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize was not called");
        }
        return helper.getWritableDatabase();
    }
}
