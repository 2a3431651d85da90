/*
 * Checks the demo word board on the start screen and one built in code, reading letters through
 * getCellPool and counting the rectangles drawn in a given colour. spelled walks each listed word
 * from its begin position to its end position to prove the word lies on the grid. tinted hands
 * draw() a Canvas whose drawRect only counts, so marking a found word can be measured as a number
 * of cells.
 */
package com.dalvomex.word.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WordBoardDemoTest extends AppTestSupport {

    /** The letters from wordPosBegin to wordPosEnd of word i. */
    private static String spelled(WordBoardDemo demo, int i) {
        int length = demo.getWordList()[i].length();
        int begin = demo.getWordPosBegin()[i];
        // Positions count row by row on a 10-column grid, so the step is the span divided by
        // length - 1: a 6-letter word from 12 to 62 steps (62 - 12) / 5 = 10, one cell down per
        // letter.
        int step = (demo.getWordPosEnd()[i] - begin) / (length - 1);
        StringBuilder letters = new StringBuilder();
        for (int m = 0; m < length; m++) {
            int position = begin + step * m;
            // Position 23, for example, reads getCell(3, 2).
            letters.append(demo.getCellPool().getCell(position % 10, position / 10).getLetter());
        }
        return letters.toString();
    }

    /** How many cells the board tints in the colour when drawn. */
    private static int tinted(WordBoardDemo demo, int color) {
        int[] count = {0};
        // The bitmap only gives the canvas a backing; drawRect is replaced, so nothing is painted
        // and each rectangle in the colour is counted.
        demo.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                // Alpha is masked off so a translucent tint still matches the colour.
                if ((paint.getColor() & 0xFFFFFF) == (color & 0xFFFFFF)) {
                    count[0]++;
                }
            }
        });
        return count[0];
    }

    @Test
    public void theStartScreenShowsTheThreeWordsAndMarksTheFoundOne() {
        WordBoardDemo demo = startUp().findViewById(R.id.boardDemo);

        assertEquals(10, demo.getCellCol());
        assertTrue(letters(demo).matches("[A-Z]{100}"));
        for (int i = 0; i < 3; i++) {
            assertEquals(demo.getWordList()[i], spelled(demo, i));
        }
        assertEquals(0, tinted(demo, Cell.COLOR_PURPLE));

        demo.setWordSearch(1);
        // Marking word 1 tints one cell for each letter of SEARCH and nothing in pink.
        assertEquals("SEARCH".length(), tinted(demo, Cell.COLOR_PURPLE));
        assertEquals(0, tinted(demo, Cell.COLOR_PINK));

        String before = letters(demo);
        demo.resetBoard();
        // A reset must deal fresh letters, yet the three words must still be spelled on the new
        // grid.
        assertNotEquals(before, letters(demo));
        assertEquals(0, tinted(demo, Cell.COLOR_PURPLE));
        for (int i = 0; i < 3; i++) {
            assertEquals(demo.getWordList()[i], spelled(demo, i));
        }
    }

    @Test
    public void aBoardMadeInCodeDrawsItsNineByNineLetters() {
        WordBoardDemo demo = new WordBoardDemo(startUp());
        String letters = drawnLetters(demo);

        // Built in code, the board has 9 columns rather than the 10 of the start screen's board.
        assertEquals(9, demo.getCellCol());
        assertTrue(letters.matches("[A-Z]{81}"));
        // The 81 drawn letters end with the corner cell (8, 8).
        assertEquals(demo.getCellPool().getCell(8, 8).getLetter(), letters.charAt(80));
    }

    /** The board's 10 rows of 10 letters, row by row. */
    private static String letters(WordBoardDemo demo) {
        StringBuilder letters = new StringBuilder();
        for (int n = 0; n < 100; n++) {
            letters.append(demo.getCellPool().getCell(n % 10, n / 10).getLetter());
        }
        return letters.toString();
    }
}
