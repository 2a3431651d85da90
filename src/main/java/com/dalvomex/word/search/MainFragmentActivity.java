/*
 * Each creation reloads the stored user into the shared game, then builds a board at that user's
 * level. showPage is the one place here where a board is made: it retries once after releasing
 * played words, sets the game state and swaps in a new WordFragment that reads the shared game.
 */
package com.dalvomex.word.search;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * The game screen. It configures the application's game with the stored user record, makes a new
 * board for a page and shows it in a WordFragment.
 */
public class MainFragmentActivity extends FragmentActivity {

	/**
	 * Created with the activity; requestUpgrade checks it on every call before granting a tip.
	 */
	private final com.google.android.gms.ads.y.b_2 rewardedAd = new com.google.android.gms.ads.y.b_2();

	private WordFragment wordFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prepareNavigation();
		// prepareNavigation must run first, because the page comes from the user record it has
		// just configured.
		showPage(((FAApplication) getApplication()).getGame().getUserRecord().getNewGamePage());
	}

	public void prepareNavigation() {
		((FAApplication) getApplication()).getGame().configure(this,
				new StatsRecorder(this).getUser());
	}

	/**
	 * Makes a new 10x10 board at this page (the user's level). State 80 means a game is being
	 * played, 81 that none could be made.
	 */
	public void showPage(int page) {
		WordSearchGenerator game = ((FAApplication) getApplication()).getGame();
		int ret = game.generatePuzzle(page, 10, 10);
		if (ret == WordSearchGenerator.NO_LOAD) {
			// Fewer than six library words are left unplayed: release the played ones and try again.
			ContentValues values = new ContentValues();
			values.put("si_reset", 1);
			SQLiteDatabase db = new DatabaseHelper(this).getWritableDatabase();
			// A null where clause updates every row of table_statistic_item, so every played word
			// is released at once.
			db.update("table_statistic_item", values, null, null);
			db.close();
			ret = game.generatePuzzle(page, 10, 10);
		}
		// Any other code, including a second NO_LOAD after the release, leaves the game in state
		// 81.
		game.setState(ret == WordSearchGenerator.NO_ERROR ? 80 : 81);
		game.recordStartTime();

		// A fresh fragment is made each time; the field keeps the latest, so requestUpgrade adds
		// its tip to the board now shown.
		wordFragment = new WordFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, wordFragment).commit();
	}

	/**
	 * Asks for a rewarded ad; when one is ready, its reward is one more tip. Returns false when no
	 * ad is ready.
	 */
	public boolean requestUpgrade(String type) {
		if (!rewardedAd.a() || wordFragment == null)
			return false;

		wordFragment.addTips();
		return true;
	}
}
