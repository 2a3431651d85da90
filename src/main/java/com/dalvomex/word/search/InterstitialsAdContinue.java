/*
 * Shows nothing: finishing inside onCreate drops it from the back stack, so the starting activity
 * resumes with its game untouched.
 */
package com.dalvomex.word.search;

import android.app.Activity;
import android.os.Bundle;

/**
 * Comes before a game goes on after its errors. Ads are not shown here, so it returns to the same
 * game at once.
 */
public class InterstitialsAdContinue extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
