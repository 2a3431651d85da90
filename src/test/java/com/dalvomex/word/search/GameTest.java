/*
 * Plays whole games through the real screens under Robolectric: each test starts the app, reads
 * the shared game through app().getGame(), and acts on the board with synthetic touches placed at
 * cell centres. cellsOf finds where each word lies from its start cell, drag turns a list of cells
 * into down, move and up events, and the assertions then check the game arrays, the on-screen
 * labels, the dialogs and the database rows the app writes.
 */
package com.dalvomex.word.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.y.b_2;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameTest extends AppTestSupport {

    /**
     * Label ids in word order: LABELS[i] shows word i.
     */
    private static final int[] LABELS = {R.id.textSearch1, R.id.textSearch2, R.id.textSearch3,
            R.id.textSearch4, R.id.textSearch5, R.id.textSearch6};
    /**
     * The colour a label takes once word i is found, aligned index for index with LABELS.
     */
    private static final int[] FOUND_COLORS = {Cell.COLOR_PINK, Cell.COLOR_PURPLE,
            Cell.COLOR_DEEP_PURPLE, Cell.COLOR_INDIGO, Cell.COLOR_TEAL, Cell.COLOR_GREEN};

    private static WordSearchGenerator game() {
        return app().getGame();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The cells of word i, read from its start in whichever direction spells it. */
    private static int[][] cellsOf(int i) {
        String word = game().getWords()[i];
        int start = game().getWordPositions()[i];
        int width = game().getWidth();
        // Tries all eight directions around the start cell; the pair dx = dy = 0 is rejected by
        // spells below.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                int[][] cells = new int[word.length()][];
                boolean spells = dx != 0 || dy != 0;
                for (int m = 0; m < word.length() && spells; m++) {
                    int x = start % width + dx * m;
                    int y = start / width + dy * m;
                    // Stops at the first cell that leaves the board or holds the wrong letter; for
                    // example, on a 10-wide board a five-letter word running right from (8, 0)
                    // fails at x = 10.
                    spells = x >= 0 && x < width && y >= 0 && y < game().getHeight()
                            && game().getGrid().getCell(x, y).getLetter() == word.charAt(m);
                    cells[m] = new int[] {x, y};
                }
                // The first direction that spells the word wins, so a word that also reads another
                // way from its start returns whichever comes first in loop order.
                if (spells) {
                    return cells;
                }
            }
        }
        throw new AssertionError("not on the board: " + word);
    }

    /**
     * A finger put down on the first cell, moved through the others and lifted on the last, on the
     * board as the screen last drew it.
     */
    private static void drag(MainFragmentActivity activity, int[]... cells) {
        // Drawing first is needed because the board ignores touches until it has drawn once.
        View board = activity.findViewById(R.id.wordView);
        board.draw(new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888)));
        // Cell size from the padded width, assuming ten columns; for example, a 300-pixel board
        // with no padding gives 30 per cell.
        float size = (board.getWidth() - board.getPaddingLeft() - board.getPaddingRight()) / 10f;
        // Sends one more event than there are cells: for cells a and b this is DOWN on a, MOVE on
        // b, UP on b; a single cell gets DOWN and UP on itself, which is a tap.
        for (int m = 0; m <= cells.length; m++) {
            int[] cell = cells[Math.min(m, cells.length - 1)];
            int action = m == 0 ? MotionEvent.ACTION_DOWN
                    : m == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each point is the centre of its cell, (x + 0.5) * size past the padding.
            board.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    board.getPaddingLeft() + (cell[0] + 0.5f) * size,
                    board.getPaddingTop() + (cell[1] + 0.5f) * size, 0));
        }
        // Lets the game's reaction to the release reach the views before the test checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void findAll(MainFragmentActivity activity) {
        for (int i = 0; i < 6; i++) {
            drag(activity, cellsOf(i));
        }
    }

    private static void clickWhenShown(Dialog dialog, int id) {
        Button button = dialog.findViewById(id);
        // The button may not be visible yet when the dialog opens; waiting keeps the click from
        // landing on a hidden button.
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newGameShowsTheBoardSixLibraryWordsNoErrorsAndOneTip() {
        MainFragmentActivity activity = startGame();

        // 80 is the playing state that showPage sets once a board is made.
        assertEquals(80, game().getState());
        assertEquals(10, game().getWidth());
        assertEquals(10, game().getHeight());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wordView).getVisibility());
        for (int i = 0; i < 6; i++) {
            String word = game().getWords()[i];
            TextView label = activity.findViewById(LABELS[i]);
            assertEquals(word, label.getText().toString());
            assertEquals(Color.BLACK, label.getCurrentTextColor());
            // Each word is a library word, matched without regard to case, and appears there
            // exactly once.
            assertEquals(1, count("SELECT COUNT(1) FROM table_library WHERE UPPER(l_word) = ?", word));
            assertEquals(word.length(), cellsOf(i).length);
        }
        assertEquals(6, Arrays.stream(game().getWords()).distinct().count());
        // Errors are shown as count over limit: none of two so far.
        assertEquals("0 / 2", text(activity, R.id.textErrorCount));
        assertEquals("Tips(1)", text(activity, R.id.btnTips));
    }

    @Test
    public void boardsOfOtherSizesHoldLongWordsInsideTheGrid() {
        startGame();
        android.database.sqlite.SQLiteDatabase db = new DatabaseHelper(app()).getWritableDatabase();
        // Replaces the library with exactly six words, so every puzzle must use all of them.
        db.delete("table_library", null, null);
        for (String word : new String[] {"BLANKET", "CHIMNEY", "DOLPHIN", "FEATHER", "GALLERY", "HARVESTS"}) {
            db.execSQL("INSERT INTO table_library (l_word, l_type, l_number) VALUES (?, 0, 0)", new Object[] {word});
        }
        db.close();
        // Raises the length limit to 8 so that HARVESTS may be chosen.
        game().getUserRecord().setMaxLength(8);

        // Placement changes from board to board, so twenty rounds try many layouts of each size.
        for (int n = 0; n < 20; n++) {
            // A 12-wide, 9-high board must place all six words (0 is NO_ERROR), each lying wholly
            // inside the grid.
            assertEquals(0, game().generatePuzzle(8, 12, 9));
            for (int i = 0; i < 6; i++) {
                assertEquals(game().getWords()[i].length(), cellsOf(i).length);
            }
            // On eight rows two long words may be given the same row and clash: code 10.
            int ret = game().generatePuzzle(8, 8, 8);
            assertTrue("code " + ret, ret == 0 || ret == 10);
        }
    }

    @Test
    public void theBoardIgnoresATouchBeforeItsFirstDrawAndOneMadeInCodeDrawsTheGame() {
        MainFragmentActivity activity = startGame();
        View board = activity.findViewById(R.id.wordView);
        // A tap at the centre of the screen board before it has drawn; it must not count as an
        // error.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            board.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, board.getWidth() / 2f, board.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0 / 2", text(activity, R.id.textErrorCount));

        // A board built in code and drawn at 300x300 reads the shared game and shows all 100
        // cells.
        String letters = drawnLetters(new WordBoardView(activity));
        assertEquals(100, letters.length());
        // Letters come row by row, so the hundredth one is cell (9, 9), the bottom-right corner.
        assertEquals(game().getGrid().getCell(9, 9).getLetter(), letters.charAt(99));
    }

    @Test
    public void aDragAlongAWordFindsItATapSendsNothingAndOtherLettersAreAnError() {
        MainFragmentActivity activity = startGame();
        int[][] cells = cellsOf(2);

        drag(activity, cells);
        // A found word stores its index + 1: word 2 gives 3, and each of its cells marks slot 2
        // with 3.
        assertEquals(3, game().getWordFound()[2]);
        assertEquals(Cell.COLOR_DEEP_PURPLE, ((TextView) activity.findViewById(R.id.textSearch3)).getCurrentTextColor());
        for (int[] cell : cells) {
            assertEquals(3, game().getGrid().getCell(cell[0], cell[1]).getMarks()[2]);
        }

        // A single cell is a tap: it adds no error and finds nothing.
        drag(activity, cellsOf(0)[0]);
        assertEquals("0 / 2", text(activity, R.id.textErrorCount));
        assertEquals(0, game().getWordFound()[0]);

        // Only the first two cells of word 0 are dragged, which does not spell it, so this counts
        // as one error.
        drag(activity, cellsOf(0)[0], cellsOf(0)[1]);
        assertEquals("1 / 2", text(activity, R.id.textErrorCount));
        assertEquals(0, game().getWordFound()[0]);
    }

    @Test
    public void twoErrorsOfferToContinueTheSameGame() {
        MainFragmentActivity activity = startGame();
        String[] words = game().getWords().clone();
        // The second error reaches the limit of 2 and opens the failure dialog.
        drag(activity, cellsOf(0)[0], cellsOf(0)[1]);
        drag(activity, cellsOf(0)[0], cellsOf(0)[1]);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.btnContinue));

        // Continue clears the errors and passes through an interstitial that finishes at once,
        // keeping the same six words.
        clickWhenShown(dialog, R.id.btnContinue);
        assertFalse(dialog.isShowing());
        assertEquals("0 / 2", text(activity, R.id.textErrorCount));
        Intent interstitial = shadowOf(activity).getNextStartedActivity();
        assertEquals(InterstitialsAdContinue.class.getName(), interstitial.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(InterstitialsAdContinue.class, interstitial).setup().get().isFinishing());
        assertFalse(activity.isFinishing());
        assertEquals(Arrays.asList(words), Arrays.asList(game().getWords()));
    }

    @Test
    public void twoErrorsOfferANewGameInsteadOfTheFailedOne() {
        MainFragmentActivity activity = startGame();
        // A snapshot of all 100 letters, to compare with the next board.
        char[] board = new char[100];
        for (int n = 0; n < 100; n++) {
            board[n] = game().getGrid().getCell(n % 10, n / 10).getLetter();
        }
        drag(activity, cellsOf(0)[0], cellsOf(0)[1]);
        drag(activity, cellsOf(0)[0], cellsOf(0)[1]);

        clickWhenShown(ShadowDialog.getLatestDialog(), R.id.btnNewGame);
        // New game finishes this screen and chains through InterstitialsAdNewGame to a fresh game
        // screen.
        assertTrue(activity.isFinishing());
        Intent interstitial = shadowOf(activity).getNextStartedActivity();
        assertEquals(InterstitialsAdNewGame.class.getName(), interstitial.getComponent().getClassName());
        InterstitialsAdNewGame between = Robolectric.buildActivity(InterstitialsAdNewGame.class, interstitial).setup().get();
        Intent next = shadowOf(between).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
        MainFragmentActivity nextGame = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(80, game().getState());
        assertEquals("0 / 2", text(nextGame, R.id.textErrorCount));
        boolean same = true;
        for (int n = 0; n < 100; n++) {
            same &= board[n] == game().getGrid().getCell(n % 10, n / 10).getLetter();
        }
        // The replacement board must differ in at least one of its 100 cells.
        assertFalse(same);
    }

    @Test
    public void aTipMarksOneWordAndWithoutTipsAnAlertShows() {
        MainFragmentActivity activity = startGame();

        // One tip finds exactly one word; the loop fails if a second word is found.
        activity.findViewById(R.id.btnTips).performClick();
        int found = -1;
        for (int i = 0; i < 6; i++) {
            if (game().getWordFound()[i] != 0) {
                assertEquals(-1, found);
                found = i;
            }
        }
        assertNotEquals(-1, found);
        assertEquals(FOUND_COLORS[found], ((TextView) activity.findViewById(LABELS[found])).getCurrentTextColor());
        for (int[] cell : cellsOf(found)) {
            // Cells found by a tip carry the same index + 1 mark as dragged ones.
            assertEquals(found + 1, game().getGrid().getCell(cell[0], cell[1]).getMarks()[found]);
        }
        assertEquals("Tips(0)", text(activity, R.id.btnTips));

        // With no tips left, pressing again only shows the insufficient-tips alert.
        activity.findViewById(R.id.btnTips).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(activity.getString(R.string.msg_tips_insufficient), shadowOf(alert).getMessage().toString());
    }

    @Test
    public void findingAllSixRecordsTheGameAndItsNewGameOffersOtherWords() {
        MainFragmentActivity activity = startGame();
        List<String> played = Arrays.asList(game().getWords().clone());
        // Finding all six ends the game with a win.
        findAll(activity);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.text_congratulations), ((TextView) dialog.findViewById(R.id.textFinishDesc)).getText().toString());
        // The user row is written by background work, so the test waits until it shows one finish
        // and one coin.
        waitFor(() -> count("SELECT COUNT(1) FROM table_user WHERE i_finish = 1 AND i_coins = 1") == 1);
        assertEquals(1, count("SELECT COUNT(1) FROM table_statistic"));
        // One statistic row for this game, and one unreleased item per found word linked to it.
        assertEquals(6, count("SELECT COUNT(1) FROM table_statistic_item WHERE si_reset = 0 AND si_id = (SELECT s_id FROM table_statistic)"));
        FrameLayout adLayout = dialog.findViewById(R.id.adLayout);
        // The finish dialog holds exactly one promo view, whose headline is text_qr4.
        assertEquals(1, adLayout.getChildCount());
        assertEquals(activity.getString(R.string.text_qr4), ((TextView) adLayout.findViewById(R.id.app_headline)).getText().toString());

        clickWhenShown(dialog, R.id.btnNewGame);
        assertFalse(dialog.isShowing());
        assertEquals(80, game().getState());
        // Words already played are left out, so the next six are all different.
        for (String word : game().getWords()) {
            assertFalse(word, played.contains(word));
        }
        // Labels go back to black on the new board.
        assertEquals(Color.BLACK, ((TextView) activity.findViewById(R.id.textSearch1)).getCurrentTextColor());
    }

    @Test
    public void whenEveryWordWasPlayedTheNewGameReleasesThemAndStillHasSix() {
        MainFragmentActivity activity = startGame();
        android.database.sqlite.SQLiteDatabase db = new DatabaseHelper(app()).getWritableDatabase();
        // Marks every library word as played, in game 1 with si_reset 0, so too few words remain
        // for a new game.
        db.execSQL("INSERT INTO table_statistic_item SELECT 1, l_word, 0 FROM table_library");
        db.close();

        // The new game hits NO_LOAD, releases every played word and retries, taking its six from
        // the freed library.
        activity.findViewById(R.id.btnNew).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(80, game().getState());
        assertEquals(0, count("SELECT COUNT(1) FROM table_statistic_item WHERE si_reset = 0"));
        // The new board starts again with one tip.
        assertEquals("Tips(1)", text(activity, R.id.btnTips));
        for (int i = 0; i < 6; i++) {
            assertEquals(game().getWords()[i], text(activity, LABELS[i]));
        }
    }

    @Test
    public void withoutLibraryWordsThereIsNoGameToShow() {
        MainFragmentActivity activity = startGame();
        android.database.sqlite.SQLiteDatabase db = new DatabaseHelper(app()).getWritableDatabase();
        // An empty library cannot supply six words, even after a release.
        db.delete("table_library", null, null);
        db.close();

        activity.findViewById(R.id.btnNew).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(81, game().getState());
        // State 81 hides the board.
        assertEquals(View.GONE, activity.findViewById(R.id.wordView).getVisibility());

        // Pressing again fails the same way and the game stays in state 81.
        activity.findViewById(R.id.btnNew).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(81, game().getState());
    }

    @Test
    public void earningATipNeedsARewardedAdReady() {
        MainFragmentActivity activity = startGame();
        findAll(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button earn = dialog.findViewById(R.id.btnEarnPoint);
        // Finishing all six uses no tip, so one is left before any is earned.
        assertEquals(activity.getString(R.string.btn_upgrade_48words), earn.getText().toString());

        // With no ad ready, an alert shows, the finish dialog stays open and the tips stay at 1.
        earn.performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.msg_rewarded_notready), shadowOf(alert).getMessage().toString());
        assertTrue(dialog.isShowing());
        assertEquals("Tips(1)", text(activity, R.id.btnTips));

        // Reset in finally so that the ready state set here does not carry into other tests.
        b_2.setReadyForTest(true);
        try {
            earn.performClick();
        } finally {
            b_2.setReadyForTest(false);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // A ready ad closes the dialog and requestUpgrade adds one tip, so 1 becomes 2.
        assertFalse(dialog.isShowing());
        assertEquals("Tips(2)", text(activity, R.id.btnTips));
    }
}
