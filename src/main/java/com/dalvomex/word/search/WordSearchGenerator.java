/*
 * Builds a word-search puzzle. generatePuzzle checks the board size against the level, fills a
 * width-by-height board with random capital letters, loads six case-insensitively distinct words
 * from a SQLite word library, then lays them on a WordGrid. Placement runs in two passes: words of
 * seven or more letters go along randomly chosen rows or columns, then the rest either cross a
 * word already on the board at a shared letter or start at a random cell whose corner decides the
 * directions tried. Each eight-way placement helper checks bounds and letter clashes before
 * writing, tags cells with the word's 1-based index, and records the start cell and a direction
 * code. During play, markWordFound, the tip and error counters and the start time track progress,
 * and an optional Handler is told whether each guess matched; configure must run before
 * generatePuzzle.
 */
package com.dalvomex.word.search;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class WordSearchGenerator {
    private Context context;
    /**
     * Supplies the maximum word length and maximum word number used by loadWords; generatePuzzle
     * returns CONTEXT_ERROR while it or the context is null.
     */
    private SearchSettings settings;
    /**
     * Optional receiver of markWordFound's messages; nothing is sent while it is null.
     */
    private Handler handler;

    private WordGrid grid = null;

    /**
     * Incremented by addError and reset to 0 by generatePuzzle and continueGame.
     */
    private int errorCount = 0;
    /**
     * Reset to 1 by each generatePuzzle; addTip and consumeTip change it without any bound.
     */
    private int tips=1;
    /**
     * State restored by every generatePuzzle call; any other value comes only from setState.
     */
    static final int START_STATE = 82;

    private int state;

    /**
     * Success code shared by loadWords, placeWords and generatePuzzle; every other return value is
     * a failure code.
     */
    static final int NO_ERROR = 0;
    private static final int CONTEXT_ERROR = 1;
    private static final int DB_EXCEPTION = 3;
    /**
     * Returned when the library query yields fewer than WORD_STATS_COUNT rows.
     */
    static final int NO_LOAD = 2;

    /**
     * Number of words per puzzle; it sizes the word, direction, position and found arrays, and is
     * also the minimum query row count and minimum board side.
     */
    static final int WORD_STATS_COUNT = 6;

	/**
	 * Starts with no grid, one tip and START_STATE.
	 */
	public WordSearchGenerator() {
		new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					((Integer)v.getTag()).intValue();
				} catch (Exception e){
					return;
				}

				if (grid==null) return;

				grid.resetSelection();
			}
		};
		this.grid = null;
		this.errorCount = 0;
		this.tips = 1;
		this.state = START_STATE;
		// Both stay 0 until generatePuzzle sets them, so getWidth and getHeight report 0 before
		// the first puzzle.
		width = 0;
		height = 0;
	}

	/**
	 * Fills words with randomly drawn library rows and returns NO_ERROR, CONTEXT_ERROR, NO_LOAD,
	 * DB_EXCEPTION or 5 when 100 draws have not produced six words. It needs every slot of words
	 * to be non-null beforehand, which generatePuzzle guarantees by setting each to "".
	 */
	private int loadWords(int level) {
		Cursor c = null;
		SQLiteDatabase db = null;
		int count=0;
		int querySize=0;
		int maxLength;
		int maxNumber;
		int rand;
		int loopCount;
		int arrayLength=0;
		int k;

		if (context == null || settings==null ) {
			return CONTEXT_ERROR;
		}

		maxLength = settings.getMaxWordLength();

		maxNumber = settings.getMaxWordNumber();

		// Raises a small setting to 5, so a maximum of 3 still queries words of up to five letters
		// and keeps later length checks from rejecting them.
		if (maxLength < 5) {
			maxLength = 5;
		}



		querySize = maxLength;

		arrayLength = this.words.length;

		DatabaseHelper helper = new DatabaseHelper(context);

		try {
			db = helper.getReadableDatabase();

			// Only integers are concatenated into the SQL. Words already listed in the statistic
			// table with si_reset = 0 are excluded, compared in upper case.
			c = db.rawQuery("Select l_word From table_library"
					+ " Where LENGTH(l_word) <= "
					+ querySize
					+ " AND l_number <= "
					+ maxNumber
					+ " AND UPPER(l_word) NOT IN (SELECT UPPER(si_word) FROM table_statistic_item WHERE si_reset = 0 ) ",

                    null);

			// querySize now holds the row count and becomes the range for random row picks.
			querySize = c.getCount();

			Log.v("DalvoMex", "word count:" + querySize);

			// Fewer than six candidate rows cannot fill the six slots.
			if (querySize< WORD_STATS_COUNT) {
				return NO_LOAD;
			}

			count = 0;
			loopCount = 0;
			// loopCount counts every draw, including successful ones, short words and duplicates,
			// so six words must be found within 100 draws.
			while (count < arrayLength) {
				if (++loopCount >= 100) {
					return 5;
				}

				// Uniform row index in 0..querySize-1; the same row can be drawn again.
				rand = (int) (Math.random() * querySize);

				c.moveToPosition(rand);

				String word = c.getString(0).toUpperCase();
				// Words shorter than three letters or longer than maxLength cost a draw but fill
				// nothing.
				if (word == null || (word.length() < 3)
						|| (word.length() > maxLength)) {
					continue;
				}

				// store the word in the next free slot unless it was already picked
				for (k = 0; k < arrayLength && this.words[k] != null; k++) {
					// The slots before count are compared first, so a word already picked is
					// not stored twice.
					if (k == count) {
						// Reached only when no earlier slot matched. For example, with CAT, DOG in
						// slots 0 and 1 and count 2, drawing EMU stores it in slot 2.
						this.words[count] = word;
						break;
					}
					// Drawing DOG again stops here at slot 1, leaving slot count empty.
					if (this.words[k].equalsIgnoreCase(word)) {
						break;
					}
				}

				// Advances only when slot count was filled. A duplicate leaves it as "", so the
				// same slot is tried on the next draw.
				if (this.words[count] != null && !this.words[count].equalsIgnoreCase("")) {
					count++;
				}
			}

			return NO_ERROR;
		} catch (Exception ex) {
			// Any exception, including one raised while reading a row, is reported as
			// DB_EXCEPTION.
			Log.v("DalvoMex", "db Excpetion:" + ex.getMessage());
			return DB_EXCEPTION;
		} finally {
			// The finally block closes the cursor and database on every return path, including
			// NO_LOAD and 5.
			if (c != null) {
				c.close();
			}

			if (db != null) {
				db.close();
			}

		}
	}

    /**
     * Lays word top to bottom from column x, row y. Only the height is checked, so x must already
     * lie in 0..width-1. Returns false without changing anything when the word would run off the
     * board or hit a different letter.
     */
    private boolean placeWordDown(String word,int pos,int x,int y){
        int j;
        int l=word.length();

        if (y+l>height) {
            return false;
        }

        // All cells are checked before any is written, so a failed attempt leaves the grid
        // untouched. An occupied cell is accepted only when it already holds the same letter,
        // which is how words cross.
        for (j=0;j<l;j++){
        	if (grid.getCell(x,y+j).getWordIndex() !=0){
        		if (grid.getCell(x,y+j).getWordIndex()==0 || grid.getCell(x,y+j).getLetter() !=word.charAt(j)) {
	        		return false;
        		}
        	}
        }

        // Cells get the word's 1-based index, keeping 0 for free cells. A shared crossing cell
        // ends up with the newer word's index.
        for (j=0;j<l;j++){
        	grid.getCell(x,y+j).setWordIndex(pos+1);
        	grid.getCell(x,y+j).setLetter(word.charAt(j));
        }

        // Direction codes used by all helpers: 1 right, 2 left, 3 down, 4 up, 5 down-right, 6
        // up-right, 7 down-left, 8 up-left.
        this.directions[pos]=3;

        // Row-major index of the start cell; for example, width 10 with x=3 and y=2 gives 23.
        this.positions[pos] = (y * width) + x;

        return true;
    }

    /**
     * Lays word bottom to top starting at row y, so y must be at least length-1. For example, a
     * four-letter word fits from y=3 and covers rows 3, 2, 1 and 0, but fails from y=2.
     */
    private boolean placeWordUp(String word,int pos,int x,int y){
        int j;
        int l=word.length();

        if (y+1<l) {
            return false;
        }

        for (j=0;j<l;j++){
        	if (grid.getCell(x,y-j).getWordIndex() !=0){
        		if (grid.getCell(x,y-j).getWordIndex()==0 || grid.getCell(x,y-j).getLetter() !=word.charAt(j)) {
	        		return false;
        		}
        	}
        }

        for (j=0;j<l;j++){
        	grid.getCell(x,y-j).setWordIndex(pos+1);
        	grid.getCell(x,y-j).setLetter(word.charAt(j));
        }

        this.directions[pos]=4;

        this.positions[pos] = (y * this.width) + x;

        return true;
    }

    /**
     * Lays word left to right; only the width is checked, so y must already be a valid row.
     */
    private boolean placeWordRight(String word,int pos,int x,int y) {
        int j;
        int l=word.length();

        if (x+l>width) {
            return false;
        }

        for (j=0;j<l;j++){
        	if (grid.getCell(x+j,y).getWordIndex() !=0){
        		if (grid.getCell(x+j,y).getWordIndex()==0 || grid.getCell(x+j,y).getLetter() !=word.charAt(j)) {
	        		return false;
        		}
        	}
        }

        for (j=0;j<l;j++){
        	grid.getCell(x+j,y).setWordIndex(pos+1);
        	grid.getCell(x+j,y).setLetter(word.charAt(j));
        }

        this.directions[pos]=1;

        this.positions[pos] = (y * width) + x;

        return true;
    }

    /**
     * Lays word right to left from column x, which needs x >= length-1.
     */
    private boolean placeWordLeft(String word,int pos,int x,int y) {
        int j;
        int l=word.length();

        if (x+1<l) {
            return false;
        }

        for (j=0;j<l;j++){
        	if (grid.getCell(x-j,y).getWordIndex() !=0){
        		if (grid.getCell(x-j,y).getWordIndex()==0 || grid.getCell(x-j,y).getLetter() !=word.charAt(j)) {
	        		return false;
        		}
        	}
        }

        for (j=0;j<l;j++){
        	grid.getCell(x-j,y).setWordIndex(pos+1);
        	grid.getCell(x-j,y).setLetter(word.charAt(j));
        }

        this.directions[pos]=2;

        this.positions[pos] = (y * width) + x;

        return true;
    }

    /**
     * Diagonal down-right, so both the row and the column must leave room for the whole word.
     */
    private boolean placeWordDownRight(String word,int pos,int x,int y) {
        int j;
        int l=word.length();

        if (y+l>this.height) {
            return false;
        }

        if (x+l>this.width) {
            return false;
        }

        for (j=0;j<l;j++){
        	if (grid.getCell(x+j,y+j).getWordIndex() !=0){
        		if (grid.getCell(x+j,y+j).getWordIndex()==0 || grid.getCell(x+j,y+j).getLetter() !=word.charAt(j)) {
	        		return false;
        		}
        	}
        }

        for (j=0;j<l;j++){
        	grid.getCell(x+j,y+j).setWordIndex(pos+1);
        	grid.getCell(x+j,y+j).setLetter(word.charAt(j));
        }

        this.directions[pos]=5;

        this.positions[pos] = (y * width) + x;

        return true;
    }

    /**
     * Diagonal up-right; it needs room to the right and y >= length-1.
     */
    private boolean placeWordUpRight(String word,int pos,int x,int y) {
        int j;
        int l=word.length();

        if (x+l>this.width) {
            return false;
        }

        if (y+1<l) {
            return false;
        }

        for (j=0;j<l;j++){
        	if (grid.getCell(x+j,y-j).getWordIndex() !=0){
        		if (grid.getCell(x+j,y-j).getWordIndex()==0 || grid.getCell(x+j,y-j).getLetter() !=word.charAt(j)) {
	        		return false;
        		}
        	}
        }

        for (j=0;j<l;j++){
        	grid.getCell(x+j,y-j).setWordIndex(pos+1);
        	grid.getCell(x+j,y-j).setLetter(word.charAt(j));
        }

        this.directions[pos]=6;

        this.positions[pos] = (y * width) + x;

        return true;
    }

    /**
     * Diagonal down-left; it needs x >= length-1 and room below.
     */
    private boolean placeWordDownLeft(String word,int pos,int x,int y) {
        int j;

        int l=word.length();

        if (x+1<l) {
            return false;
        }

        if (y+l>this.height) {
            return false;
        }

        for (j=0;j<l;j++){
        	if (grid.getCell(x-j,y+j).getWordIndex() !=0){
        		if (grid.getCell(x-j,y+j).getWordIndex()==0 || grid.getCell(x-j,y+j).getLetter() !=word.charAt(j)) {
	        		return false;
        		}
        	}
        }

        for (j=0;j<l;j++){
        	grid.getCell(x-j,y+j).setWordIndex(pos+1);
        	grid.getCell(x-j,y+j).setLetter(word.charAt(j));
        }

        this.directions[pos] = 7;

        this.positions[pos] = (y * this.width) + x;

        return true;
    }

    /**
     * Diagonal up-left; it needs both x and y at least length-1.
     */
    private boolean placeWordUpLeft(String word,int pos,int x,int y) {
        int j;

        int l=word.length();

        if (x+1<l) {
            return false;
        }

        if (y+1<l) {
            return false;
        }

        for (j=0;j<l;j++){
        	if (grid.getCell(x-j,y-j).getWordIndex() !=0){
        		if (grid.getCell(x-j,y-j).getWordIndex()==0 || grid.getCell(x-j,y-j).getLetter() !=word.charAt(j)) {
	        		return false;
        		}
        	}
        }

        for (j=0;j<l;j++){
        	grid.getCell(x-j,y-j).setWordIndex(pos+1);
        	grid.getCell(x-j,y-j).setLetter(word.charAt(j));
        }

        this.directions[pos] = 8;

        this.positions[pos] = (y * this.width) + x;

        return true;
    }

    /**
     * Picks one of the eight directions with equal chance and makes a single attempt, with no
     * fallback direction.
     */
    private boolean placeWordRandom(String word,int pos,int x,int y){
        int l=(int)(Math.random()*8);

        switch (l) {
        case 0:
        	return placeWordRight(word,pos,x,y);
        case 1:
        	return placeWordDown(word,pos,x,y);
        case 2:
        	return placeWordLeft(word,pos,x,y);
        case 3:
        	return placeWordUp(word,pos,x,y);
        case 4:
        	return placeWordDownRight(word,pos,x,y);
        case 5:
        	return placeWordUpRight(word,pos,x,y);
        case 6:
        	return placeWordDownLeft(word,pos,x,y);
        default:
        	return placeWordUpLeft(word,pos,x,y);
        }
     }

    /**
     * Half the time tries the up-right diagonal first. It then tries one of three random pairs
     * from right, up and up-right, so failure means every direction tried was blocked.
     */
    private boolean placeWordUpRightMix(String word,int pos,int x,int y){
        int l;

        if ((int)(Math.random()*2)==0) {

            if (placeWordUpRight(word,pos,x,y)) {
                return true;
            }
        }



        l=(int)(Math.random()*3);

        if (l==0) {

            if (placeWordRight(word,pos,x,y)) {
                return true;
            }

            if (placeWordUp(word,pos,x,y)) {
                return true;
            }

        } else if (l==1){

            if (placeWordUp(word,pos,x,y)) {
                return true;
            }

            if (placeWordUpRight(word,pos,x,y)) {
                return true;
            }

        } else {

            if (placeWordUpRight(word,pos,x,y)) {
                return true;
            }

            if (placeWordRight(word,pos,x,y)) {
                return true;
            }

        }

        return false;
    }


    /**
     * Same scheme as the up-right mix, using right, down and down-right.
     */
    private boolean placeWordDownRightMix(String word,int pos,int x,int y){
        int l;

        if ((int)(Math.random()*2)==0) {

            if (placeWordDownRight(word,pos,x,y)) {
                return true;
            }
        }

        l=(int)(Math.random()*3);

        if (l==0) {

            if (placeWordRight(word,pos,x,y)) {
                return true;
            }

            if (placeWordDown(word,pos,x,y)) {
                return true;
            }

        } else if (l==1){

            if (placeWordDown(word,pos,x,y)) {
                return true;
            }

            if (placeWordDownRight(word,pos,x,y)) {
                return true;
            }

        } else {

            if (placeWordDownRight(word,pos,x,y)) {
                return true;
            }

            if (placeWordRight(word,pos,x,y)) {
                return true;
            }

        }

        return false;
    }

    /**
     * Same scheme using left, up and up-left.
     */
    private boolean placeWordUpLeftMix(String word,int pos,int x,int y){
        int l;

        if ((int)(Math.random()*2)==0) {

            if (placeWordUpLeft(word,pos,x,y)) {
                return true;
            }
        }

        l=(int)(Math.random()*3);

        if (l==0) {

            if (placeWordLeft(word,pos,x,y)) {
                return true;
            }

            if (placeWordUp(word,pos,x,y)) {
                return true;
            }

        } else if (l==1){

            if (placeWordUp(word,pos,x,y)) {
                return true;
            }

            if (placeWordUpLeft(word,pos,x,y)) {
                return true;
            }

        } else {

            if (placeWordUpLeft(word,pos,x,y)) {
                return true;
            }

            if (placeWordLeft(word,pos,x,y)) {
                return true;
            }

        }
        return false;
    }
    /**
     * Same scheme, except that the middle pair is down then left, without the diagonal.
     */
    private boolean placeWordDownLeftMix(String word,int pos,int x,int y){
        int l;

        if ((int)(Math.random()*2)==0) {

            if (placeWordDownLeft(word,pos,x,y)) {
                return true;
            }
        }

        l=(int)(Math.random()*3);

        if (l==0) {

            if (placeWordLeft(word,pos,x,y)) {
                return true;
            }

            if (placeWordDown(word,pos,x,y)) {
                return true;
            }

        } else if (l==1){

            if (placeWordDown(word,pos,x,y)) {
                return true;
            }

            if (placeWordLeft(word,pos,x,y)) {
                return true;
            }

        } else {

            if (placeWordDownLeft(word,pos,x,y)) {
                return true;
            }

            if (placeWordLeft(word,pos,x,y)) {
                return true;
            }

        }

        return false;
    }

    /**
     * The first pass lays long words on separate candidate lines. The second pass crosses each
     * remaining word with an existing one or drops it at a random cell. Returns 0 on success, 6 if
     * either side is under WORD_STATS_COUNT cells, 7 without a grid, 8 or 12 for a word that is
     * null or outside 3..11 letters, 10 if a first-pass placement fails, and 11 after 50
     * second-pass iterations.
     */
    private int placeWords() {


        int i=0;

        int x,y,a,j,l,k;

        int wi,wj;

        int q=0;
        int count=0;
        boolean manyLongWords=false;

        String word = "";
        String word1="";

        int orientation=-1;

        Log.v("DalvoMex", "sortWordList");

        // Both board sides must be at least six.
        if (height<WORD_STATS_COUNT || width<WORD_STATS_COUNT) {
        	return 6;
        }

        if (grid==null) {
        	return 7;
        }

        l=words.length;


        // One flag per word index. The thirteen entries cover the six word slots, and a flag set
        // by the first pass makes the second pass skip that word.
        boolean located[]={false,false,false,false,false,false,false,false,false,false,false,false,false};

        count=0;

        for (i=0;i<l;i++){

        	word = words[i];

            if (word==null) {
                continue;
            }

            if (word.length()>=7) {

            	count++;

            }

        }

        if (count > 4) {
        	manyLongWords=true;
        }

        // orientation is fixed for the whole first pass. 0 lays words vertically in a picked
        // column, and 1 lays them horizontally in a picked row.
        if ((int)(Math.random()*2)==0) {
        	orientation=0;
        } else{
        	orientation=1;
        }


        // candidate rows/columns for the first placed words
        ArrayList<Integer> lines = new ArrayList<Integer>();

        // The list always has at least four entries, and nine or more with many long words, so the
        // picks below never exhaust it. Otherwise at most four words are drawn.
        lines.add(0);
        lines.add(1);
        // Rows 7 and 8 move up to the last two rows on a board of fewer than nine rows, where
        // they may repeat a row that many long words add.
        lines.add(Math.min(7, height - 2));
        lines.add(Math.min(8, height - 1));

        if (height > 12) {
            lines.add(12);
        }
        if (height > 13) {
            lines.add(13);
        }
        if (height > 14) {
            lines.add(14);
        }
        if (height > 15) {
            lines.add(15);
        }
        if (height > 16) {
            lines.add(16);
        }
        if (height > 17) {
            lines.add(17);
        }
        if (height > 18) {
            lines.add(18);
        }

        if (manyLongWords) {
        	 lines.add(2);
        	 lines.add(3);
        	 lines.add(4);
        	 lines.add(5);
        	 lines.add(6);
        }

        x=0;

        y=0;

        // First pass. Any null word, or one shorter than 3 or longer than 11 letters, aborts with
        // 8, even a word this pass would skip.
        for (i=0;i<l;i++){

        	word = words[i];

            if (word==null) {
                return 8;
            }

            if (word.length()<3) {
                return 8;
            }

            if (word.length()>11) {
            	return 8;
            }

            if (!manyLongWords && word.length()<7) {
            	continue;
            }

            // Takes a random candidate line. Every entry is below the height, so it is always a
            // valid row.
            q=(int)(Math.random()*lines.size());

            y=lines.get(q);

            // Each candidate entry is used at most once.
            lines.remove(q);

            // In vertical mode the entry is used as a column only when it is below the width;
            // otherwise the word goes horizontally in that row.
            if (orientation== 0 && y<width) {

	            // q is the start row, so it is drawn from the height.
	            q = (int) (Math.random() * (height - word.length() + 1));

	            if ((int) (Math.random() * 2) == 0) {
		            if (!placeWordDown(word, i, y, q)) {
		                return 10;
		            } else {
		                located[i] = true;
		            }
	            } else {
	            	// Mirroring the start row keeps the upward word inside the board: q=1 becomes
	            	// 8, and the word covers rows 8 down to 2.
	            	q = height - 1 - q;
		            if (!placeWordUp(word, i, y, q)) {
		                return 10;
		            } else{
		                located[i] = true;
		            }
	            }

	            // x and y now hold the start column and start row, matching the horizontal branch,
	            // for use by the second pass.
	            x = y;
	            y = q;

            } else {

            	// Start column in 0..width-length; the left branch mirrors it the same way as the
            	// upward case.
            	x = (int) (Math.random() * (width - word.length() + 1));

            	if ((int) (Math.random() * 2) == 0) {
		            if (!placeWordRight(word, i, x, y)) {
		                return 10;
		            } else {
		                located[i] = true;
		            }
	            } else {
	            	x = width - 1 - x;
		            if (!placeWordLeft(word, i, x, y)) {
		                return 10;
		            } else {
		                located[i] = true;
		            }
	            }
            }
        }

        // cross the remaining words with the last placed word, else drop them at random spots
        q=0;

        // Second pass. i advances only when a word is placed or already located, so a blocked word
        // is retried.
        for (i=0;i<l;){

        	q++;

        	// q counts every iteration, including skips of located words and failed tries, and 50
        	// in total abort the pass with 11.
        	if (q>50) {
        		return 11;
        	}

            if (located[i]==true) {
                i++;
                continue;
            }

            // Crossing is tried only when the current word differs from word, which is the word x
            // and y refer to. Once a random try reassigns word, the next tries for the same word
            // go straight to random cells.
            if (i>=1 && !words[i].equalsIgnoreCase(word)) {

                word1 = words[i];

                k=-1;
                a=-1;

                // Finds the first letter pair in order of word's letters. For TIGER and GOAT, T at
                // index 0 of TIGER matches index 3 of GOAT, giving k=0 and a=3.
                for (wi=0;wi<word.length();wi++){
                    for (wj=0;wj<word1.length();wj++){
                       if (word.charAt(wi)==word1.charAt(wj)){
                           a=wj;
                           k=wi;
                           break;
                       }
                    }
                    if (a!=-1 && k !=-1) {
                         break;
                    }
                }

                if (k!=-1 && a!=-1) {
                	// Anchor k cells right of x on row y. The width check keeps x+k on the board,
                	// and the anchor must be occupied and hold the shared letter.
                	if (x+word.length()<=width && grid.getCell(x+k,y).getLetter()==word1.charAt(a) && grid.getCell(x+k,y).getWordIndex() != 0) {
                        // Starting word1 at row y-a puts its letter a on the anchor: GOAT with a=3
                        // at y=4 starts at row 1, and its T lands on row 4.
                        j=y-a;
                        if (j>=0 && j+word1.length()<=this.height) {
                        	if (placeWordDown(word1,i,x+k,j)){
                        		located[i] = true;
                        		i++;
                        		continue;
                        	}
                        }

                        // The upward start y+a likewise puts letter a on the anchor row.
                        j=y+a;
                        if (j<this.height && j+1-word1.length()>=0) {
                        	if (this.placeWordUp(word1,i,x+k,j)){
                        		located[i] = true;
                        		i++;
                        		continue;
                        	}
                        }
                	}

                	// Anchor k cells left of x; x+1 >= word length keeps x-k at or above 0.
                	if (x+1>=word.length() && grid.getCell(x-k,y).getLetter()==word1.charAt(a) && grid.getCell(x-k,y).getWordIndex() != 0) {
                        j=y-a;
                        if (j>=0 && j+word1.length()<=this.height) {
                        	if (this.placeWordDown(word1,i,x-k,j)){
                        		located[i] = true;
                        		i++;
                        		continue;
                        	}
                        }

                        j=y+a;
                        if (j<this.height && j+1-word1.length()>=0) {
                        	if (this.placeWordUp(word1,i,x-k,j)){
                        		located[i] = true;
                        		i++;
                        		continue;
                        	}
                        }
                	}

                	// Anchor k cells below y, crossed by a horizontal word starting at x-a
                	// (rightward) or x+a (leftward).
                	if (y+word.length()<=this.height && grid.getCell(x,y+k).getLetter()==word1.charAt(a) && grid.getCell(x,y+k).getWordIndex() != 0) {
                        j=x-a;
                        if (j>=0 && j+word1.length()<=this.width) {
                        	if (this.placeWordRight(word1,i,j,y+k)){
                        		located[i] = true;
                        		i++;
                        		continue;
                        	}
                        }

                        j=x+a;
                        if (j<this.width && j+1-word1.length()>=0) {
                        	if (this.placeWordLeft(word1,i,j,y+k)){
                        		located[i] = true;
                        		i++;
                        		continue;
                        	}
                        }
                	}

                	// Anchor k cells above y, with y+1 >= word length keeping y-k at or above 0.
                	if (y+1>=word.length() && grid.getCell(x,y-k).getLetter()==word1.charAt(a) && grid.getCell(x,y-k).getWordIndex() != 0) {
                        j=x-a;
                        if (j>=0 && j+word1.length()<=this.width) {
                        	if (this.placeWordRight(word1,i,j,y-k)){
                        		located[i] = true;
                        		i++;
                        		continue;
                        	}
                        }

                        j=a+x;
                        if (j<this.width && j+1-word1.length()>=0) {
                        	if (this.placeWordLeft(word1,i,j,y-k)){
                        		located[i] = true;
                        		i++;
                        		continue;
                        	}
                        }
                	}
                }

            }

            // Random fallback. From here x, y and word describe this attempt, so after a success
            // the next word tries to cross it.
            y=(int)(Math.random()*height);
            x=(int)(Math.random()*width);

            // The same length limits as the first pass apply, aborting with 12.
            word = words[i];

            if (word==null) {
                return 12;
            }

            if (word.length()<3) {
                return 12;
            }

            if (word.length()>11) {
            	return 12;
            }

            // The corner a random cell lies near picks a mix that points away from that corner.
            // Thresholds are fixed cell numbers, not scaled to the board: for example, x=3, y=3
            // with a 7-letter word uses the down-right mix.
            if (x <= 2 && y <= 2) {
            	if (!placeWordDownRightMix(word,i,x,y)) {
            		continue;
            	}
            } else if (x <= 3 && y <= 3 && word.length()<8) {
            	if (!placeWordDownRightMix(word,i,x,y)) {
            		continue;
            	}
            } else if (x <= 4 && y <= 4 && word.length()<7) {
            	if (!placeWordDownRightMix(word,i,x,y)) {
            		continue;
            	}
            } else if (x >= 7 && y >= 7) {
            	if (!placeWordUpLeftMix(word,i,x,y)) {
            		continue;
            	}
            } else if (x >= 6 && y >= 6 && word.length()<8) {
            	if (!placeWordUpLeftMix(word,i,x,y)) {
            		continue;
            	}
            } else if (x >= 5 && y >= 5 && word.length()<7) {
            	if (!placeWordUpLeftMix(word,i,x,y)) {
            		continue;
            	}
            } else if (x <= 2 && y >= 7) {
            	if (!placeWordUpRightMix(word,i,x,y)) {
            		continue;
            	}
            } else if (x <= 3 && y >= 6 && word.length()<8) {
            	if (!placeWordUpRightMix(word,i,x,y)) {
            		continue;
            	}
            } else if (x <= 4 && y >= 5 && word.length()<7) {
            	if (!placeWordUpRightMix(word,i,x,y)) {
            		continue;
            	}
            } else if (x >= 7 && y <= 2) {
            	if (!placeWordDownLeftMix(word,i,x,y)) {
            		continue;
            	}
            } else if (x >= 6 && y <= 3 && word.length()<8) {
            	if (!placeWordDownLeftMix(word,i,x,y)) {
            		continue;
            	}
            } else if (x >= 5 && y <= 4 && word.length()<8) {
            	if (!placeWordDownLeftMix(word,i,x,y)) {
            		continue;
            	}
            } else if (word.length() <= 5){
            	if (!placeWordRandom(word,i,x,y)) {
            		continue;
            	}
            } else{
            	// A reroll costs one of the 50 iterations, like a failed placement.
            	continue;
            }

            located[i] = true;

            i++;
        }

        return NO_ERROR;
    }

    /**
     * Prepares a new board and words, returning NO_ERROR or the first failure code from the size
     * check, loadWords or placeWords.
     */
    public int generatePuzzle(int level,int w,int h) {
    	int i;
    	int ret=0;

    	if (this.context==null || this.settings==null) {
			return CONTEXT_ERROR;
    	}

    	// Minimum sides by level: 6 for level 5, 7 for level 6 and 8 above 6; a smaller board
    	// returns 50.
    	if ((level == 5 && (w<6 || h<6 )) ) {
    		return 50;
    	} else if((level == 6 && (w<7 || h<7))) {
    		return 50;
    	} else if((level > 6 && (w<8 || h<8)   )) {
    		return 50;
    	}

    	this.state = START_STATE;

    	width=w;

    	this.height =h;

        this.grid = null;

    	this.letters=null;

    	if (this.letters == null) {
    		this.letters = new char[width*this.height];
    	}

        for (i=0;i<this.letters.length;i++) {

            // 26*random() truncates to 0..25, so each cell gets a character code 65..90, 'A' to
            // 'Z'.
            this.letters[i]=(char)(65+(int)(26*Math.random()));
        }

    	if (this.grid==null) {
        	this.grid = new WordGrid(this.letters,this.width,this.height);
    	}

        // Empty strings are required by loadWords' slot scan and by markWordFound's
        // equalsIgnoreCase calls.
        for (i=0;i<this.words.length;i++) {
        	this.words[i]="";
        }

        for (i=0;i<this.foundIndexes.length;i++) {
        	this.foundIndexes[i]=0;
        }

        for (i=0;i<this.positions.length;i++) {
        	this.positions[i]=0;
        }

        for (i=0;i<this.directions.length;i++) {
        	this.directions[i]=0;
        }

    	this.errorCount = 0;

        this.tips=1;

        // Words must be loaded before placeWords, which reads all six slots.
        if ((ret= loadWords(level))!=NO_ERROR) {
            return ret;
        }

        // On failure the grid keeps whatever was already placed.
        if ((ret=placeWords())!=NO_ERROR) {
            Log.v("DalvoMex","sortWordList  error code:"+ret);
            return ret;
        }

        return NO_ERROR;
    }

    public void addError(){
    	this.errorCount++;
    }

    public void setState(int state){
    	this.state = state;
    }

    /**
     * Must run before generatePuzzle, which needs both the context and the settings.
     */
    public void configure(Context c,SearchSettings settings){
        this.context = c;
        this.settings =  settings;
    }

    public void setHandler(Handler h){
			handler = h;
	    }

    /**
     * Looks word up case-insensitively and records only the first matching slot. Its cells are
     * then marked with the 1-based index, and the handler, if set, gets message 80005 for a match
     * or 80006 for no match.
     */
    public void markWordFound(String word, Cell[] lastFound) {
        int i;
        int foundIndex=0;
        boolean found=false;


        for (i = 0; i < this.words.length; i++) {
            if (this.words[i].equalsIgnoreCase(word)) {
                // The index is 1-based so that 0 in foundIndexes keeps meaning not found.
                foundIndex = i + 1;
                this.foundIndexes[i] = foundIndex;
                found = true;
                break;
            }
        }

        if (found) {

            if (lastFound != null) {
                for (i = 0; i < lastFound.length; i++) {
                    if (lastFound[i]!=null) {
                    	// Null entries in lastFound are skipped, so a partial selection can be
                    	// passed.
                    	lastFound[i].markLine(foundIndex);
                    }
                }
            }
        }

        if (found && handler!=null) {
        	Message.obtain(handler,80005,"").sendToTarget();
        } else if (!found && handler!=null) {
        	Message.obtain(handler,80006,"").sendToTarget();
        }
    }

    public void addTip(){
    	this.tips++;
    }

    public WordGrid getGrid() {
    	return grid;
    }

    public int getErrorCount() {
    	return this.errorCount;
    }

    public int getState(){
    	return this.state;
    }

    /**
     * 0 until recordStartTime stores the wall-clock time in milliseconds.
     */
    public long getStartTime() {
    	return startTime;
    }

    public int getWidth(){
    	return this.width;
    }

    public int getHeight() {
    	return this.height;
    }

    public int getTips() {
    	return tips;
    }

    public SearchSettings getUserRecord() {
    	return settings;
    }

    public String[]  getWords(){
    	return this.words;
    }

    /**
     * Returns the field array itself, so a caller sees later resets; each entry is the row-major
     * start index.
     */
    public int[] getWordPositions(){
    	return positions;
    }

    /**
     * Slot i holds i+1 once that word is found, otherwise 0.
     */
    public int[] getWordFound() {
    	return this.foundIndexes;
    }
    /**
     * Clears only the error count; tips, found words and the board are kept.
     */
    public void continueGame(){
    	this.errorCount = 0;
    }

    public void recordStartTime(){
    	this.startTime = System.currentTimeMillis();
    }

    public void consumeTip(){
    	this.tips--;
    }
    private int width =0;

    private int height =0;

    private char[] letters =null;

    /**
     * Fixed at WORD_STATS_COUNT slots and refilled with "" by each generatePuzzle.
     */
    private String[] words = new String[WORD_STATS_COUNT];

    /**
     * Direction code per word (1 to 8) from the placement helpers, or 0 before placement.
     */
    private int[] directions = new int[WORD_STATS_COUNT];

    /**
     * Start cell per word as y*width+x.
     */
    private int[] positions = new int[WORD_STATS_COUNT];

    /**
     * Per-word found marker written by markWordFound.
     */
    private int[] foundIndexes = new int[WORD_STATS_COUNT];

    private long startTime;
}
