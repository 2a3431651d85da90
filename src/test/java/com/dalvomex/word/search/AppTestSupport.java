/*
 * Lets tests drive the app as a device would: start the launcher, hand its next intent to the game
 * screen, and pump the main looper while background work completes. It also reads the letters a
 * board draws and counts rows in the app database.
 */
package com.dalvomex.word.search;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps: waiting for the app's worker threads, starting the app, reading its database. */
abstract class AppTestSupport {

    /** Runs the main looper until the condition holds; the app's workers post to it. */
    static void waitFor(BooleanSupplier condition) {
        // Twenty seconds from now; once past it, the assertion below fails the test.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling before each check runs whatever the workers posted since the last pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // A short sleep gives the worker threads time to post before the next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The activity that the given one started last, or null. */
    static Intent nextStarted(Activity activity) {
        // Peeking leaves the intent queued, so a later getNextStartedActivity still returns it.
        return shadowOf(activity).peekNextStartedActivity();
    }

    /** Starts the launcher activity and waits until it has started the next one. */
    static MainInitialWordsActivity startUp() {
        MainInitialWordsActivity start = Robolectric.buildActivity(MainInitialWordsActivity.class).setup().get();
        waitFor(() -> nextStarted(start) != null);
        return start;
    }

    /** Starts the app and shows its game screen. */
    static MainFragmentActivity startGame() {
        Intent intent = nextStarted(startUp());
        MainFragmentActivity game = Robolectric.buildActivity(MainFragmentActivity.class, intent)
                .setup().get();
        // Runs work the game screen posted during setup before any test reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    /** The letters that a board made in code draws when it is measured and drawn at 300x300. */
    static String drawnLetters(View board) {
        int exactly = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        board.measure(exactly, exactly);
        board.layout(0, 0, 300, 300);
        StringBuilder letters = new StringBuilder();
        // Only drawText is captured, so the letters arrive in the order the board draws them; all
        // other drawing goes to the real bitmap.
        board.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                letters.append(text);
            }
        });
        return letters.toString();
    }

    static FAApplication app() {
        return (FAApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Reads the first column of the first row, so the query must return at least one row, as a
     * COUNT query always does.
     */
    static int count(String sql, String... args) {
        SQLiteDatabase db = new DatabaseHelper(app()).getReadableDatabase();
        // The cursor closes at the end of the try block, before the finally closes the database.
        try (Cursor c = db.rawQuery(sql, args)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }
}
