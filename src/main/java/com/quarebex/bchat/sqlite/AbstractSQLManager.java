/*
 * Keeps one SQLiteOpenHelper and one writable SQLiteDatabase per manager object and opens them on
 * demand with the application context from App.getInstance(). The constructor opens the database
 * at once, and sqliteDB() repeats the same check on every access, so calls after destroy() build a
 * new helper and connection. destroy() closes the helper, clears both fields and only then calls
 * release(). The nested helper creates the four tables on first open and rebuilds them on upgrade.
 */
package com.quarebex.bchat.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quarebex.bchat.App;
import com.quarebex.bchat.Constant;

/**
 * Opens the chat database (messages, IM group info, group notices and the YHBY notices) and
 * creates its tables. Subclasses reach it through sqliteDB(); destroy() closes it on logout.
 */
public abstract class AbstractSQLManager {
    public static final String TAG = "AbstractSQLManager";

    /** Start of the chat database's file name; the rest is the account's Constant.DATABASE_NAME. */
    public static final String DATABASE_NAME = "quarebex_im_";
    /**
     * Raising this makes onUpgrade drop and recreate every table, so all stored rows are lost.
     */
    public static final int DATABASE_VERSION = 1;

    public static final String TABLES_NAME_IM_MESSAGE = "im_message";
    public static final String TABLES_NAME_IM_GROUP_INFO = "im_group_info";
    public static final String TABLES_NAME_IM_GROUP_NOTICE = "im_group_notice";
    public static final String TABLES_NAME_YHBY_MESSAGE = "yhby_message";

    private DatabaseHelper databaseHelper;
    private SQLiteDatabase sqliteDB;

    public AbstractSQLManager() {
        openDatabase(App.getInstance());
    }

    /**
     * The helper can exist while its database was closed, so isOpen() is checked too;
     * getWritableDatabase() runs onCreate or onUpgrade the first time the file is opened at this
     * version.
     */
    private void openDatabase(Context context) {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(context);
        }
        if (sqliteDB == null || !sqliteDB.isOpen()) {
            sqliteDB = databaseHelper.getWritableDatabase();
        }
    }

    /**
     * The open chat database; it is opened again if destroy() closed it.
     */
    protected SQLiteDatabase sqliteDB() {
        openDatabase(App.getInstance());
        return sqliteDB;
    }

    /**
     * Closes the database and lets the subclass drop its shared instance.
     */
    public void destroy() {
        // A close failure is only logged, so the fields are still cleared and release() still
        // runs.
        try {
            if (databaseHelper != null) {
                databaseHelper.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "destroy: " + e.toString());
        }
        sqliteDB = null;
        databaseHelper = null;
        release();
    }

    protected abstract void release();

    static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // The file name joins the class prefix with Constant.DATABASE_NAME, e.g. a value "abc"
            // gives "quarebex_im_abc.db", so each value has its own file.
            super(context, DATABASE_NAME + Constant.DATABASE_NAME + ".db", null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Data is not migrated: every table is dropped and then created again from the current
            // schema.
            dropTables(db);
            createTables(db);
        }

        private void createTables(SQLiteDatabase db) {
            // IF NOT EXISTS lets this run after dropTables in onUpgrade and on a database that
            // already has some of the tables.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLES_NAME_IM_MESSAGE + " ("
                    + "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "MSGID TEXT, "
                    + "SESSIONID TEXT, "
                    + "MSG_TYPE INTEGER NOT NULL DEFAULT 0, "
                    + "SENDER TEXT, "
                    + "ISREAD INTEGER NOT NULL DEFAULT 0, "
                    + "IM_STATE INTEGER NOT NULL DEFAULT 0, "
                    + "CREATEDATE TEXT, "
                    + "CURDATE TEXT, "
                    + "USERDATA TEXT, "
                    + "MSGCONTENT TEXT, "
                    + "FILEURL TEXT, "
                    + "FILEPATH TEXT, "
                    + "FILEEXT TEXT, "
                    + "DURATION INTEGER NOT NULL DEFAULT 0, "
                    + "SEND_VOIP_ID TEXT, "
                    + "SEND_NAME TEXT, "
                    + "SEND_HEADER_URL TEXT, "
                    + "RECEIVE_VOIP_ID TEXT, "
                    + "RECEIVE_NAME TEXT, "
                    + "IM_READ_SOUND INTEGER NOT NULL DEFAULT 0)");
            // Both indexed columns are plain TEXT without UNIQUE, so the same MSGID can appear in
            // several rows.
            db.execSQL("CREATE INDEX IF NOT EXISTS im_message_msgid ON "
                    + TABLES_NAME_IM_MESSAGE + " (MSGID)");
            db.execSQL("CREATE INDEX IF NOT EXISTS im_message_sessionid ON "
                    + TABLES_NAME_IM_MESSAGE + " (SESSIONID)");

            // GROUPID is the primary key, so inserting a group id that is already stored fails
            // unless the insert resolves the conflict.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLES_NAME_IM_GROUP_INFO + " ("
                    + "GROUPID TEXT PRIMARY KEY, "
                    + "NAME TEXT, "
                    + "PERMISSION TEXT, "
                    + "TYPE TEXT, "
                    + "OWNER TEXT, "
                    + "CREATE_DATE TEXT, "
                    + "DECLARED TEXT, "
                    + "COUNT INTEGER NOT NULL DEFAULT 0)");

            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLES_NAME_IM_GROUP_NOTICE + " ("
                    + "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "GROUPID TEXT, "
                    + "MSGID TEXT, "
                    + "TYPE INTEGER NOT NULL DEFAULT 0, "
                    + "SENDER TEXT, "
                    + "MSGCONTENT TEXT, "
                    + "ISREAD INTEGER NOT NULL DEFAULT 0, "
                    + "CURDATE TEXT)");

            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLES_NAME_YHBY_MESSAGE + " ("
                    + "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "rqrpId TEXT, "
                    + "content TEXT, "
                    + "type TEXT, "
                    + "createTime TEXT, "
                    + "createName TEXT, "
                    + "createUrl TEXT, "
                    + "groupId TEXT)");
        }

        /**
         * Must list the same tables as createTables; a table missing here keeps its old schema
         * across an upgrade.
         */
        private void dropTables(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLES_NAME_IM_MESSAGE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLES_NAME_IM_GROUP_INFO);
            db.execSQL("DROP TABLE IF EXISTS " + TABLES_NAME_IM_GROUP_NOTICE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLES_NAME_YHBY_MESSAGE);
        }
    }
}
