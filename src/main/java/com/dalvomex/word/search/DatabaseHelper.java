/*
 * Creates and versions the local SQLite database with four tables: user progress and settings, a
 * word library, game statistics, and the words belonging to each statistic. The schema version
 * passed to SQLiteOpenHelper is 2, and when an older stored version is opened, onUpgrade drops
 * every table and rebuilds it, so stored rows do not survive an upgrade.
 */
package com.dalvomex.word.search;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DatabaseHelper extends SQLiteOpenHelper {

    DatabaseHelper(Context context) {
        super(context, "wordsearch.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE table_user (i_id INTEGER PRIMARY KEY, i_name TEXT, i_desc TEXT, i_level INTEGER NOT NULL, i_finish INTEGER NOT NULL, i_coins INTEGER NOT NULL, i_max_length INTEGER NOT NULL, i_max_number INTEGER NOT NULL, i_word6 INTEGER, i_word7 INTEGER, i_word8 INTEGER, i_word9 INTEGER, i_classa INTEGER, i_classb INTEGER, i_classc INTEGER, i_classd INTEGER, i_classe INTEGER, i_library_version INTEGER NOT NULL, i_welcome_offer INTEGER NOT NULL, i_timestamp INTEGER NOT NULL);");
        // UNIQUE (l_word,l_type) lets a word appear once per type, so inserting the same pair a
        // second time fails unless conflict handling is requested.
        db.execSQL("CREATE TABLE table_library (l_id INTEGER PRIMARY KEY, l_word TEXT NOT NULL, l_type INTEGER NOT NULL, l_sub_type INTEGER, l_number INTEGER, l_text TEXT, l_int INTEGER, UNIQUE (l_word,l_type) );");
        db.execSQL("CREATE TABLE table_statistic (s_id INTEGER PRIMARY KEY, s_desc TEXT, s_type TEXT NOT NULL, s_sub_type INTEGER, s_word TEXT, s_cell_data INTEGER, s_begin_datetime INTEGER NOT NULL, s_finish_datetime INTEGER NOT NULL);");
        // The composite key lets each word appear at most once per statistic id.
        db.execSQL("CREATE TABLE table_statistic_item (si_id INTEGER NOT NULL, si_word TEXT NOT NULL, si_reset INTEGER NOT NULL, PRIMARY KEY (si_id,si_word) );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops all four tables whatever oldVersion and newVersion are, and onCreate then
        // recreates them empty.
        db.execSQL("DROP TABLE IF EXISTS table_user");
        db.execSQL("DROP TABLE IF EXISTS table_library");
        db.execSQL("DROP TABLE IF EXISTS table_statistic");
        db.execSQL("DROP TABLE IF EXISTS table_statistic_item");
        onCreate(db);
    }

    /**
     * Column list for a query that returns a single row holding the row count.
     */
    public static final String[] COUNT_PROJECTION = {"COUNT(1)"};
}
