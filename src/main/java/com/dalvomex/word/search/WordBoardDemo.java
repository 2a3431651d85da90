/*
 * A custom Android View that builds a letter grid, hides a fixed three-word list in it and draws
 * the result with colored overlays. resetBoard fills a WordGrid with random capital letters, then
 * placeAllWords picks random start cells and, by the corner region the start falls in, hands each
 * word to a placer that tries one of eight directions. Each placer checks every target cell before
 * writing, so a failed try leaves the grid unchanged, and a success records start and end cells as
 * row*cellCol+col in wordPosBegin and wordPosEnd. onMeasure derives a square cell size and
 * centering padding from the measured size, and onDraw paints letters, word marks, solved cells,
 * the selection and the hint cell using that size.
 */
package com.dalvomex.word.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Demo view that lays out a fixed word list randomly on a grid of letters.
 * <p/>
 */

public class WordBoardDemo extends View {
    static final int foundColor = Color.parseColor("#E9F47B"); // For found word background color, yellow
    static final int selectedColor = Color.parseColor("#E0E0E0"); // For a selected word background color, light grey

    /**
     * Letter grid shared by placement and drawing; the first resetBoard builds it and later calls
     * refill it in place unless it has been set to null.
     */
    private WordGrid cellPool;
    /**
     * Pixel side of one square cell; it stays 0 until onMeasure sees at least 180 px in both
     * directions.
     */
    private float cellSize;
    /**
     * Recomputed for every letter in drawBoard, so the value set in onMeasure is only a starting
     * point.
     */
    private int textOffsetX;
    private int textOffsetY;
    private Paint textPaint;
    private Paint bitmapPaint;
    private Paint blackPaint;
    private Paint hintPaint;
    private Paint cellPaint;
    /**
     * Drawn through bitmapPaint at alpha 30 when touch selection is off.
     */
    private Bitmap fingerBitmap;
    /**
     * Grid size in rows and columns; both must be set before resetBoard, which sizes the letter
     * array from them.
     */
    private int cellRow = 0;
    private int cellCol = 0;
    /**
     * Index i here matches index i of wordPosBegin, wordPosEnd and wordFound, so all four arrays
     * must keep the same length.
     */
    private String[] wordList = {"WORD", "SEARCH", "GAME"};
    /**
     * Cell index of each word's first letter, as row*cellCol+col; wordPosEnd holds the last letter
     * in the same form.
     */
    private int wordPosBegin[] = {0, 0, 0};
    private int wordPosEnd[] = {0, 0, 0};
    /**
     * 0 means not found; setWordSearch stores idx+1 so a found word is always nonzero.
     */
    private int wordFound[] = {0, 0, 0};
    /**
     * False while resetBoard rebuilds the grid, true once placement has run, even if not every
     * word fit.
     */
    private boolean dataReadyFlag = false;
    /**
     * -1 means no selected cell; drawBoard draws a cursor only when both values lie inside the
     * grid.
     */
    private int selectedCol = -1, selectedRow = -1;
    /**
     * Chooses between the grey selection overlay and the finger bitmap in drawBoard.
     */
    private boolean useTouchSelection = true;
    public WordBoardDemo(Context context) {
        // The two-argument constructor creates the paints, then a new pool is made at 9x9.
        this(context, null);

        cellRow = 9;
        cellCol = 9;
        // Clearing the pool makes resetBoard build a new WordGrid at 9x9 instead of refilling the
        // 10x10 one the delegated constructor already generated.
        cellPool = null;
        resetBoard();
    }


