/*
 * The same 24 letters as LetterTable in reverse order, so index 0 holds X and index 23 holds A.
 */
package com.dalvomex.word.search;

/**
 * Last letters of the library words; see LetterTable. Keep the same length as
 * LetterTable.letters.
 */
public class LetterTable2 {
	public static String[] letters = { "X", "W", "V", "U", "T", "S", "R", "Q",
			"P", "O", "N", "M", "L", "K", "J", "I", "H", "G", "F", "E", "D",
			"C", "B", "A" };
}
