/*
 * Holds one grid square: its letter, its column (x) and row (y), a word index, a solved flag and
 * nine line-mark slots. markLine records which numbered lines pass through the square, and
 * WordBoardView.drawBoard tints the square once for each nonzero slot, using the nine colour
 * constants in slot order.
 */
package com.dalvomex.word.search;

import android.graphics.Color;

import java.util.Arrays;

public class Cell {

    private char letter;
    private int x;
    private int y;

    /**
     * Slot k-1 holds k once line k has been marked and 0 otherwise; for example markLine(3) sets
     * marks[2] to 3.
     */
    private int[] marks = {0,0,0,0,0,0,0,0,0};
    private int wordIndex;
    private boolean solved;

    /**
     * Tint colours for mark slots 0 to 8, in this order: pink is drawn for slot 0 and brown for
     * slot 8.
     */
    public static final int COLOR_PINK = Color.parseColor("#D81B60");
    public static final int COLOR_PURPLE = Color.parseColor("#9C27B0");
    public static final int COLOR_DEEP_PURPLE = Color.parseColor("#673AB7");
    public static final int COLOR_INDIGO = Color.parseColor("#3F51B5");
    public static final int COLOR_TEAL = Color.parseColor("#00897B");
    public static final int COLOR_GREEN = Color.parseColor("#2E7D32");
    public static final int COLOR_OLIVE = Color.parseColor("#827717");
    public static final int COLOR_ORANGE = Color.parseColor("#FF6F00");
    public static final int COLOR_BROWN = Color.parseColor("#6D4C41");

    public Cell() {
        this('A', 0, 0);
    }

    public Cell(char letter, int x, int y) {
        setLetter(letter);
        setX(x);
        setY(y);
        wordIndex = 0;
        solved = false;
        Arrays.fill(marks,0);
    }

    public void setLetter(char letter) {
        this.letter = letter;
    }

    /**
     * Numbers outside 1 to 9 are ignored, so zero and negative values never reach the array, and
     * marking the same number twice changes nothing.
     */
    public void markLine(int number){
        if ((number >= 1) && (number <= marks.length)) {
            marks[number - 1] = number;
        }
    }

    /**
     * Returns the array itself, so writes made by a caller change this cell's marks.
     */
    public int[] getMarks(){
        return marks;
    }

    public void setWordIndex(int index) {
        wordIndex = index;
    }

    public boolean isSolved(){
        return solved;
    }

    public char getLetter() {
        return letter;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getWordIndex() {
        return wordIndex;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
