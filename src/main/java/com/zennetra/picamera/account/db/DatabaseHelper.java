package com.zennetra.picamera.account.db;

import android.content.Context;

import com.zennetra.picamera.greendao.database.DaoMaster;

import org.greenrobot.greendao.database.Database;

/**
 * Opens the app's greenDAO database: the tables are made on first open, and created where missing
 * when the schema version rises, so rows already stored are kept.
 */
public class DatabaseHelper extends DaoMaster.OpenHelper {

    public DatabaseHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        DaoMaster.createAllTables(db, true);
    }
}
