package com.dalvomex.word.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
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

    private static final int[] LABELS = {R.id.textSearch1, R.id.textSearch2, R.id.textSearch3,
            R.id.textSearch4, R.id.textSearch5, R.id.textSearch6};
    private static final int[] FOUND_COLORS = {Cell.COLOR_PINK, Cell.COLOR_PURPLE,
            Cell.COLOR_DEEP_PURPLE, Cell.COLOR_INDIGO, Cell.COLOR_TEAL, Cell.COLOR_GREEN};

    private static WordSearchGenerator game() {
        return app().getAdHelper();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The cells of word i, read from its start in whichever direction spells it. */
    private static int[][] cellsOf(int i) {
        String word = game().getWords()[i];
        int start = game().getWordPositions()[i];
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                int[][] cells = new int[word.length()][];
                boolean spells = dx != 0 || dy != 0;
                for (int m = 0; m < word.length() && spells; m++) {
                    int x = start % 10 + dx * m;
                    int y = start / 10 + dy * m;
                    spells = x >= 0 && x < 10 && y >= 0 && y < 10
                            && game().getGrid().getCell(x, y).getLetter() == word.charAt(m);
                    cells[m] = new int[] {x, y};
                }
                if (spells) {
                    return cells;
                }
            }
        }
        throw new AssertionError("not on the board: " + word);
    }

    /** A finger put down on the first cell, moved through the others and lifted on the last. */
    private static void drag(MainFragmentActivity activity, int[]... cells) {
        View board = activity.findViewById(R.id.wordView);
        float size = (board.getWidth() - board.getPaddingLeft() - board.getPaddingRight()) / 10f;
        for (int m = 0; m <= cells.length; m++) {
            int[] cell = cells[Math.min(m, cells.length - 1)];
            int action = m == 0 ? MotionEvent.ACTION_DOWN
                    : m == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            board.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    board.getPaddingLeft() + (cell[0] + 0.5f) * size,
                    board.getPaddingTop() + (cell[1] + 0.5f) * size, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void findAll(MainFragmentActivity activity) {
        for (int i = 0; i < 6; i++) {
            drag(activity, cellsOf(i));
        }
    }

    private static void clickWhenShown(Dialog dialog, int id) {
        Button button = dialog.findViewById(id);
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newGameShowsTheBoardSixLibraryWordsNoErrorsAndOneTip() {
        MainFragmentActivity activity = startGame();

        assertEquals(80, game().getState());
        assertEquals(10, game().getWidth());
        assertEquals(10, game().getHeight());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wordView).getVisibility());
        for (int i = 0; i < 6; i++) {
            String word = game().getWords()[i];
            TextView label = activity.findViewById(LABELS[i]);
            assertEquals(word, label.getText().toString());
            assertEquals(Color.BLACK, label.getCurrentTextColor());
            assertEquals(1, count("SELECT COUNT(1) FROM table_library WHERE UPPER(l_word) = ?", word));
            assertEquals(word.length(), cellsOf(i).length);
        }
        assertEquals(6, Arrays.stream(game().getWords()).distinct().count());
        assertEquals("0 / 2", text(activity, R.id.textErrorCount));
        assertEquals("Tips(1)", text(activity, R.id.btnTips));
    }
}
