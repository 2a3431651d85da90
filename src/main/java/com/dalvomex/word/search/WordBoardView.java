/*
 * Draws the letter grid of the current game and turns drag gestures into word guesses. onMeasure
 * reads the grid size from the game held by the application object, picks a square cell size that
 * fits the view, and centres the board with padding. drawBoard then paints the letters, the mark
 * tints, the solved highlights and the live selection. onTouchEvent maps touch points to cells and
 * collects up to twelve distinct cells while dragging, and on release submitSelection turns them
 * into a string for markWordFound. The selection array is shared by touch handling, drawing and
 * submission, and is cleared when a gesture starts, is cancelled or ends.
 */
package com.dalvomex.word.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class WordBoardView extends View {

    private Context context;
    /**
     * Null when the application context is not an FAApplication, in which case drawBoard and
     * onMeasure skip their work.
     */
    private FAApplication app;

    private Paint backgroundPaint;
    private Paint textPaint;
    private Paint selectionPaint;
    private Paint highlightPaint;

    /**
     * Side length in pixels of one square cell, set by onMeasure and zero until the first
     * successful measure.
     */
    private float cellSize;
    private int letterOffset;

    /**
     * Copied from the game on each draw. Until it is set, ACTION_DOWN selects nothing.
     */
    private WordGrid grid;
    /**
     * Rows and columns stay 0 until onMeasure reads them, and drawBoard needs at least 6 of each.
     */
    private int rows = 0;
    private int columns = 0;

    /**
     * Cells picked in the current gesture, in order, packed from index 0 with nulls after the last
     * one. At most 12 are held, so any further cells are dropped.
     */
    private Cell[] selection = new Cell[12];

    static final int HIGHLIGHT_COLOR = Color.parseColor("#E9F47B");

    public WordBoardView(Context context) {
        // The two-argument constructor creates the paints that onMeasure and drawBoard use.
        this(context, null);
    }

    public WordBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        if (context.getApplicationContext() instanceof FAApplication) {
            app = (FAApplication) this.context.getApplicationContext();
        }

        this.backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.BLACK);

        this.textPaint = new Paint();
        textPaint.setColor(Color.BLACK);

        this.selectionPaint = new Paint();
        this.selectionPaint.setColor(Color.YELLOW);
        // An alpha of 100 out of 255 keeps the letters under the selection visible.
        this.selectionPaint.setAlpha(100);

        this.highlightPaint = new Paint();
    }

    // Builds the selected word; a cell that leaves the direction set by the first two cells adds a space.
    protected void submitSelection() {
        // Starts empty, so an empty selection yields an empty string, which is not submitted.
        String word = "";

        int lastX = -1;
        int lastY = -1;

        int sIndex = 0;
        int deltaX = 0;
        int deltaY = 0;

        while (sIndex < selection.length && selection[sIndex] != null) {
            if (sIndex == 0) {
                lastX = selection[sIndex].getX();
                lastY = selection[sIndex].getY();
                word += String.valueOf(selection[sIndex].getLetter());
            } else if (sIndex == 1) {
                // The step from the first cell to the second sets the delta that every later step
                // is compared with.
                deltaX = selection[sIndex].getX() - lastX;
                deltaY = selection[sIndex].getY() - lastY;

                lastX = selection[sIndex].getX();
                lastY = selection[sIndex].getY();
                word += String.valueOf(selection[sIndex].getLetter());
            } else if (selection[sIndex].getX() - lastX != deltaX
                    || selection[sIndex].getY() - lastY != deltaY) {
                // A cell that breaks the step adds a space in place of its letter, but it still
                // becomes the new reference point. For example, cells (0,0), (1,0), (2,0), (2,1)
                // with letters A, B, C, D have a delta of (1,0), and the last step is (0,1), so
                // the word is "ABC " with a trailing space.
                word += " ";
                lastX = selection[sIndex].getX();
                lastY = selection[sIndex].getY();
            } else {
                word += String.valueOf(selection[sIndex].getLetter());
                lastX = selection[sIndex].getX();
                lastY = selection[sIndex].getY();
            }

            sIndex++;
        }

        // A single cell is not submitted; only strings of two or more characters reach the game.
        if (word.length() > 1) {
            app.getGame().markWordFound(word, selection);
        }

        // Clearing here ends the gesture, so the next draw shows no selection.
        for (int sNumber = 0; sNumber < selection.length; sNumber++) {
            selection[sNumber] = null;
        }
    }

    /**
     * Draws nothing unless there is a game with a grid and onMeasure has set at least 6 rows and 6
     * columns. Cell (c, r) is drawn at paddingLeft + c*cellSize, paddingTop + r*cellSize.
     */
    protected void drawBoard(Canvas canvas, int paddingLeft, int paddingTop) {
        if (app != null && app.getGame() != null && app.getGame().getGrid() != null && rows >= 6 && columns >= 6) {

            grid = app.getGame().getGrid();

            // Baseline offset that centres the text vertically. Because ascent is negative,
            // cellSize 60 with ascent -40 and descent 10 gives 30 + 15 = 45.
            float textOffsetY = cellSize / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < columns; c++) {

                    Cell drawCell = grid.getCell(c, r);

                    int drawX = Math.round(cellSize * c + paddingLeft);
                    int drawY = Math.round(cellSize * r + paddingTop);

                    // Cells whose character is not an ASCII letter are left blank.
                    if (drawCell.getLetter() >= 'A' && drawCell.getLetter() <= 'Z'
                            || drawCell.getLetter() >= 'a' && drawCell.getLetter() <= 'z') {
                        // Centring is recomputed for each letter because glyph widths differ.
                        letterOffset = (int) (cellSize - textPaint.measureText(String.valueOf(drawCell.getLetter()))) / 2;

                        canvas.drawText(String.valueOf(drawCell.getLetter()), drawX + letterOffset, drawY + textOffsetY,
                                textPaint);
                    }

                    // Mark cell

                    if (drawCell.getMarks().length >= 1 && drawCell.getMarks()[0] != 0) {

                        // Each nonzero mark slot paints its own translucent colour over the whole
                        // cell, in slot order, so a cell on several lines shows the colours
                        // layered.
                        highlightPaint.setColor(Cell.COLOR_PINK);

                        highlightPaint.setAlpha(100);
                        canvas.drawRect(drawX, drawY, (drawX + cellSize), (drawY + cellSize),
                                highlightPaint);
                    }

                    if (drawCell.getMarks().length >= 2 && drawCell.getMarks()[1] != 0) {

                        highlightPaint.setColor(Cell.COLOR_PURPLE);

                        highlightPaint.setAlpha(100);
                        canvas.drawRect(drawX, drawY, (drawX + cellSize), (drawY + cellSize),
                                highlightPaint);
                    }

                    if (drawCell.getMarks().length >= 3 && drawCell.getMarks()[2] != 0) {

                        highlightPaint.setColor(Cell.COLOR_DEEP_PURPLE);

                        highlightPaint.setAlpha(100);
                        canvas.drawRect(drawX, drawY, (drawX + cellSize), (drawY + cellSize),
                                highlightPaint);
                    }

                    if (drawCell.getMarks().length >= 4 && drawCell.getMarks()[3] != 0) {

                        highlightPaint.setColor(Cell.COLOR_INDIGO);

                        highlightPaint.setAlpha(100);
                        canvas.drawRect(drawX, drawY, (drawX + cellSize), (drawY + cellSize),
                                highlightPaint);
                    }

                    if (drawCell.getMarks().length >= 5 && drawCell.getMarks()[4] != 0) {

                        highlightPaint.setColor(Cell.COLOR_TEAL);

                        highlightPaint.setAlpha(100);
                        canvas.drawRect(drawX, drawY, (drawX + cellSize), (drawY + cellSize),
                                highlightPaint);
                    }

                    if (drawCell.getMarks().length >= 6 && drawCell.getMarks()[5] != 0) {

                        highlightPaint.setColor(Cell.COLOR_GREEN);

                        highlightPaint.setAlpha(100);
                        canvas.drawRect(drawX, drawY, (drawX + cellSize), (drawY + cellSize),
                                highlightPaint);
                    }

                    if (drawCell.getMarks().length >= 7 && drawCell.getMarks()[6] != 0) {

                        highlightPaint.setColor(Cell.COLOR_OLIVE);

                        highlightPaint.setAlpha(100);
                        canvas.drawRect(drawX, drawY, (drawX + cellSize), (drawY + cellSize),
                                highlightPaint);
                    }

                    if (drawCell.getMarks().length >= 8 && drawCell.getMarks()[7] != 0) {

                        highlightPaint.setColor(Cell.COLOR_ORANGE);

                        highlightPaint.setAlpha(100);
                        canvas.drawRect(drawX, drawY, (drawX + cellSize), (drawY + cellSize),
                                highlightPaint);
                    }

                    if (drawCell.getMarks().length >= 9 && drawCell.getMarks()[8] != 0) {

                        highlightPaint.setColor(Cell.COLOR_BROWN);

                        highlightPaint.setAlpha(100);
                        canvas.drawRect(drawX, drawY, (drawX + cellSize), (drawY + cellSize),
                                highlightPaint);
                    }

                    // Highlight found cell
                    if (drawCell.isSolved() &&
                            drawCell.getMarks().length >= 9 &&
                            drawCell.getMarks()[0] == 0 && drawCell.getMarks()[1] == 0
                            && drawCell.getMarks()[2] == 0 && drawCell.getMarks()[3] == 0
                            && drawCell.getMarks()[4] == 0 && drawCell.getMarks()[5] == 0
                            && drawCell.getMarks()[6] == 0 && drawCell.getMarks()[7] == 0
                            && drawCell.getMarks()[8] == 0) {

                        // Solved cells get this highlight only when every mark slot is zero, so
                        // mark colours take precedence over it.
                        highlightPaint.setColor(HIGHLIGHT_COLOR);

                        highlightPaint.setAlpha(100);
                        canvas.drawRect(drawX, drawY, (drawX + cellSize), (drawY + cellSize),
                                highlightPaint);
                    }

                }
            }

            // The selection is drawn last, on top of the letters and tints.
            for (int i = 0; i < selection.length && selection[i] != null; i++) {
                int drawX = Math.round(selection[i].getX() * cellSize) + paddingLeft;
                int drawY = Math.round(selection[i].getY() * cellSize) + paddingTop;
                canvas.drawRect(drawX, drawY, drawX + cellSize, drawY + cellSize, selectionPaint);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The selection is drawn up to its first null, so every picked cell is shown.
        super.onDraw(canvas);

        drawBoard(canvas, getPaddingLeft(), getPaddingTop());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first, so a measured size is set even when one of the early returns
        // below is taken.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);


        if (app == null || app.getGame() == null){
            return;
        }

        columns = app.getGame().getWidth();
        rows = app.getGame().getHeight();


        // An empty grid size leaves cellSize and padding as they were.
        if ((columns == 0) || (rows == 0)) {
            return;
        }
        // A view smaller than 180 px on either side keeps its previous cellSize and padding.
        if (viewWidth < 180 || viewHeight < 180) {
            return;
        }

        // This is integer division before widening to float, so 1000 px over 12 columns gives 83
        // rather than 83.3.
        float maxCellWidth = viewWidth / columns;
        float maxCellHeight = viewHeight / rows;

        cellSize = Math.min(maxCellWidth, maxCellHeight);

        // Splits the leftover space evenly. A 1080x1500 view with 10 columns and 12 rows gives
        // cellSize min(108, 125) = 108, width padding 0, and height padding (1500 - 1296) / 2 =
        // 102.
        int widthPadding = (int) (viewWidth - (cellSize * columns)) / 2;
        int heightPadding = (int) (viewHeight - (cellSize * rows)) / 2;
        setPadding(widthPadding, heightPadding, widthPadding, heightPadding);


        // Letters are drawn at 90% of the cell height.
        textPaint.setTextSize(cellSize * 0.9f);
        textPaint.setTypeface(Typeface.create("Arial", Typeface.BOLD));

        // Based on the width of a digit; drawBoard recomputes the offset for each letter.
        letterOffset = (int) (cellSize - textPaint.measureText("9")) / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touch coordinates relative to the board's top-left corner.
        int eX = (int) event.getX() - getPaddingLeft();
        int eY = (int) event.getY() - getPaddingTop();

        int eCol = (int) (eX / cellSize);
        int eRow = (int) (eY / cellSize);

        // The point is shifted a seventh of a cell each way. It counts only if all three points
        // fall in the same cell, which means the touch is at least cellSize/7 inside that cell's
        // edges. With cellSize 70, eX 35 gives columns 0, 0, 0 and is accepted, while eX 65 gives
        // 0, 1, 0 and is ignored.
        int eColHigh = (int) ((eX + cellSize / 7) / cellSize);
        int eRowHigh = (int) ((eY + cellSize / 7) / cellSize);

        int eColLow = (int) ((eX - cellSize / 7) / cellSize);
        int eRowLow = (int) ((eY - cellSize / 7) / cellSize);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A new gesture clears the previous selection. The first cell is taken without the
                // margin test, and only once a board has been drawn.
                for (int i = 0; i < selection.length; i++) {
                    selection[i] = null;
                }
                if (grid != null && eCol >= 0 && eCol < columns && eRow >= 0 && eRow < rows)
                    selection[0] = grid.getCell(eCol, eRow);
                break;
            }
            case MotionEvent.ACTION_UP: {
                submitSelection();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Only extends a gesture that started on a cell. The loop walks to the first empty
                // slot, but meeting the same cell earlier stops the walk. As a result, each cell
                // is added once per gesture and dragging back over a cell adds nothing.
                if (selection[0] != null) {
                    if (eCol == eColHigh
                            && eCol == eColLow
                            && eRow == eRowHigh
                            && eRow == eRowLow
                            && eCol >= 0 && eCol < columns && eRow >= 0 && eRow < rows) {
                        for (int i = 0; i < selection.length; i++) {
                            if (selection[i] == null) {
                                selection[i] = grid.getCell(eCol, eRow);
                                break;
                            } else if (selection[i].getX() == eCol && selection[i].getY() == eRow) {
                                break;
                            }
                        }
                    }
                }
                break;
            }
            // A cancelled gesture discards the selection without submitting it.
            case MotionEvent.ACTION_CANCEL: {
                for (int i = 0; i < selection.length; i++) {
                    selection[i] = null;
                }
                break;
            }
        }

        // Every event triggers a redraw, so the screen always matches the selection array.
        // Returning true keeps the rest of the gesture's events coming to this view.
        postInvalidate();
        return true;
    }

}
