/*
 * Builds a rows-by-columns grid of Cell objects from a flat, row-major character array; getCell
 * takes the column first, then the row.
 */
package com.dalvomex.word.search;

public class WordGrid {

    private int columnCount;
    private int rowCount;

    private Cell[][] cells;
    private Cell current;


    public WordGrid(char[] arrays, int columns, int rows) {
        this.rowCount = rows;
        this.columnCount = columns;
        createCells();
        fillCells(arrays);
    }

    /**
     * The array is indexed [row][column], and coordinates outside the grid throw
     * ArrayIndexOutOfBoundsException.
     */
    public Cell getCell(int xCor, int yCor){
        return cells[yCor][xCor];
    }

    protected void createCells() {
        cells = new Cell[rowCount][columnCount];
    }

    protected void fillCells(char[] arraysChar) {
        if ( arraysChar == null ) {
            return;
        }

        // A null array, or one whose length differs from rows times columns, leaves every cell
        // null.
        if (arraysChar.length != rowCount * columnCount){
            return;
        }

        for (int i = 0 ; i < rowCount * columnCount ; i++){
            // Index i maps to row i/columnCount and column i%columnCount, so with 8 columns i = 19
            // is row 2, column 3. Characters that are not letters are stored as 'A'.
            if ((arraysChar[i] >= 'A' && arraysChar[i] <= 'Z') || (arraysChar[i] >= 'a' && arraysChar[i] <= 'z')){
                cells[(i/columnCount)][i%columnCount] = new Cell(arraysChar[i], i%columnCount, i/columnCount);
            } else {
                cells[(i/columnCount)][i%columnCount] = new Cell('A', i%columnCount, i/columnCount);
            }
        }
        current = null;
    }

    public Cell getCurrent() {
        return current;
    }

    /**
     * Clears the current cell.
     */
    public void resetSelection() {
        current = null;
    }
}
