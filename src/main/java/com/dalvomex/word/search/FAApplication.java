/*
 * Keeps one WordSearchGenerator for the process lifetime; every screen that casts the application
 * shares its state.
 */
package com.dalvomex.word.search;

import android.app.Application;

/**
 * The application: holds the one game that the game screen and the board view share.
 */
public class FAApplication extends Application {

	private final WordSearchGenerator game = new WordSearchGenerator();

	public WordSearchGenerator getGame() {
		return game;
	}
}
