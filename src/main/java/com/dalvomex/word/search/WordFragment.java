/*
 * Runs the play screen of a word-search puzzle held by the application's shared game object,
 * showing its word list in six slots, the error count and the tip button, and reacting to board
 * events that the game posts to messageHandler. A found-word message (80005) recolors the list
 * and, once all six slots are found, moves the game state from 80 to 86 and opens the finish
 * dialog, which saves the result to SQLite once by moving 86 to 88. A wrong-selection message
 * (80006) counts an error and, from the second one, opens a continue dialog. A tip finds a random
 * unfound word in the grid and marks its cells. refreshViews runs on each resume and caches the
 * grid size and user record that the tip code reads, so a tip does nothing until it has succeeded
 * at least once.
 */
package com.dalvomex.word.search;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class WordFragment extends Fragment {
	/**
	 * Host activity captured in onAttach; every listener and dialog below reaches the application,
	 * strings and UI thread through it.
	 */
	private FragmentActivity activity;
	private View rootView = null;
	private Button errorDialogButton = null;
	private Button finishDialogButton = null;
	
	/**
	 * Read only in refreshViews, where it decides the tip label when no tips remain.
	 */
	private com.google.android.gms.ads.y.b_2 rewardedAd;
	/**
	 * Banner shown inside the finish dialog; it is set to null on dismiss, on load failure and in
	 * onDestroy, so each of those paths checks it first.
	 */
	private AdView adView;
	
	/**
	 * Grid size copied from the game by refreshViews; tryPlaceWord splits a word's flat position
	 * into x and y with columnCount and bounds its scans with both.
	 */
	private int rowCount = 0;
	private int columnCount = 0;
	/**
	 * Built with the no-argument Handler constructor, so handleMessage runs on the looper of the
	 * thread that creates the fragment; the game and the retry threads in checkAllFound and
	 * handleError post to it.
	 */
	private Handler messageHandler;
	
	private String tipsType;
	
	/**
	 * Cached by refreshViews; pickEmptySlot refuses to pick while it is null, and the finish
	 * dialog's worker thread raises its finish count and coins.
	 */
	private SearchSettings userRecord;
	private StatsRecorder statsRecorder;
	/**
	 * Stored as s_type and s_sub_type of each statistic row written by showFinishDialog.
	 */
	private int gameType = 0;
	private int gameSubType = 0;

	public WordFragment() {		
		new com.google.android.gms.ads.y.d() {

			@Override
			public void a() {
			}

			@Override
			public void a(int errorCode) {
			}
			
		};

		// 80005: a word was found, 80006: a wrong selection was made
		messageHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	// Dispatches on the message code; any other code is ignored.
	        	switch(msg.what) {
	        	case 80005 :
	        		checkAllFound();
	        		break;
	        	case 80006 :
	        		handleError();
	        		break;
	        	}
	        }
		};
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Only a FragmentActivity context is stored; any other context leaves activity as it was.
		if (context instanceof FragmentActivity) {
			activity = (FragmentActivity) context;
		}
		// Falls back to getActivity() when the attach context is not a FragmentActivity.
		if (activity == null && getActivity() instanceof FragmentActivity) {
			activity = getActivity();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.word_fragment, container, false);
		// Assumes the app's Application class is FAApplication; every method here repeats this
		// cast to reach the shared game.
		FAApplication application = (FAApplication) activity.getApplication();
		// Gives the handler to the game so that its 80005 and 80006 messages reach
		// handleMessage on this fragment.
		application.getGame().setHandler(messageHandler);
		
		// The board starts hidden and is made visible only when refreshViews finds a game to
		// display.
		WordBoardView wordView = rootView.findViewById(R.id.wordView);
		if (wordView != null) {
			wordView.setVisibility(View.GONE);
		}
		
		Button btnNew = rootView.findViewById(R.id.btnNew);
		Button btnTips = rootView.findViewById(R.id.btnTips);
		
		if (btnNew != null)
			btnNew.setOnClickListener(newClickListener);
		if (btnTips != null) 
			btnTips.setOnClickListener(tipsClickListener);

		return rootView;
	}
	
	@Override
	public void onDestroy() {
		// Clearing the field lets the finish dialog's dismiss listener skip the banner after the
		// fragment is destroyed.
		if (adView != null) {
			adView.a();
			adView = null;
		}
		super.onDestroy();
	}
	
	@Override
    public void onResume() {
        super.onResume();
        
        // Runs on every resume, so returning from another page redraws the word list, error count
        // and tip label from the game's current state.
        refreshViews();
	}
	
	/**
	 * Switches pages only when hosted by MainFragmentActivity, calling prepareNavigation before
	 * showPage; with any other host nothing happens.
	 */
	private void navigateTo(int page) {
		
		if (activity instanceof MainFragmentActivity) {
			MainFragmentActivity mainActivity = (MainFragmentActivity) activity;
			mainActivity.prepareNavigation();
			mainActivity.showPage(page);
		}
	}
	
	private OnClickListener newClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps are ignored while the host is finishing, so no page switch starts on a closing
			// activity.
			if (activity.isFinishing())
				return;
			
			openNewGame();
		}
	};
	

	private OnClickListener tipsClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {			
			if (activity.isFinishing())
				return;
			
			FAApplication application = (FAApplication) activity.getApplication();
			if (application == null)
				return;

			// A tip needs at least one in stock; with none the player only sees an alert and the
			// game is left untouched.
			if (application.getGame().getTips() >= 1) {
				useTip();
			} else {
				showAlert(activity.getString(R.string.msg_tips_insufficient));
			}
		}
	};
	
	/**
	 * Spends a tip only when tryPlaceWord actually marks a word, so a failed lookup or the
	 * all-found finish path costs nothing.
	 */
	private void useTip() {
		FAApplication application = (FAApplication) activity.getApplication();
		if (application == null)
			return;

		if (rootView == null)
			return;
		
		// postInvalidate redraws the newly marked cells, then checkAllFound recolors the list and
		// may open the finish dialog before the tip is taken.
		if (tryPlaceWord()) {			
			WordBoardView wordView = rootView.findViewById(R.id.wordView);
			wordView.postInvalidate();
			
			checkAllFound();
			
			if (application.getGame().getTips() >= 1) {
				application.getGame().consumeTip();
			}
			
			// The label is rebuilt from the count after spending, in the form tips text followed
			// by the count in parentheses.
			Button btnTips = rootView.findViewById(R.id.btnTips);
			if (btnTips != null)
				btnTips.setText(activity.getString(R.string.btn_tips) + "(" + application.getGame().getTips() + ")");
		}
	}
	
	/**
	 * Finds where the chosen unfound word lies and marks it. The game keeps one flat start
	 * position per word; with columnCount 10, position 23 gives x 3 and y 2. From that start the
	 * four straight directions (x rising, x falling, y rising, y falling) and then the four
	 * diagonals are tried in order, each only if the word fits, and the first whose letters equal
	 * the word ignoring case wins. Its cells get markLine(wordIndex+1) and wordFound[wordIndex]
	 * becomes wordIndex+1, so slot 0 stores 1 and a found slot is non-zero.
	 */
	private boolean tryPlaceWord() {
		FAApplication application = (FAApplication) activity.getApplication();
		if (application == null)
			return false;
		
		if (rootView == null)
			return false;
		
		int wordIndex = pickEmptySlot();		
		// 95 means every slot is already found, so the tip opens the finish dialog instead of
		// marking anything.
		if (wordIndex == 95) {
			showFinishDialog();
			return false;
		}
		// Any other out-of-range value, such as 99 from pickEmptySlot, means no word can be
		// picked.
		if (wordIndex < 0 || wordIndex >= WordSearchGenerator.WORD_STATS_COUNT)			
			return false;
		
		String word = application.getGame().getWords()[wordIndex];
		int wordPos = application.getGame().getWordPositions()[wordIndex];
		
		int x = wordPos % columnCount;
		int y = wordPos / columnCount;
		int length = word.length();
		String input = "";
		
		// Fit test for rising x: with x 3 and length 4 the cells 3 to 6 must exist, which holds
		// when 3+4 <= columnCount.
		if (x + length <= columnCount) {
			input = "";
			for (int m = 0; m < length; m++) {
				input = input + String.valueOf(application.getGame().getGrid().getCell(x+m, y).getLetter());
			}
			if (word.equalsIgnoreCase(input)) {
				for (int m = 0; m < length; m++) {
					application.getGame().getGrid().getCell(x+m, y).markLine(wordIndex+1);					
				}
				application.getGame().getWordFound()[wordIndex] = wordIndex + 1;
				
				return true;
			}
		}
		// Falling x needs x+1 >= length: from x 3 a four-letter word reads cells 3, 2, 1 and 0.
		if (x+1 >= length) {
			input = "";
			for (int m = 0; m < length; m++) {
				input = input + String.valueOf(application.getGame().getGrid().getCell(x-m, y).getLetter());
			}
			if (word.equalsIgnoreCase(input)) {
				for (int m = 0; m < length; m++) {
					application.getGame().getGrid().getCell(x-m, y).markLine(wordIndex+1);
				}
				application.getGame().getWordFound()[wordIndex] = wordIndex + 1;
				
				return true;
			}
		}
		
		// The same two fit tests along y, bounded by rowCount.
		if (y + length <= rowCount) {
			input = "";
			for (int m = 0; m < length; m++) {
				input = input + String.valueOf(application.getGame().getGrid().getCell(x, y+m).getLetter());
			}
			if (word.equalsIgnoreCase(input)) {
				for (int m = 0; m < length; m++) {
					application.getGame().getGrid().getCell(x, y+m).markLine(wordIndex+1);
				}
				application.getGame().getWordFound()[wordIndex] = wordIndex + 1;
				
				return true;
			}
		}
		if (y+1 >= length) {
			input = "";
			for (int m = 0; m < length; m++) {
				input = input + String.valueOf(application.getGame().getGrid().getCell(x, y-m).getLetter());
			}
			if (word.equalsIgnoreCase(input)) {
				for (int m = 0; m < length; m++) {
					application.getGame().getGrid().getCell(x, y-m).markLine(wordIndex+1);
				}
				application.getGame().getWordFound()[wordIndex] = wordIndex + 1;
				
				return true;
			}
		}
		
		// Each diagonal combines the x and y fit tests of the straight cases.
		if (x + length <= columnCount && y+length <= rowCount) {
			input = "";
			for (int m = 0; m < length; m++) {
				input = input + String.valueOf(application.getGame().getGrid().getCell(x+m, y+m).getLetter());
			}
			if (word.equalsIgnoreCase(input)) {
				for (int m = 0; m < length; m++) {
					application.getGame().getGrid().getCell(x+m, y+m).markLine(wordIndex+1);
				}
				application.getGame().getWordFound()[wordIndex] = wordIndex + 1;
				
				return true;
			}
		}
		if (x + length <= columnCount && y+1 >= length) {
			input = "";
			for (int m = 0; m < length; m++) {
				input = input + String.valueOf(application.getGame().getGrid().getCell(x+m, y-m).getLetter());
			}
			if (word.equalsIgnoreCase(input)) {
				for (int m = 0; m < length; m++) {
					application.getGame().getGrid().getCell(x+m, y-m).markLine(wordIndex+1);
				}
				application.getGame().getWordFound()[wordIndex] = wordIndex + 1;
				
				return true;
			}
		}
		if (x+1 >= length && y+length <= rowCount) {
			input = "";
			for (int m = 0; m < length; m++) {
				input = input + String.valueOf(application.getGame().getGrid().getCell(x-m, y+m).getLetter());
			}
			if (word.equalsIgnoreCase(input)) {
				for (int m = 0; m < length; m++) {
					application.getGame().getGrid().getCell(x-m, y+m).markLine(wordIndex+1);
				}
				application.getGame().getWordFound()[wordIndex] = wordIndex + 1;
				
				return true;
			}
		}
		if (x+1 >= length && y+1 >= length) {
			input = "";
			for (int m = 0; m < length; m++) {
				input = input + String.valueOf(application.getGame().getGrid().getCell(x-m, y-m).getLetter());
			}
			if (word.equalsIgnoreCase(input)) {
				for (int m = 0; m < length; m++) {
					application.getGame().getGrid().getCell(x-m, y-m).markLine(wordIndex+1);
				}
				application.getGame().getWordFound()[wordIndex] = wordIndex + 1;
				
				return true;
			}
		}
		
		// No direction spells the word, so nothing is marked and useTip spends no tip.
		return false;
	}
	
	/**
	 * Returns the index of a word not yet found. It returns 99 when the application, view, cached
	 * user record or a found array of WORD_STATS_COUNT entries is missing, and 95 when slots 0 to
	 * 5 are all found.
	 */
	private int pickEmptySlot() {
		FAApplication application = (FAApplication) activity.getApplication();
		if (application == null)
			return 99;
		
		if (rootView == null)
			return 99;
		
		if (userRecord == null) {
			return 99;
		}
		
		if (application.getGame().getWordFound() == null || application.getGame().getWordFound().length != WordSearchGenerator.WORD_STATS_COUNT)
			return 99;
		
		if (application.getGame().getWordFound()[0] != 0
		&& application.getGame().getWordFound()[1] != 0
		&& application.getGame().getWordFound()[2] != 0
		&& application.getGame().getWordFound()[3] != 0
		&& application.getGame().getWordFound()[4] != 0
		&& application.getGame().getWordFound()[5] != 0)
			return 95;
		
		// Random index from 0 to WORD_STATS_COUNT-1; each miss lowers randCount from 99, and at
		// the ninth miss (randCount 90) the fixed scan of slots 0 to 5 below runs.
		int index = (int) (Math.random() * WordSearchGenerator.WORD_STATS_COUNT);
		int randCount = 99;
		// Loops while randCount is above 6, so after 93 misses it falls through to 99.
		while (randCount < 0 || randCount > 6) {
			if (application.getGame().getWordFound()[index] == 0) {				
				return index;
			} else {
				randCount--;
				// after several failed random picks, take the first free slot
				if (randCount == 90) {
					if (application.getGame().getWordFound()[0] == 0) {
						return 0;
					} else
					if (application.getGame().getWordFound()[1] == 0) {
						return 1;
					} else
					if (application.getGame().getWordFound()[2] == 0) {
						return 2;
					} else
					if (application.getGame().getWordFound()[3] == 0) {
						return 3;
					} else
					if (application.getGame().getWordFound()[4] == 0) {
						return 4;
					} else
					if (application.getGame().getWordFound()[5] == 0) {
						return 5;
					}
				}
			}
			index = (int) (Math.random() * WordSearchGenerator.WORD_STATS_COUNT);
		}
		
		// no empty slot found
		return 99;
	}
	
	/**
	 * Copies the current game into the views and returns false when there is nothing to show: no
	 * game, state 81, the start state or no board view. Before any view work it caches the user
	 * record and grid size that the tip code depends on.
	 */
	private boolean refreshViews() {
		FAApplication application = (FAApplication) activity.getApplication();
		if (application == null
		|| application.getGame() == null 
		|| application.getGame().getState() == 81
		|| application.getGame().getState() == WordSearchGenerator.START_STATE)
			return false;
		
		userRecord = application.getGame().getUserRecord();
		columnCount = application.getGame().getWidth();
		rowCount = application.getGame().getHeight();
		
		// Errors are shown against a fixed limit of 2, the same threshold handleError uses to open
		// the continue dialog.
		TextView textError = rootView.findViewById(R.id.textErrorCount);
		if (textError != null)
			textError.setText(application.getGame().getErrorCount() + " / 2");
		
		Button btnTips = rootView.findViewById(R.id.btnTips);
		if (btnTips != null) {
			btnTips.setText(activity.getString(R.string.btn_tips) + "(" + application.getGame().getTips() + ")");
			
			// With no tips left the label shows the ad attribution text instead of the zero count,
			// but only when rewardedAd is set and its check returns true.
			if (application.getGame().getTips() == 0) {			
				if (rewardedAd != null && rewardedAd.a()) {
					btnTips.setText(activity.getString(R.string.btn_tips) + "(" + activity.getString(R.string.ad_attribution) + ")");
				}					
			}
		}
		
		WordBoardView wordView = rootView.findViewById(R.id.wordView);
		if (wordView == null)
			return false;

		wordView.setVisibility(View.VISIBLE);
		wordView.invalidate();
		
		// A slot counts as found when its entry in the found array is non-zero; the length checks
		// keep a shorter array from being read past its end.
		boolean found1 = false;
		boolean found2 = false;
		boolean found3 = false;
		boolean found4 = false;
		boolean found5 = false;
		boolean found6 = false;
		
		if (application.getGame().getWordFound().length >= 1 && application.getGame().getWordFound()[0] != 0)
			found1 = true;
		if (application.getGame().getWordFound().length >= 2 && application.getGame().getWordFound()[1] != 0)
			found2 = true;
		if (application.getGame().getWordFound().length >= 3 && application.getGame().getWordFound()[2] != 0)
			found3 = true;
		if (application.getGame().getWordFound().length >= 4 && application.getGame().getWordFound()[3] != 0)
			found4 = true;
		if (application.getGame().getWordFound().length >= 5 && application.getGame().getWordFound()[4] != 0)
			found5 = true;
		if (application.getGame().getWordFound().length >= 6 && application.getGame().getWordFound()[5] != 0)
			found6 = true;
		
		// All six labels are blanked first, so slots beyond the word array's length stay empty.
		TextView search1 = rootView.findViewById(R.id.textSearch1);
		if (search1 != null)
			search1.setText("");
		TextView search2 = rootView.findViewById(R.id.textSearch2);
		if (search2 != null)
			search2.setText("");
		TextView search3 = rootView.findViewById(R.id.textSearch3);
		if (search3 != null)
			search3.setText("");
		TextView search4 = rootView.findViewById(R.id.textSearch4);
		if (search4 != null)
			search4.setText("");
		TextView search5 = rootView.findViewById(R.id.textSearch5);
		if (search5 != null)
			search5.setText("");
		TextView search6 = rootView.findViewById(R.id.textSearch6);
		if (search6 != null)
			search6.setText("");
		
		String[] words = application.getGame().getWords();
		if (words != null) {
			// Slot n shows word n in black, or in its own color once found, using the same colors
			// checkAllFound applies; null words and missing labels are skipped.
			for (int ii=0; ii < words.length; ii++) {
				if (ii == 0 && words[ii] != null && search1 != null) {
					search1.setText(words[ii]);
					search1.setTextColor(Color.BLACK);
					if (found1)
						search1.setTextColor(Cell.COLOR_PINK);						
				} else
					if (ii == 1 && words[ii] != null && search2 != null) {
						search2.setText(words[ii]);
						search2.setTextColor(Color.BLACK);
						if (found2)
							search2.setTextColor(Cell.COLOR_PURPLE);						
					} else
						if (ii == 2 && words[ii] != null && search3 != null) {
							search3.setText(words[ii]);
							search3.setTextColor(Color.BLACK);
							if (found3)
								search3.setTextColor(Cell.COLOR_DEEP_PURPLE);						
						} else
							if (ii == 3 && words[ii] != null && search4 != null) {
								search4.setText(words[ii]);
								search4.setTextColor(Color.BLACK);
								if (found4)
									search4.setTextColor(Cell.COLOR_INDIGO);						
							} else
								if (ii == 4 && words[ii] != null && search5 != null) {
									search5.setText(words[ii]);
									search5.setTextColor(Color.BLACK);
									if (found5)
										search5.setTextColor(Cell.COLOR_TEAL);						
								} else
									if (ii == 5 && words[ii] != null && search6 != null) {
										search6.setText(words[ii]);
										search6.setTextColor(Color.BLACK);
										if (found6)
											search6.setTextColor(Cell.COLOR_GREEN);						
									}
			}
		}
		
		return true;
	}
	
	/**
	 * Used by the continue dialog to clear errorDialogButton when it closes.
	 */
	private OnDismissListener onDismissListener = new OnDismissListener() {
		  @Override
		  public void onDismiss(DialogInterface dialog) {
			errorDialogButton = null;
		  }
	};
			
	// show intersitial to continue
	private void showContinueDialog() {		
		// Not cancelable, so the player must pick continue or new game; the window is full width
		// and 380 pixels tall.
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.native_game_error);
		int height = 380;
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);
		dialog.setCancelable(false);
		dialog.setOnDismissListener(onDismissListener);
		
		dialog.show();

		final Button continueButton = dialog.findViewById(R.id.btnContinue);
		final Button newGameButton = dialog.findViewById(R.id.btnNewGame);
				
		// Both buttons start GONE; the thread below makes them visible about 100 ms later.
		if (newGameButton != null) {
			newGameButton.setVisibility(View.GONE);
			newGameButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (activity.isFinishing())
						return;

					if (dialog != null && dialog.isShowing())
						dialog.dismiss();

					// Opens the new-game interstitial and finishes the host activity, which takes
					// this game screen off the back stack.
					Intent intent = new Intent(activity, InterstitialsAdNewGame.class);
					activity.startActivity(intent);
					activity.finish();
				}
			});
		}
		
		if (continueButton != null) {
			continueButton.setText(activity.getString(R.string.btn_continue));
			continueButton.setVisibility(View.GONE);
			continueButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
					
					FAApplication application = (FAApplication) activity.getApplication();
					if (application != null) {
						// The game is resumed and the error label redrawn from its count before
						// the continue interstitial opens on top.
						application.getGame().continueGame();
						TextView textError = rootView.findViewById(R.id.textErrorCount);
						if (textError != null)
							textError.setText(application.getGame().getErrorCount() + " / 2");
					}

					Intent intent = new Intent(activity, InterstitialsAdContinue.class);
					activity.startActivity(intent);
				}
			});
		}
		
		// set button visibility only when dialog is shown for a while
		new Thread(new Runnable() {
			public void run() {
				try {
					// The sleep runs off the UI thread and the change is posted back with
					// runOnUiThread, since views may only be changed on the UI thread.
					Thread.sleep(100);
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if (continueButton != null)
								continueButton.setVisibility(View.VISIBLE);
							if (newGameButton != null)
								newGameButton.setVisibility(View.VISIBLE);
						}
					});
				} catch (Exception e) {
				}
			}
		}).start();
		
		final FrameLayout adLayout = dialog.findViewById(R.id.adLayout);
		if (adLayout == null)
			return;
		
		// The continue dialog loads no ad; its ad container is only hidden.
		adLayout.setVisibility(View.GONE);
	}
	
	// start a brand new game
	private void openNewGame() {
		// Reads the game's own record, since refreshViews leaves userRecord unset in states 81 and 82.
		navigateTo(((FAApplication) activity.getApplication()).getGame().getUserRecord().getNewGamePage());
	}

	/**
	 * Builds the full-screen, non-cancelable end-of-game dialog, whose dismiss listener clears
	 * finishDialogButton and the banner. Both checkAllFound and a tip with every word found can
	 * open it, but the result is saved only on the first call because of the state change below.
	 */
	private void showFinishDialog() {		
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.native_finish);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		dialog.setCancelable(false);
		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				finishDialogButton = null;
				if (adView != null) {
					adView.a();
					adView = null;
				}
			}
		});
		
		dialog.show();
		
		// update finish counter
		final FAApplication application = (FAApplication) activity.getApplication();
		// Moving 86 to 88 before the worker starts means a later call finds 88 and skips the save,
		// so each finished game is recorded once.
		if (application.getGame().getState() == 86) {
			application.getGame().setState(88);
			
			new Thread(new Runnable() {
				public void run() {
					try {
						if (statsRecorder == null) {
							statsRecorder = new StatsRecorder(activity);
						}
						// The counters are raised in memory first and then copied into table_user
						// below, inside the same transaction as the statistic rows.
						userRecord.addFinishCount(1);
						userRecord.addCoins(1);
						
						// Joins the words with commas, e.g. CAT, DOG and OWL give CAT,DOG,OWL.
						String words = "";
						for (int ii = 0; ii < application.getGame().getWords().length; ii++) {
							if (words.equals(""))
								words = application.getGame().getWords()[ii];
							else
								words += "," + application.getGame().getWords()[ii];
						}
						
						SQLiteOpenHelper databaseHelper = new DatabaseHelper(activity);
						SQLiteDatabase db = null;
							
						try {							
							db = databaseHelper.getWritableDatabase();
							// One transaction covers the summary row, its per-word rows and the
							// user update; without setTransactionSuccessful, endTransaction in
							// finally rolls all of them back.
							db.beginTransaction();
							
							ContentValues itemValues = new ContentValues();
							itemValues.clear();
							itemValues.put("s_desc", "");
							itemValues.put("s_type", gameType);
							itemValues.put("s_sub_type", gameSubType);
							itemValues.put("s_word", words);
							itemValues.put("s_cell_data", "");
							itemValues.put("s_begin_datetime", application.getGame().getStartTime());
							itemValues.put("s_finish_datetime", System.currentTimeMillis());
							// insert returns the new row id, or -1 on failure; each per-word row
							// points back to it through si_id.
							long idSearch = db.insert("table_statistic", null, itemValues);
							
							// Only a successful summary insert leads to the per-word rows, the
							// user update and the commit.
							if (idSearch != -1) {
								for (int ii = 0; ii < application.getGame().getWords().length; ii++) {
									itemValues.clear();
									itemValues.put("si_id", idSearch);
									itemValues.put("si_word", application.getGame().getWords()[ii]);
									itemValues.put("si_reset", 0);
									db.insert("table_statistic_item", null, itemValues);
								}
							
								itemValues.clear();
								itemValues.put("i_finish", userRecord.getFinishCount());
								itemValues.put("i_coins", userRecord.getCoins());
								// The user row is selected by its id, written straight into the
								// where clause.
								db.update("table_user", itemValues, "i_id=" + userRecord.getId(), null);
								db.setTransactionSuccessful();
							}
						} catch(Exception e) {	
							// Database errors are only logged; the in-memory counters keep their
							// raised values.
							Log.v("WordPuzzle", "db Excpetion:" + e.getMessage());
						} finally {						
							db.endTransaction();
							if (db != null)
							db.close();
						}
						
						Thread.sleep(800);
						
						activity.runOnUiThread(new Runnable() {
							public void run() {
								
							}
						});
					} catch (Exception e) {
					}
				}
			}).start();
		}
		
		final FrameLayout adLayout = dialog.findViewById(R.id.adLayout);
		// A new banner goes into the dialog's ad container after any previous children are
		// removed, and then a request is sent.
		if (adLayout != null) {
			adView = new AdView(activity);
	        adView.setAdSize(AdSize.k);
	        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
	        if (adView.getParent() != null)
	        	((ViewGroup) adView.getParent()).removeView(adView);
	        
        	if (adLayout.getChildCount() > 0)
        		adLayout.removeAllViews();
        	
	        adLayout.addView(adView);
			final AdRequest adRequest = new AdRequest.Builder().build();
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {
					Log.v("WordPuzzle", "FMeBn load fail : " + errorCode);
					if (adView != null) {
						adView.a();
				        adView = null;
					}
					
					// show our default promotion
			        activity.runOnUiThread(new Runnable() {
			        	public void run() {
			        		new PromoAdHelper(activity).inflateNativeAd(adLayout, true);
			        	}
			        });
				}
			});
			adView.loadAd(adRequest);
        }
	    
	    TextView finishView = dialog.findViewById(R.id.textFinishDesc);
	    if (finishView != null)
			finishView.setText(activity.getString(R.string.text_congratulations));
		
		Button newGameButton = dialog.findViewById(R.id.btnNewGame);
		Button rateButton = dialog.findViewById(R.id.btnRating);
		Button earnPointButton = dialog.findViewById(R.id.btnEarnPoint);
		
		if (newGameButton != null) {
			newGameButton.setVisibility(View.VISIBLE);
			newGameButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (activity.isFinishing())
						return;
					
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
					openNewGame();
				}
			});
		}
		
		if (earnPointButton != null) {
			earnPointButton.setVisibility(View.VISIBLE);
			earnPointButton.setText(activity.getString(R.string.btn_upgrade_48words));
			earnPointButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (activity.isFinishing())
						return;

					// The dialog closes only when the host accepts the 48WORDS upgrade request;
					// otherwise an alert says the reward is not ready.
					if (activity != null && activity instanceof MainFragmentActivity
					&& ((MainFragmentActivity) activity).requestUpgrade("48WORDS")) {
						dialog.dismiss();
					} else
						showAlert(activity.getString(R.string.msg_rewarded_notready));
				}
			});
		}
		
		if (rateButton != null) {
			rateButton.setVisibility(View.GONE);
			rateButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (activity.isFinishing())
						return;
					
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
		        	
		        	// Tries the store app URI first and falls back to the web page when no
		        	// activity handles it.
		        	Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(goToMarket);
					} catch (ActivityNotFoundException e) {
						Intent goToGPMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName()));
						startActivity(goToGPMarket);
					}
				}
			});
		}
		
		new Thread(new Runnable() {
			public void run() {
				try {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if (newGameButton != null)
								newGameButton.setVisibility(View.VISIBLE);
						}
					});
				} catch (Exception e) {
				}
			}
		}).start();
	}
	
	/**
	 * Handles a found word. If the view is gone it re-sends 80005 from a background thread after
	 * 100 ms and stops, so the check repeats when that message arrives. Otherwise each found
	 * slot's label gets its color, and when all six are found the state moves from 80 to 86 and
	 * the finish dialog opens.
	 */
	private void checkAllFound() {		
		if (rootView == null) {
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(100);
						if (messageHandler != null)
							Message.obtain(messageHandler, 80005, "").sendToTarget();
					} catch (Exception e) {}
				}
			}).start();
			return;
		}
		
		FAApplication application = (FAApplication) activity.getApplication();
		if (application == null)
			return;
				
		boolean found1 = false;
		boolean found2 = false;
		boolean found3 = false;
		boolean found4 = false;
		boolean found5 = false;
		boolean found6 = false;
		
		if (application.getGame().getWordFound().length >= 1 && application.getGame().getWordFound()[0] != 0)
			found1 = true;
		if (application.getGame().getWordFound().length >= 2 && application.getGame().getWordFound()[1] != 0)
			found2 = true;
		if (application.getGame().getWordFound().length >= 3 && application.getGame().getWordFound()[2] != 0)
			found3 = true;
		if (application.getGame().getWordFound().length >= 4 && application.getGame().getWordFound()[3] != 0)
			found4 = true;
		if (application.getGame().getWordFound().length >= 5 && application.getGame().getWordFound()[4] != 0)
			found5 = true;
		if (application.getGame().getWordFound().length >= 6 && application.getGame().getWordFound()[5] != 0)
			found6 = true;
		
		if (found1 == true) {
			TextView search = rootView.findViewById(R.id.textSearch1);
			search.setTextColor(Cell.COLOR_PINK);
		} 
		if (found2 == true) {
			TextView search = rootView.findViewById(R.id.textSearch2);
			search.setTextColor(Cell.COLOR_PURPLE);
		} 
		if (found3 == true) {
			TextView search = rootView.findViewById(R.id.textSearch3);
			search.setTextColor(Cell.COLOR_DEEP_PURPLE);
		} 
		if (found4 == true) {
			TextView search = rootView.findViewById(R.id.textSearch4);
			search.setTextColor(Cell.COLOR_INDIGO);
		} 
		if (found5 == true) {
			TextView search = rootView.findViewById(R.id.textSearch5);
			search.setTextColor(Cell.COLOR_TEAL);
		} 
		if (found6 == true) {
			TextView search = rootView.findViewById(R.id.textSearch6);
			search.setTextColor(Cell.COLOR_GREEN);
		}
		
		if (found1 == true 
		&& found2 == true 
		&& found3 == true 
		&& found4 == true 
		&& found5 == true
		&& found6 == true) {
			
			// Only state 80 is moved to 86; showFinishDialog saves results only from 86, so any
			// other state shows the dialog without saving.
			if (application.getGame().getState() == 80) {
				application.getGame().setState(86);
			}
			showFinishDialog();
		}
	}
	
	/**
	 * Counts a wrong selection and updates the error label; from the second error on, the continue
	 * dialog opens.
	 */
	private void handleError() {
		FAApplication application = (FAApplication) activity.getApplication();
		if (application == null)
			return; 
		
		application.getGame().addError();

		TextView textError = rootView.findViewById(R.id.textErrorCount);
		if (textError != null)
			textError.setText(application.getGame().getErrorCount() + " / 2");
			
		if (rootView == null) {
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(100);
						if (messageHandler != null)
							Message.obtain(messageHandler, 80006, "").sendToTarget();
					} catch (Exception e) {
					}
				}
			}).start();
			return;
		}
		
		if (application.getGame().getErrorCount() >= 2) {			
			// show error dialog
			showContinueDialog();
		}
	}
	
	/**
	 * Non-cancelable alert with a single close button; nothing is shown while the host is
	 * finishing.
	 */
	private void showAlert(String text) {
		if (activity.isFinishing())
			return;
		
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);					
		
        builder.setMessage(text);

        builder.setIcon(android.R.drawable.ic_dialog_alert);		
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
        
        AlertDialog alert = builder.create();
        alert.show();
	}
	
	/**
	 * Adds one tip to the game and refreshes the tip label; the work is posted with runOnUiThread,
	 * so this may be called from any thread.
	 */
	public void addTips() {
		Log.v("WordPuzzle", "addTipsNumber type:" + tipsType);
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				FAApplication application = (FAApplication) activity.getApplication();
				if (application == null || rootView == null)
					return;
				
				application.getGame().addTip();
																
				Button btnTips = rootView.findViewById(R.id.btnTips);
				if (btnTips != null)
					btnTips.setText(activity.getString(R.string.btn_tips) + "(" + application.getGame().getTips() + ")");
			}
		});
	}
}
