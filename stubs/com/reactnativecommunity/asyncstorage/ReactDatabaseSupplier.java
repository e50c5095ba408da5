/*
 * Stand-in for async-storage's ReactDatabaseSupplier (npm source only): the bundle's key-value
 * store, database RKStorage with the table catalystLocalStorage.
 */
package com.reactnativecommunity.asyncstorage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A new supplier is made whenever the application context differs, and onUpgrade does nothing;
 * async-storage drops and recreates the table on an upgrade.
 */
public class ReactDatabaseSupplier extends SQLiteOpenHelper {
    private static ReactDatabaseSupplier instance;
    private final Context context;

    private ReactDatabaseSupplier(Context context) {
        super(context, "RKStorage", null, 1);
        this.context = context;
    }

    public static synchronized ReactDatabaseSupplier getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new ReactDatabaseSupplier(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE catalystLocalStorage (key TEXT PRIMARY KEY, value TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized SQLiteDatabase get() {
        return getWritableDatabase();
    }
}
