/*
 * Opens a new DatabaseHelper for each call and closes the database before returning, so no
 * connection is held between calls. getUser reads columns by position while insertUser writes them
 * by name, so both must follow the column order of table_user.
 */
package com.dalvomex.word.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Stores and loads the user record, the one row of table_user.
 */
final class StatsRecorder {

    private final Context context;

    StatsRecorder(Context context) {
        this.context = context;
    }

    /**
     * Returns the stored user, or null when there is none yet.
     */
    SearchSettings getUser() {
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        Cursor c = null;
        try {
            // Ordered by i_id with a limit of 1, so when several rows exist only the one with the
            // lowest id is read.
            c = db.query("table_user", null, null, null, null, null, "i_id", "1");
            // An empty table gives null, which callers receive in place of a record.
            if (!c.moveToFirst()) {
                return null;
            }
            // Columns come in table order, which is the constructor's order.
            return new SearchSettings(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3),
                    c.getInt(4), c.getInt(5), c.getInt(6), c.getInt(7), c.getInt(8) != 0,
                    c.getInt(9) != 0, c.getInt(10) != 0, c.getInt(11) != 0, c.getInt(12) != 0,
                    c.getInt(13) != 0, c.getInt(14) != 0, c.getInt(15) != 0, c.getInt(16) != 0,
                    c.getInt(17), c.getInt(18) != 0, c.getLong(19));
        } finally {
            // c stays null when query throws, so only a cursor that was really opened gets closed.
            if (c != null) {
                c.close();
            }
            // Runs on every path, including the early null return for an empty table.
            db.close();
        }
    }

    /**
     * Returns the id of the inserted row, or -1 when the insert failed.
     */
    long insertUser(SearchSettings user) {
        ContentValues values = new ContentValues();
        values.put("i_id", user.id);
        values.put("i_name", user.name);
        values.put("i_desc", user.desc);
        values.put("i_level", user.level);
        values.put("i_finish", user.finish);
        values.put("i_coins", user.coins);
        values.put("i_max_length", user.maxLength);
        values.put("i_max_number", user.maxNumber);
        // Boolean values are stored as 1 or 0, which getUser turns back into booleans with != 0.
        values.put("i_word6", user.word6);
        values.put("i_word7", user.word7);
        values.put("i_word8", user.word8);
        values.put("i_word9", user.word9);
        values.put("i_classa", user.classa);
        values.put("i_classb", user.classb);
        values.put("i_classc", user.classc);
        values.put("i_classd", user.classd);
        values.put("i_classe", user.classe);
        values.put("i_library_version", user.libraryVersion);
        values.put("i_welcome_offer", user.welcomeOffer);
        values.put("i_timestamp", user.timestamp);
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        try {
            // SQLiteDatabase.insert reports a failure such as a constraint clash as -1 instead of
            // throwing.
            return db.insert("table_user", null, values);
        } finally {
            db.close();
        }
    }
}
