/*
 * Drives the launcher activity MainInitialWordsActivity under Robolectric against a real SQLite
 * database, and checks both the screen and the rows it leaves behind. The first two tests run
 * startUp() once and then twice, to contrast a fresh install with a later start. The failure tests
 * drop one table first so the launcher shows its failure alert, then press a button whose handler
 * ends the process; clickEndingTheProcess turns that exit into an exception. The last test writes
 * a version-one database file by hand so that opening it takes the upgrade path.
 */
package com.dalvomex.word.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest extends AppTestSupport {

    @Test
    public void firstRunStoresTheUserBuildsTheLibraryAndOpensTheGame() {
        // On a fresh database the launcher has to store the user and build the whole library
        // before it moves on.
        MainInitialWordsActivity activity = startUp();

        assertFalse(activity.findViewById(R.id.btnClose).isEnabled());
        String progress = ((TextView) activity.findViewById(R.id.textWordDesc)).getText().toString();
        // The text is passed as the message so a failure shows what was displayed; the 24 / 24
        // count must match the 24 library rows checked below.
        assertTrue(progress, progress.startsWith(activity.getString(R.string.text_process_wordlibrary_process) + "   24 / 24"));
        assertEquals(MainFragmentActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(1, count("SELECT COUNT(1) FROM table_user WHERE i_id = 8 AND i_library_version = 10"));
        assertEquals(24, count("SELECT COUNT(1) FROM table_library"));
    }

    @Test
    public void laterRunsReadTheUserBackAndOpenTheGameAtOnce() {
        // The first start stores the user and the library, so the second start below is a later
        // run.
        startUp();
        SQLiteDatabase db = new DatabaseHelper(app()).getWritableDatabase();
        // A statistic row planted between the runs shows, at the check further down, that a later
        // run leaves existing data in place.
        db.execSQL("INSERT INTO table_statistic_item VALUES (1, 'KEPT', 0)");
        db.close();

        MainInitialWordsActivity activity = startUp();

        assertEquals(MainFragmentActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // With nothing to build, the close button is already enabled and no progress text is
        // shown.
        assertTrue(activity.findViewById(R.id.btnClose).isEnabled());
        assertEquals("", ((TextView) activity.findViewById(R.id.textWordDesc)).getText().toString());
        assertEquals(1, count("SELECT COUNT(1) FROM table_statistic_item"));
        // A second start must not add a second user row.
        assertEquals(1, count("SELECT COUNT(1) FROM table_user"));
    }

    /** Starts the launcher on a database that lacks the table, and returns its failure alert. */
    private static AlertDialog failWithout(String table, MainInitialWordsActivity[] started) {
        SQLiteDatabase db = new DatabaseHelper(app()).getWritableDatabase();
        db.execSQL("DROP TABLE " + table);
        db.close();
        // The activity goes out through the array because the return value is taken by the alert.
        started[0] = Robolectric.buildActivity(MainInitialWordsActivity.class).setup().get();
        // The test waits for the alert instead of reading it straight after setup, so the check
        // does not depend on when the launcher reports its failure.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(started[0].getString(R.string.text_process_wordlibrary_fail), shadowOf(alert).getMessage().toString());
        return alert;
    }

    /** Clicks a button of the alert whose handler ends the process, and keeps this process. */
    private static void clickEndingTheProcess(AlertDialog alert, int which) {
        // checkExit throws, so an exit in the click handler becomes a SecurityException here
        // instead of stopping the test JVM. checkPermission is left empty so every other check
        // passes, including the setSecurityManager(null) below.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            alert.getButton(which).performClick();
            // Work that the handler posts to the main looper runs here, so an exit from that work
            // is caught too.
            shadowOf(Looper.getMainLooper()).idle();
            // fail throws an AssertionError, which the catch below does not take, so a handler
            // that never exits fails the test.
            fail("the process goes on");
        } catch (SecurityException expected) {
        } finally {
            // Removing the manager in finally keeps the blocked exit from reaching later tests.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void whenTheUserCannotBeStoredFeedbackSendsAnEmailAndTheAppEnds() {
        MainInitialWordsActivity[] started = new MainInitialWordsActivity[1];
        AlertDialog alert = failWithout("table_user", started);

        clickEndingTheProcess(alert, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(started[0].isFinishing());
        Intent email = nextStarted(started[0]);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[] {"feedback@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("WS Initial Fail", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void whenTheLibraryCannotBeBuiltCloseEndsTheApp() {
        MainInitialWordsActivity[] started = new MainInitialWordsActivity[1];
        AlertDialog alert = failWithout("table_library", started);
        // The user row is already stored, with library version 0, when the library build fails.
        assertEquals(1, count("SELECT COUNT(1) FROM table_user WHERE i_library_version = 0"));

        clickEndingTheProcess(alert, DialogInterface.BUTTON_POSITIVE);
        assertTrue(started[0].isFinishing());
        // Close only ends the activity; no email or other activity is started.
        assertNull(nextStarted(started[0]));
    }

    @Test
    public void upgradingFromVersionOneMakesTheTablesAgain() {
        // The file is written with plain SQLite before DatabaseHelper ever opens it, so the helper
        // finds an existing database.
        File file = app().getDatabasePath("wordsearch.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE table_user (i_id INTEGER PRIMARY KEY)");
        old.execSQL("INSERT INTO table_user VALUES (8)");
        // Version 1 makes the helper's open take its upgrade path from that version.
        old.setVersion(1);
        old.close();

        // The user row with id 8 is gone after the upgrade, so the tables were dropped and made
        // again rather than kept.
        assertNull(new StatsRecorder(app()).getUser());
        // All four tables exist after the upgrade and are empty, including the three the old file
        // never had.
        for (String table : new String[] {"table_user", "table_library", "table_statistic", "table_statistic_item"}) {
            assertEquals(0, count("SELECT COUNT(1) FROM " + table));
        }
    }
}