    /**
     * Layout constructor; it builds every Paint and the finger bitmap before resetBoard, so the
     * view holds letters and placed words before its first draw.
     */
    public WordBoardDemo(Context context, AttributeSet attrs) {
        super(context, attrs);
        dataReadyFlag = false;

        cellRow = 10;
        cellCol = 10;
        bitmapPaint = new Paint();
        // Low alpha keeps the finger image faint over the letters.
        bitmapPaint.setAlpha(30);
        blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);

        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);

        hintPaint = new Paint();
        hintPaint.setColor(Color.YELLOW);
        // Yellow at alpha 100 lets the hinted letter show through.
        hintPaint.setAlpha(100);

        cellPaint = new Paint();

        fingerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.finger_touch);

        resetBoard();
    }

    /**
     * One random try in one of eight directions, r uniform over 0..7; unlike the Mix placers there
     * is no fallback, so a blocked or out-of-bounds direction just returns false and the caller
     * draws new coordinates.
     */
    private boolean placeWord(String word, int wordIdx, int xcoord, int ycoord) {
        int r = (int)(Math.random() * 8 );
         if( r == 0 ) // right
            return placeWordRight(word, wordIdx, xcoord, ycoord);
        if( r == 1 ) // down
            return placeWordDown(word, wordIdx, xcoord, ycoord);
        if( r == 2 ) // left
            return placeWordLeft(word, wordIdx, xcoord, ycoord);
        if( r == 3) // up
            return placeWordUp(word, wordIdx, xcoord, ycoord);
        if( r == 4 ) // down_right
            return placeWordDownRight(word, wordIdx, xcoord, ycoord);
        if( r == 5 ) // up_right
            return placeWordUpRight(word, wordIdx, xcoord, ycoord);
        if( r == 6 ) // down_left
            return placeWordDownLeft(word, wordIdx, xcoord, ycoord);
        else // up_left
            return placeWordUpLeft(word, wordIdx, xcoord, ycoord);
}

    private boolean placeAllWords() {
        /*
         * Tries to deploy the words of the word list randomly on the grid.
         *
         * Returns TRUE if it has been possible to deploy all words
         * or FALSE if one or several words still can't be placed.
         */

        if( cellRow == 0 || cellCol == 0 )
            return false;

        int wordIdx = 0; // Index of the word currently being placed
        int loop = 0; // The "timeout" loop count

        // Trying to place each word
        while (wordIdx < wordList.length) {
            // Give up after 30 attempts
            if (++loop > 30) {
                // The count covers every pass, including skipped short words and failed tries, so
                // 30 is the budget for the whole list, not per word; words placed before this
                // point stay in the grid and resetBoard ignores the false.
                return false;
            }

            // Getting x and y random values pare
            int y = (int) (Math.random() * cellRow);
            // x is a column in 0..cellCol-1 and y a row in 0..cellRow-1.
            int x = (int) (Math.random() * cellCol);

            String word = wordList[wordIdx];
            if( word == null || word.length() <3) {
                // Missing or too short words are skipped
                wordIdx++;
                continue;
            }
            Log.v("WordGame", "idx:" +wordIdx + " , x:" + x + " , y:" + y + " , word:" +word);

            // Start cells near a corner go to the Mix placer whose diagonal runs away from that
            // corner; the wider rings of 3 and 4 take only shorter words. Example: x=3, y=3 with
            // SEARCH (6 letters) misses this test, passes the next since 6 < 8, and tries
            // down-right first.
            if( x <= 2 && y <= 2 ) {
                if (placeWordDownRightMix(word, wordIdx, x, y) == false)
                    continue;
            }
            else if( x <= 3 && y <= 3 && word.length() < 8) {
                if (placeWordDownRightMix(word, wordIdx, x, y) == false)
                    continue;
            }
            else if( x <= 4 && y <= 4 && word.length() < 7) {
                if (placeWordDownRightMix(word, wordIdx, x, y) == false)
                    continue;
            }
            else if( x >= 7 && y >= 7) {
                if (placeWordUpLeftMix(word, wordIdx, x, y) == false)
                    continue;
            }
            else if( x >= 6 && y >= 6 && word.length() < 8) {
                if (placeWordUpLeftMix(word, wordIdx, x, y) == false)
                    continue;
            }
            else if( x >= 5 && y >= 5 && word.length() < 7) {
                if (placeWordUpLeftMix(word, wordIdx, x, y) == false)
                    continue;
            }
            else if( x <= 2 && y >= 7) {
                if (placeWordUpRightMix(word, wordIdx, x, y) == false)
                    continue;
            }
            else if( x <= 3 && y >= 6 && word.length() < 8) {
                if (placeWordUpRightMix(word, wordIdx, x, y) == false)
                    continue;
            }
            else if( x <= 4 && y >= 5 && word.length() < 7) {
                if (placeWordUpRightMix(word, wordIdx, x, y) == false)
                    continue;
            }
            else if( x >= 7 && y <= 2) {
                if (placeWordDownLeftMix(word, wordIdx, x, y) == false)
                    continue;
            }
            else if( x >= 6 && y <= 3 && word.length() < 8) {
                if (placeWordDownLeftMix(word, wordIdx, x, y) == false)
                    continue;
            }
            else if( x >= 5 && y <= 4 && word.length() < 8) {
                if (placeWordDownLeftMix(word, wordIdx, x, y) == false)
                    continue;
            }
            else if (word.length() <= 5) {
                if (placeWord(word, wordIdx, x, y) == false)
                    continue;
            }
            else
                continue;

            // The word index advances only after a successful placement; a failed try leaves
            // wordIdx unchanged so the same word is retried.
            wordIdx++;
        }

        // Reached only when every word has been placed or skipped.
        return true;
    }

    /**
     * Writes the word upward from (xcoord, ycoord): letter i goes to row ycoord-i, so the word
     * reads from the start cell towards row 0.
     */
    private boolean placeWordUp(String word, int wordIdx, int xcoord, int ycoord) {

        int len = word.length();
        // Rows ycoord down to ycoord-len+1 must be at least 0; GAME at ycoord 3 uses rows 3..0 and
        // fits, at ycoord 2 it does not.
        if( ycoord + 1 < len ) { // Not enough space to fit the all word vertically
            return false;
        }

        // Checking that the current word can be placed at this position
        for (int i = 0; i < len; i++) {
            // A cell blocks only when it already belongs to a word and holds a different letter,
            // so crossing words may share a matching letter; all cells are checked before any
            // write, so a rejected try leaves the grid as it was.
            if (cellPool.getCell(xcoord, ycoord-i).getWordIndex() !=0 &&
                     (cellPool.getCell(xcoord, ycoord-i).getWordIndex() == 0 ||
                      cellPool.getCell(xcoord, ycoord-i).getLetter() != word.charAt(i) ))
                return false;
        }

        // Place the word here.
        for (int i = 0; i < len; i++) {
            // Word indexes are stored 1-based so that 0 can mean the cell belongs to no word; a
            // shared cell takes the index of the word written last.
            cellPool.getCell(xcoord, ycoord-i).setWordIndex(wordIdx+1);
            cellPool.getCell(xcoord, ycoord-i).markLine(wordIdx+1);
            cellPool.getCell(xcoord, ycoord-i).setLetter(word.charAt(i));
        }

        // GAME placed up from (4, 6) on 10 columns gives begin 64 and end 34.
        wordPosBegin[wordIdx] = cellCol*ycoord+xcoord;
        wordPosEnd[wordIdx] = cellCol*(ycoord-len+1)+xcoord;
        return true;
    }

    private boolean placeWordRight(String word, int wordIdx, int xcoord, int ycoord) {
        int len = word.length();
        // x+len must not exceed cellCol: GAME at x=6 on 10 columns fills columns 6..9.
        if( xcoord + len > cellCol ) { // Not enough space to fit the all word horizontally
            return false;
        }

        for (int i = 0; i < len; i++) {
            if( cellPool.getCell(xcoord+i, ycoord).getWordIndex() !=0 &&
                    (cellPool.getCell(xcoord+i, ycoord).getWordIndex() == 0 ||
                            cellPool.getCell(xcoord+i, ycoord).getLetter() != word.charAt(i) ))
                return false;
        }

        for (int i = 0; i < len; i++) {
            cellPool.getCell(xcoord+i, ycoord).setWordIndex(wordIdx+1);
            cellPool.getCell(xcoord+i, ycoord).markLine(wordIdx+1);
            cellPool.getCell(xcoord+i, ycoord).setLetter(word.charAt(i));
        }

        // GAME placed right from (2, 1) on 10 columns gives begin 12 and end 15.
        wordPosBegin[wordIdx] = cellCol*ycoord+xcoord;
        wordPosEnd[wordIdx] = cellCol*ycoord+xcoord+len-1;

        return true;
    }

    /**
     * Tries the up-right diagonal first, then right and up in an order set by a coin flip; each
     * try writes nothing on failure, so the next try needs no undo.
     */
    private boolean placeWordUpRightMix(String word, int wordIdx, int xcoord, int ycoord) {
        if( placeWordUpRight(word, wordIdx, xcoord, ycoord) == true ) {
            return true;
        }

        // Diagonal placement failed, try the straight directions in random order
        int r = (int)(Math.random() * 2);
        if( r == 0 ) {
            if( placeWordRight(word, wordIdx, xcoord, ycoord) == true) {
                return true;
            }

            if( placeWordUp(word, wordIdx, xcoord, ycoord) == true)
                return true;
        }
        else {
            if( placeWordUp(word, wordIdx, xcoord, ycoord) == true) {
                return true;
            }

            if( placeWordRight(word, wordIdx, xcoord, ycoord) == true)
                return true;
        }

        return false;
    }

    /**
     * Letter i goes to (xcoord+i, ycoord-i), so the word climbs one row per column and needs len
     * free cells on both axes.
     */
    private boolean placeWordUpRight(String word, int wordIdx, int xcoord, int ycoord) {
        int len = word.length();

        if( xcoord + len > cellCol ) { // Not enough space to fit the all word horizontally
            return false;
        }

        if( ycoord + 1 < len ) { // Not enough space to fit the all word vertically
            return false;
        }

        for (int i = 0; i < len; i++) {
            if( cellPool.getCell(xcoord+i, ycoord-i).getWordIndex() !=0 &&
                    (cellPool.getCell(xcoord+i, ycoord-i).getWordIndex() == 0 ||
                            cellPool.getCell(xcoord+i, ycoord-i).getLetter() != word.charAt(i) ))
                return false;
        }

        for (int i = 0; i < len; i++) {
            cellPool.getCell(xcoord+i, ycoord-i).setWordIndex(wordIdx+1);
            cellPool.getCell(xcoord+i, ycoord-i).markLine(wordIdx+1);
            cellPool.getCell(xcoord+i, ycoord-i).setLetter(word.charAt(i));
        }

        wordPosBegin[wordIdx] = cellCol*ycoord+xcoord;
        // GAME from (2, 5) on 10 columns gives begin 52 and end 25, the cell at column 5, row 2.
        wordPosEnd[wordIdx] = cellCol*(ycoord-len+1)+xcoord+len-1;
        return true;
    }

        /**
         * Same scheme as the up-right variant: diagonal first, then right and down in coin-flip
         * order.
         */
        private boolean placeWordDownRightMix(String word, int wordIdx, int xcoord, int ycoord) {
        if( placeWordDownRight(word, wordIdx, xcoord, ycoord) == true ) {
            return true;
        }

        // Diagonal placement failed, try the straight directions in random order
        int r = (int)(Math.random() * 2);
        if( r == 0 ) {
            if( placeWordRight(word, wordIdx, xcoord, ycoord) == true) {
                return true;
            }

            if( placeWordDown(word, wordIdx, xcoord, ycoord) == true)
                return true;
        }
        else {
            if( placeWordDown(word, wordIdx, xcoord, ycoord) == true) {
                return true;
            }

            if( placeWordRight(word, wordIdx, xcoord, ycoord) == true)
                return true;
        }
        return false;
    }

    /**
     * Letter i goes to (xcoord+i, ycoord+i), so both axes need len cells from the start cell
     * onward.
     */
    private boolean placeWordDownRight(String word, int wordIdx, int xcoord, int ycoord) {
          int len = word.length();

        if( ycoord + len > cellRow ) { // Not enough space to fit the all word vertically
            return false;
        }

        if( xcoord + len > cellCol ) { // Not enough space to fit the all word horizontally
            return false;
        }

        for (int i = 0; i < len; i++) {
            if( cellPool.getCell(xcoord+i, ycoord+i).getWordIndex() !=0 &&
                    (cellPool.getCell(xcoord+i, ycoord+i).getWordIndex() == 0 ||
                            cellPool.getCell(xcoord+i, ycoord+i).getLetter() != word.charAt(i) ))
                return false;
        }

        for (int i = 0; i < len; i++) {
            cellPool.getCell(xcoord+i, ycoord+i).setWordIndex(wordIdx+1);
            cellPool.getCell(xcoord+i, ycoord+i).markLine(wordIdx+1);
            cellPool.getCell(xcoord+i, ycoord+i).setLetter(word.charAt(i));
        }

        wordPosBegin[wordIdx] = cellCol*ycoord+xcoord;
        // WORD from (1, 1) on 10 columns gives begin 11 and end 44.
        wordPosEnd[wordIdx] = cellCol*(ycoord+len-1)+xcoord+len-1;

        return true;
    }

    /**
     * Letter i goes to row ycoord+i, so the word reads top to bottom.
     */
    private boolean placeWordDown(String word, int wordIdx, int xcoord, int ycoord) {

        int len = word.length();
        if( ycoord + len > cellRow ) { // Not enough space to fit the all word vertically
            return false;
        }

        for (int i = 0; i < len; i++) {
            if( cellPool.getCell(xcoord, ycoord+i).getWordIndex() !=0 &&
                    (cellPool.getCell(xcoord, ycoord+i).getWordIndex() == 0 ||
                                cellPool.getCell(xcoord, ycoord+i).getLetter() != word.charAt(i) ))
                return false;
        }

        for (int i = 0; i < len; i++) {
                cellPool.getCell(xcoord, ycoord+i).setWordIndex(wordIdx+1);
                cellPool.getCell(xcoord, ycoord+i).markLine(wordIdx+1);
                cellPool.getCell(xcoord, ycoord+i).setLetter(word.charAt(i));
        }

        wordPosBegin[wordIdx] = cellCol*ycoord+xcoord;
        // SEARCH down from (0, 2) on a 10x10 grid passes the bound (2+6 ≤ 10) and gives begin 20
        // and end 70.
        wordPosEnd[wordIdx] = cellCol*(ycoord+len-1)+xcoord;

        return true;
    }

    /**
     * Letter i goes to column xcoord-i, so the word reads right to left from the start cell.
     */
    private boolean placeWordLeft(String word, int wordIdx, int xcoord, int ycoord) {

        int len = word.length();
        // Columns xcoord down to xcoord-len+1 must be at least 0.
        if( xcoord + 1 < len ) { // Not enough space to fit the all word horizontally
            return false;
        }

        for (int i = 0; i < len; i++) {
            if( cellPool.getCell(xcoord-i, ycoord).getWordIndex() !=0 &&
                    (cellPool.getCell(xcoord-i, ycoord).getWordIndex() == 0 ||
                            cellPool.getCell(xcoord-i, ycoord).getLetter() != word.charAt(i) ))
                return false;
        }

        for (int i = 0; i < len; i++) {
            cellPool.getCell(xcoord-i, ycoord).setWordIndex(wordIdx+1);
            cellPool.getCell(xcoord-i, ycoord).markLine(wordIdx+1);
            cellPool.getCell(xcoord-i, ycoord).setLetter(word.charAt(i));
        }

        wordPosBegin[wordIdx] = cellCol*ycoord+xcoord;
        // GAME placed left from (5, 2) on 10 columns gives begin 25 and end 22.
        wordPosEnd[wordIdx] = cellCol*ycoord+xcoord-len+1;

        return true;
    }

    /**
     * Diagonal up-left first, then left and up in coin-flip order.
     */
    private boolean placeWordUpLeftMix(String word, int wordIdx, int xcoord, int ycoord) {
        if( placeWordUpLeft(word, wordIdx, xcoord, ycoord) == true ) {
            return true;
        }

        // Diagonal placement failed, try the straight directions in random order
        int r = (int)(Math.random() * 2);
        if( r == 0 ) {
            if( placeWordLeft(word, wordIdx, xcoord, ycoord) == true) {
                return true;
            }

            if( placeWordUp(word, wordIdx, xcoord, ycoord) == true)
                return true;
        }
        else {
            if( placeWordUp(word, wordIdx, xcoord, ycoord) == true) {
                return true;
            }

            if( placeWordLeft(word, wordIdx, xcoord, ycoord) == true)
                return true;
        }

        return false;
    }

    /**
     * Letter i goes to (xcoord-i, ycoord-i), so both coordinates must be at least len-1.
     */
    private boolean placeWordUpLeft(String word, int wordIdx, int xcoord, int ycoord) {

        int len = word.length();
        if( xcoord + 1 < len ) { // Not enough space to fit the all word horizontally
            return false;
        }

        if( ycoord + 1 < len ) { // Not enough space to fit the all word vertically
            return false;
        }

        for (int i = 0; i < len; i++) {
            if( cellPool.getCell(xcoord-i, ycoord-i).getWordIndex() !=0 &&
                    (cellPool.getCell(xcoord-i, ycoord-i).getWordIndex() == 0 ||
                            cellPool.getCell(xcoord-i, ycoord-i).getLetter() != word.charAt(i) ))
                return false;
        }

        for (int i = 0; i < len; i++) {
            cellPool.getCell(xcoord-i, ycoord-i).setWordIndex(wordIdx+1);
            cellPool.getCell(xcoord-i, ycoord-i).markLine(wordIdx+1);
            cellPool.getCell(xcoord-i, ycoord-i).setLetter(word.charAt(i));
        }

        wordPosBegin[wordIdx] = cellCol*ycoord+xcoord;
        // GAME from (9, 9) on 10 columns gives begin 99 and end 66.
        wordPosEnd[wordIdx] = cellCol*(ycoord-len+1)+xcoord-len+1;

        return true;
    }

    /**
     * Diagonal down-left first, then left and down in coin-flip order.
     */
    private boolean placeWordDownLeftMix(String word, int wordIdx, int xcoord, int ycoord) {
        if( placeWordDownLeft(word, wordIdx, xcoord, ycoord) == true ) {
            return true;
        }

        // Diagonal placement failed, try the straight directions in random order
        int r = (int)(Math.random() * 2);
        if( r == 0 ) {
            if( placeWordLeft(word, wordIdx, xcoord, ycoord) == true) {
                return true;
            }

            if( placeWordDown(word, wordIdx, xcoord, ycoord) == true)
                return true;
        }
        else {
            if( placeWordDown(word, wordIdx, xcoord, ycoord) == true) {
                return true;
            }

            if( placeWordLeft(word, wordIdx, xcoord, ycoord) == true)
                return true;
        }

        return false;
    }

    /**
     * Letter i goes to (xcoord-i, ycoord+i): leftward bound on x, downward bound on y.
     */
    private boolean placeWordDownLeft(String word, int wordIdx, int xcoord, int ycoord) {

        int len = word.length();
        if( xcoord + 1 < len ) { // Not enough space to fit the all word horizontally
            return false;
        }

        if( ycoord + len > cellRow ) { // Not enough space to fit the all word vertically
            return false;
        }

        for (int i = 0; i < len; i++) {
            if( cellPool.getCell(xcoord-i, ycoord+i).getWordIndex() !=0 &&
                    (cellPool.getCell(xcoord-i, ycoord+i).getWordIndex() == 0 ||
                            cellPool.getCell(xcoord-i, ycoord+i).getLetter() != word.charAt(i) ))
                return false;
        }

        for (int i = 0; i < len; i++) {
            cellPool.getCell(xcoord-i, ycoord+i).setWordIndex(wordIdx+1);
            cellPool.getCell(xcoord-i, ycoord+i).markLine(wordIdx+1);
            cellPool.getCell(xcoord-i, ycoord+i).setLetter(word.charAt(i));
        }

        wordPosBegin[wordIdx] = cellCol*ycoord+xcoord;
        // GAME from (8, 0) on 10 columns gives begin 8 and end 35, the cell at column 5, row 3.
        wordPosEnd[wordIdx] = cellCol*(ycoord+len-1)+xcoord-len+1;

        return true;
    }

    /**
     * Regenerates the whole board at the current size and can be called again for a fresh puzzle.
     */
    public void resetBoard() {

        // Lets getDataReadyFlag report false until placement below has finished.
        dataReadyFlag = false;
        int len = cellRow * cellCol;
        char[] grid = new char[len];

        // Filling the grid with random capital letters
        for (int i = 0; i < len; i++) {
            // Adds 0..25 to 65, the code of 'A', giving a letter from 'A' to 'Z'.
            char ch = (char)((int) (Math.random() * 26) + 65); // Register a latin letter
             grid[i] = ch;
        }

        // Reuses the existing grid when there is one; the char array matches its size only while
        // cellRow and cellCol are unchanged.
        if (cellPool == null) {
            cellPool = new WordGrid(grid, cellCol, cellRow);
        } else {
            cellPool.fillCells(grid);
        }

        // Clearing found flags hides the highlight of the first three words' marks until
        // setWordSearch flags them again.
        for (int i = 0; i < wordFound.length; i++)
            wordFound[i] = 0;

        for(int i=0; i < wordPosBegin.length; i++)
            wordPosBegin[i] = 0;

        // Trying to place all the words
        placeAllWords();
        // Set even when placeAllWords returned false, so ready means placement ran, not that every
        // word fit.
        dataReadyFlag = true;

        Log.v("WordGame", "WordBoardView : cellPool:" + cellPool +" , cellRow:" + cellRow );
    }

    /**
     * Out-of-range indexes are ignored; storing idx+1 keeps a found flag nonzero even for word 0,
     * which drawBoard reads to reveal that word's marks.
     */
    public void setWordSearch(int idx) {
        if( idx < 0 || idx >= wordFound.length )
            return;


        wordFound[idx] = idx+1;
    }

    /**
     * Paints each cell in a fixed order, letter then mark overlays then solved color, then the
     * selection and finally the hint cell, so later semi-transparent rectangles blend over earlier
     * ones.
     */
    protected void drawBoard(Canvas canvas, int offsetX, int offsetY) {
        // Ascent is negative, so subtracting it moves the baseline down from the top of the cell
        // by the glyph height.
        float textAscent = textPaint.ascent();

        if( cellPool == null || cellRow == 0 || cellCol ==0 )
            return;

        for (int y = 0; y < cellRow; y++) {
            for (int x = 0; x < cellCol; x++) {
                Cell cell = cellPool.getCell(x, y);
                int _x = Math.round(x * cellSize + offsetX);
                int _y = Math.round(y * cellSize + offsetY);

                // Only capital letters are drawn; any other character leaves the cell blank.
                if( cell.getLetter() >= 'A' && cell.getLetter() <= 'Z') {
                    // Centers each glyph: cellSize 107 with a glyph 60 px wide gives an offset of
                    // 23.
                    textOffsetX = (int) (cellSize  - textPaint.measureText(String.valueOf(cell.getLetter()))) / 2;
                    canvas.drawText(String.valueOf(cell.getLetter()), _x + textOffsetX, _y + textOffsetY - textAscent, textPaint);
                }

                // Marks 0..2 paint only once the matching word is flagged in wordFound; marks 3..8
                // below paint whenever set. The length checks keep shorter mark arrays from being
                // indexed out of range.
                if( cell.getMarks().length >= 1 && cell.getMarks()[0] != 0 && wordFound.length >=1 && wordFound[0] != 0) {
                    cellPaint.setColor(Cell.COLOR_PINK);
                    cellPaint.setAlpha(100); // semi-transparent to reveal a letter
                    canvas.drawRect(_x, _y, _x + cellSize, _y + cellSize, cellPaint);
                }

                if( cell.getMarks().length >= 2 && cell.getMarks()[1] != 0 && wordFound.length >=2 && wordFound[1] != 0) {
                    cellPaint.setColor(Cell.COLOR_PURPLE);
                    cellPaint.setAlpha(100); // semi-transparent to reveal a letter
                    canvas.drawRect(_x, _y, _x + cellSize, _y + cellSize, cellPaint);
                }

                if( cell.getMarks().length >= 3 && cell.getMarks()[2] != 0 && wordFound.length >=3 && wordFound[2] != 0) {
                    cellPaint.setColor(Cell.COLOR_DEEP_PURPLE);
                    cellPaint.setAlpha(100); // semi-transparent to reveal a letter
                    canvas.drawRect(_x, _y, _x + cellSize, _y + cellSize, cellPaint);
                }

                if( cell.getMarks().length >= 4 && cell.getMarks()[3] != 0) {
                    cellPaint.setColor(Cell.COLOR_INDIGO);
                    cellPaint.setAlpha(100); // semi-transparent to reveal a letter
                    canvas.drawRect(_x, _y, _x + cellSize, _y + cellSize, cellPaint);
                }

                if( cell.getMarks().length >= 5 && cell.getMarks()[4] != 0) {
                    cellPaint.setColor(Cell.COLOR_TEAL);
                    cellPaint.setAlpha(100); // semi-transparent to reveal a letter
                    canvas.drawRect(_x, _y, _x + cellSize, _y + cellSize, cellPaint);
                }

                if( cell.getMarks().length >= 6 && cell.getMarks()[5] != 0) {
                    cellPaint.setColor(Cell.COLOR_GREEN);
                    cellPaint.setAlpha(100); // semi-transparent to reveal a letter
                    canvas.drawRect(_x, _y, _x + cellSize, _y + cellSize, cellPaint);
                }

                if( cell.getMarks().length >= 7 && cell.getMarks()[6] != 0) {
                    cellPaint.setColor(Cell.COLOR_OLIVE);
                    cellPaint.setAlpha(100); // semi-transparent to reveal a letter
                    canvas.drawRect(_x, _y, _x + cellSize, _y + cellSize, cellPaint);
                }

                if( cell.getMarks().length >= 8 && cell.getMarks()[7] != 0) {
                    cellPaint.setColor(Cell.COLOR_ORANGE);
                    cellPaint.setAlpha(100); // semi-transparent to reveal a letter
                    canvas.drawRect(_x, _y, _x + cellSize, _y + cellSize, cellPaint);
                }
                if( cell.getMarks().length >= 9 && cell.getMarks()[8] != 0) {
                    cellPaint.setColor(Cell.COLOR_BROWN);
                    cellPaint.setAlpha(100); // semi-transparent to reveal a letter
                    canvas.drawRect(_x, _y, _x + cellSize, _y + cellSize, cellPaint);
                }

                // Solved cells carrying none of the nine marks get the found color; a cell with
                // fewer than nine marks never takes this branch.
                if( cell.isSolved() && cell.getMarks().length >= 9 && cell.getMarks()[0] == 0 && cell.getMarks()[1] == 0 && cell.getMarks()[2] == 0 && cell.getMarks()[3] == 0
                        &&cell.getMarks()[4] == 0 && cell.getMarks()[5] == 0&& cell.getMarks()[6] == 0&& cell.getMarks()[7] == 0&& cell.getMarks()[8] == 0){
                    cellPaint.setColor(foundColor);
                    cellPaint.setAlpha(100); // semi-transparent to reveal a letter
                    canvas.drawRect(_x, _y, _x + cellSize, _y + cellSize, cellPaint);
                }
            }

            // Cursored cell
            if (useTouchSelection && selectedRow >= 0 && selectedRow < cellRow && selectedCol >= 0 && selectedCol < cellCol) {
                // selected cell
                int _x = Math.round(selectedCol * cellSize + offsetX);
                int _y = Math.round(selectedRow * cellSize + offsetY);

                    // Alpha 20 keeps the grey selection barely tinted so the letter stays
                    // readable.
                    cellPaint.setColor(selectedColor);
                    cellPaint.setAlpha(20);
                    canvas.drawRect(_x, _y, _x + cellSize, _y + cellSize, cellPaint);
                }
            else if (!useTouchSelection && fingerBitmap != null && selectedRow >= 0 && selectedRow < cellRow && selectedCol >= 0 && selectedCol < cellCol) {
                // Offsets of a fifth across and half down place the finger image inside the
                // selected cell.
                int _x = Math.round(selectedCol * cellSize + offsetX + cellSize / 5);
                int _y = Math.round(selectedRow * cellSize + offsetY + cellSize / 2);
                canvas.drawBitmap(fingerBitmap, _x, _y, bitmapPaint);
            }
        }

        // Hint cell from the pool's current cell, with its column and row scaled by cellSize and
        // shifted by the padding.
        if (cellPool.getCurrent() != null) {
            // Indicate with hint area
            int _x = Math.round(cellPool.getCurrent().getX() * cellSize) + offsetX;
            int _y = Math.round(cellPool.getCurrent().getY() * cellSize) + offsetY;

            canvas.drawRect(_x, _y, _x + cellSize, _y + cellSize, hintPaint);
        }
    }

    public int getCellCol() {
        return cellCol;
    }

    /**
     * Returns the live grid, so callers see and share every later change resetBoard makes.
     */
    public WordGrid getCellPool() {
        return cellPool;
    }

    /**
     * Lets callers wait until resetBoard has finished before reading word positions.
     */
    public boolean getDataReadyFlag() {
        return dataReadyFlag;
    }

    public String[] getWordList() {
         return wordList;
    }
    /**
     * Returns the array itself, so values written by a later resetBoard show up through the same
     * reference.
     */
    public int[] getWordPosBegin() {
        return wordPosBegin;
    }

    public int[] getWordPosEnd() {
        return wordPosEnd;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Padding set in onMeasure is what centers the grid in the view.
        drawBoard(canvas, getPaddingLeft(), getPaddingTop());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call records measured dimensions before the cell size is derived.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Keep cells square, sized so the grid fits the smaller dimension
        if( cellCol == 0 || cellRow == 0)
            return;

        // Below 180 px in either direction the previous cellSize and padding are kept.
        if (widthSize < 180 || heightSize < 180)
            return;

        // Both divisions are integer, so cellSize is a whole number of pixels; 1080x1500 with a
        // 10x10 grid gives min(107, 149) = 107.
        cellSize = Math.min((widthSize - 4) / cellCol, (heightSize - 4) / cellRow);
        // The leftover space is split evenly: x padding (1080-1070)/2 = 5 and y padding
        // (1500-1070)/2 = 215.
        int xPadding = (int) (widthSize - cellSize * cellCol) / 2;
        int yPadding = (int) (heightSize - cellSize * cellRow) / 2;
        setPadding(xPadding, yPadding, xPadding, yPadding);


        // Text fills 90% of the cell: 107 gives 96.3.
        textPaint.setTextSize(cellSize * 0.9f);
        Typeface font = Typeface.create("Arial", Typeface.BOLD);
        textPaint.setTypeface(font);
        // The cast applies to the difference before halving: (int)(107-96.3) = 10, then 10/2 = 5.
        textOffsetY = (int)(cellSize - textPaint.getTextSize()) / 2;
        textOffsetX = (int)(cellSize - textPaint.measureText("9")) / 2;

    }

    /**
     * Returning true claims every touch event, and the method takes no other action on it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
