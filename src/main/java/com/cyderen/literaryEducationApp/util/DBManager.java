package com.cyderen.literaryEducationApp.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies the city database bundled in assets (china_city_db.db) into the app's databases
 * directory, so that it can be opened from DB_PATH.
 */
public class DBManager {

    private static final String DB_NAME = "china_city_db.db";
    /**
     * Directory of the app's databases, set by the constructor.
     */
    public static String DB_PATH;

    private Context context;
    private SQLiteDatabase database;

    public DBManager(Context context) {
        this.context = context;
        DB_PATH = context.getDatabasePath(DB_NAME).getParent();
    }

    /**
     * Copies the bundled database to DB_PATH when it is not there yet, then opens it.
     */
    public void openDateBase() {
        File dbFile = new File(DB_PATH, DB_NAME);
        try {
            if (!dbFile.exists() || dbFile.length() == 0) {
                copyDataBase(dbFile);
            }
            database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void closeDatabase() {
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = null;
    }

    private void copyDataBase(File dbFile) throws IOException {
        File dir = dbFile.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        File tmp = new File(dir, DB_NAME + ".tmp");
        InputStream is = context.getAssets().open(DB_NAME);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.flush();
        } finally {
            if (fos != null) {
                fos.close();
            }
            is.close();
        }
        if (!tmp.renameTo(dbFile)) {
            tmp.delete();
            throw new IOException("cannot move " + tmp + " to " + dbFile);
        }
    }
}
