/*
 * Opens a fresh MainFragmentActivity, whose onCreate builds a new board, and finishes itself so
 * that going back never returns here.
 */
package com.dalvomex.word.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Comes between a failed game and a new one. Ads are not shown here, so it starts the new game at
 * once.
 */
public class InterstitialsAdNewGame extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, MainFragmentActivity.class));
		finish();
	}
}
