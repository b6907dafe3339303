/*
 * Creates and migrates the SQLite table that stores the jobs. The schema is an ordered list of
 * patches, and each patch's index is the database version it upgrades from. A fresh database runs
 * every patch in order, while an upgrade runs only the patches between the stored version and the
 * current one. Other classes use the table and column constants to build their queries and
 * updates.
 */
package de.ixtalia.timedcall.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = MySQLiteOpenHelper.class.getName();

    private static final String DATABASE_NAME = "timedcall.db";

    public static final String TABLE_CALLJOBS = "calljobs";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_ACTIVE = "active";
    public static final String COLUMN_PHONENUMBER = "phonenumber";
    public static final String COLUMN_CRONEXPRESSION = "cronexpression";
    public static final String COLUMN_JOBTYPE = "jobtype";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_RUNONCE = "runonce";
    public static final String COLUMN_ENDCALL = "endcall";
    public static final String COLUMN_NOTIFICATION_LED = "notaudio";
    public static final String COLUMN_NOTIFICATION_AUDIO = "notled";
    public static final String COLUMN_STARTDATE = "startdate";

    /**
     * Column projection the receivers use when loading a job; every name here must exist once all
     * patches have run.
     */
    public static final String[] ALL_COLUMNS =
            { COLUMN_ID, COLUMN_NAME, COLUMN_ACTIVE, COLUMN_PHONENUMBER,
                    COLUMN_CRONEXPRESSION, COLUMN_JOBTYPE, COLUMN_RUNONCE,
                    COLUMN_MESSAGE, COLUMN_ENDCALL, COLUMN_NOTIFICATION_LED,
                    COLUMN_NOTIFICATION_AUDIO, COLUMN_STARTDATE };

    /**
     * Base step of the migration list; each anonymous subclass below overrides apply with one
     * schema change.
     */
    private static class Patch {
        public void apply(SQLiteDatabase db) {
        }
    }

    /**
     * The order is fixed because a patch's position equals the version it lifts the database from.
     * New changes must be appended, and existing entries must not be reordered or edited, or
     * installed databases would skip or repeat steps.
     */
    private static final Patch[] PATCHES = {
            // 0
            new Patch() {
                @Override
                public void apply(SQLiteDatabase db) {
                    // Create table
                    db.execSQL("create table "
                            + TABLE_CALLJOBS
                            + " ("
                            + COLUMN_ID
                            + " integer primary key autoincrement, "
                            + COLUMN_NAME
                            + " text not null, "
                            + COLUMN_PHONENUMBER
                            + " text not null, "
                            + COLUMN_CRONEXPRESSION
                            + " text not null, "
                            + COLUMN_MESSAGE
                            + " text null, "
                            + COLUMN_RUNONCE
                            + " boolean not null default 0, "
                            + COLUMN_ACTIVE
                            + " integer, "
                            + COLUMN_JOBTYPE
                            + " integer not null" + ");");
                }
            },
            // 1
            new Patch() {
                @Override
                public void apply(SQLiteDatabase db) {
                    // Update table beginning from version 2, added of a new
                    // column
                    db.execSQL("alter table " + TABLE_CALLJOBS + " add column "
                            + COLUMN_ENDCALL + " integer not null default 0;");
                }
            },
            // 2
            new Patch() {
                @Override
                public void apply(SQLiteDatabase db) {
                    // Update table beginning from version 3, added of a new
                    // column
                    db.execSQL("alter table " + TABLE_CALLJOBS + " add column "
                            + COLUMN_NOTIFICATION_AUDIO
                            + " boolean not null default 0;");
                }
            },
            // 3
            new Patch() {
                @Override
                public void apply(SQLiteDatabase db) {
                    // Update table beginning from version 4, added of a new
                    // column
                    db.execSQL("alter table " + TABLE_CALLJOBS + " add column "
                            + COLUMN_NOTIFICATION_LED
                            + " boolean not null default 0;");
                }
            },
            // 4
            new Patch(){
                @Override
                public void apply(SQLiteDatabase db) {
                    // Update table beginning from version 5, added of a new column
                    try {
                        // A failure to add the column is logged and swallowed, so the rest of
                        // onCreate or onUpgrade still runs.
                        db.execSQL("alter table " + TABLE_CALLJOBS + " add column "
                                + COLUMN_STARTDATE +" datetime null;");
                    } catch (Exception e) {
                        Log.e(TAG, "onCreate(db): ", e);
                    }
                }
            }
    };

    /**
     * The version follows the patch count, currently five, so appending a patch raises the version
     * and triggers onUpgrade on existing installs.
     */
    private static final int DATABASE_VERSION = PATCHES.length;

    public MySQLiteOpenHelper(Context context) {
        // Passes the version derived from the patches, so the framework can choose between
        // onCreate and onUpgrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new database gets every patch in sequence, so it ends with the same schema as an
        // upgraded one.
        for(Patch patch: PATCHES) {
            patch.apply(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: stored version 3 and current version 5 run PATCHES[3] and PATCHES[4], adding
        // the two columns introduced since version 3.
        for(int i = oldVersion; i < newVersion; ++i) {
            PATCHES[i].apply(db);
        }
    }
}
