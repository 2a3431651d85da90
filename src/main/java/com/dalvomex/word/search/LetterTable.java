/*
 * A public static array of 24 one-letter strings, A through X; its index n pairs with the same
 * index of LetterTable2.
 */
package com.dalvomex.word.search;

/**
 * First letters of the library words: word n joins letters[n], a fragment of WordBank and
 * LetterTable2.letters[n]. Keep the same length as LetterTable2.letters.
 */
public class LetterTable {
	public static String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X" };
}
