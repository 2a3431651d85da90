/*
 * Prepares the word search data before the main screen opens. A background thread loads the stored
 * user settings, or inserts a default record, then posts a numeric code to a main-thread handler.
 * The handler either opens MainFragmentActivity or shows a blocking failure dialog. For a library
 * below version 10, it instead starts a second thread that wipes the library and statistics
 * tables, inserts 24 generated words and stamps the user row as version 10. Both threads report
 * only through messages to that handler, and userData is written before the 80010 message that
 * reads it.
 */
package com.dalvomex.word.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

public class MainInitialWordsActivity extends Activity {

	private StatsRecorder userManager;

	private SearchSettings userData;

	private long startTime;

	/**
	 * Created on the main thread with the Activity, so every code posted from the worker threads
	 * is handled there: 80010 user ready, 80011 user setup failed, 80015 library done, 80016
	 * progress with arg1 of arg2, 80017 library build failed.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Stays null unless the case leads to MainFragmentActivity; only then is this screen
			// replaced and finished at the end.
			Intent i = null;
			switch (msg.what) {
			case 80010: {
				if (userData == null) {
					showFailureDialog("Process user data fail.");
				} else {
					// Library older than version 10 must be rebuilt first
					if (userData.getLibraryVersion() < 10) {
						// The close button is disabled before the rebuild starts; nothing in this
						// class enables it again.
						Button btnClose = findViewById(R.id.btnClose);
						if (btnClose != null)
							btnClose.setEnabled(false);
						Log.v("DalvoMex", "Library have New version.");
						populateWordLibrary();

					} else
						i = new Intent(MainInitialWordsActivity.this,
								MainFragmentActivity.class);
				}
				break;
			}
			case 80011:
				showFailureDialog("Process user data fail.");
				break;
			case 80015:
				i = new Intent(MainInitialWordsActivity.this,
						MainFragmentActivity.class);
				break;
			case 80016: {
				TextView textWordDesc = findViewById(R.id.textWordDesc);
				if (textWordDesc != null) {

					long now = System.currentTimeMillis();
					// Seconds since initUserData set startTime; for example 125000 ms elapsed
					// gives 125, so minutes is 2 and seconds is 5, shown as "2:5" with no zero
					// padding.
					int timeCount = (int) (now - startTime) / 1000;
					int minutes = 0;
					int seconds = 0;

					minutes = timeCount / 60;
					seconds = timeCount % 60;

					String elapsed = "    ...   " + minutes + ":"
							+ seconds;

					textWordDesc.setText(getString(R.string.text_process_wordlibrary_process) + "   "
							+ msg.arg1 + " / " + msg.arg2 + elapsed);
				}
				break;
			}
			case 80017:
				showFailureDialog("Process library data fail.");
				break;
			}
			if (i != null) {
				startActivity(i);
				MainInitialWordsActivity.this.finish();
			}
		}
	};

	/**
	 * Starts the rebuild on its own thread and returns at once; results arrive as 80015 on
	 * success, 80017 on any failure, or 80011 if no user data is loaded.
	 */
	private void populateWordLibrary() {

		if (userData == null) {
			if (messageHandler != null)
				Message.obtain(messageHandler, 80011, "").sendToTarget();
			return;
		}

		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {

					SQLiteOpenHelper dbHelper = new DatabaseHelper(
							MainInitialWordsActivity.this);
					if (LetterTable.letters.length != LetterTable2.letters.length
							&& LetterTable2.letters.length != WordBank.fragments.length) {

						if (messageHandler != null)
							Message.obtain(messageHandler, 80017, "")
									.sendToTarget();
						return;
					}

					// The first progress message uses the letter table length as its total, while
					// the loop's messages use 24.
					int itemCount = LetterTable.letters.length;

					if (messageHandler != null)
						Message.obtain(messageHandler, 80016, 0, itemCount).sendToTarget();
					SQLiteDatabase db = null;
					Cursor c1 = null;

					try {

						db = dbHelper.getWritableDatabase();
						// A where clause of "1" is true for every row, so each delete clears its
						// whole table.
						String userselection = "1";
						long nRes = db.delete("table_library", userselection, null);
						Log.v("DalvoMex", "Delete all words for new 24words version : " + nRes);
						nRes = db.delete("table_statistic", userselection, null);
						Log.v("DalvoMex", "Delete all words for new 24words version : " + nRes);
						nRes = db.delete("table_statistic_item", userselection, null);
						Log.v("DalvoMex", "Delete all words for new 24words version : " + nRes);

						int lastFragment = WordBank.fragments.length - 1;

						// Each word joins a letter, a fragment taken from the end and a second letter
						for (int nCnt = 0; nCnt < 24; nCnt++) {

							int nLetterIndex = nCnt / 24;

							String strBinname1 = LetterTable.letters[nCnt];
							// With 30 fragments, lastFragment is 29, so word 0 uses index 29 and
							// word 23 uses index 6; any table with fewer than 24 entries throws
							// here and is reported as 80017.
							String strBinname2 = WordBank.fragments[lastFragment - nCnt];

							String strBinname3 = LetterTable2.letters[nCnt];

							String strBinname = strBinname1 + strBinname2 + strBinname3;

							ContentValues initialValues = new ContentValues();
							initialValues.put("l_word", strBinname);
							initialValues.put("l_type", 0);
							initialValues.put("l_sub_type", 0);
							initialValues.put("l_number", nLetterIndex);
							initialValues.put("l_text", "");
							initialValues.put("l_int", 0);

							// A failed insert is only logged, so the loop goes on and the count
							// below can be less than 24.
							if (db.insert("table_library", null, initialValues) <= 0)
								Log.v("DalvoMex", "Duplicate Word : " + strBinname);
							if (messageHandler != null)
								Message.obtain(messageHandler, 80016, nCnt + 1, 24).sendToTarget();
						}

						c1 = db.rawQuery("Select count(1) From table_library ", null);
						c1.moveToFirst();

						Log.v("DalvoMex", "First initial count :" + c1.getInt(0));

						// The in-memory settings and the stored user row get the same limits, and
						// storing version 10 means the next start skips the rebuild.
						userData.setMaxLength(5);
						userData.setMaxNumber(0);

						ContentValues cv1 = new ContentValues();
						cv1.put("i_library_version", 10);
						cv1.put("i_max_length", 5);
						cv1.put("i_max_number", 0);

						// Only the row of the loaded user is updated, matched by its id.
						String whereUser = "i_id=" + userData.getId();

						nRes = db.update("table_user", cv1, whereUser, null);

						if (messageHandler != null)
							Message.obtain(messageHandler, 80015, "")
									.sendToTarget();

					} catch (Exception e) {
						Log.v("DalvoMex", "db Excpetion:" + e.getMessage());

						if (messageHandler != null)
							Message.obtain(messageHandler, 80017, "")
									.sendToTarget();
					} finally {
						// Closed on every path, including after a failure, before the thread ends.
						if (c1 != null)
							c1.close();
						if (db != null)
							db.close();
					}

				} catch (Exception e) {
					Log.v("DalvoMex", "Exception :" + e.getMessage());
					if (messageHandler != null)
						Message.obtain(messageHandler, 80017, "").sendToTarget();
				}
			}
		});

		thread.start();
	}

	/**
	 * Both buttons finish the Activity and end the process, and the dialog cannot be cancelled
	 * otherwise; logMessage goes only into the feedback email, not the dialog text.
	 */
	private void showFailureDialog(String logMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.text_process_wordlibrary_fail));
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setCancelable(false);
		builder.setPositiveButton(getResources().getString(R.string.btn_close),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						MainInitialWordsActivity.this.finish();
						System.exit(0);
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.btn_feedback),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						new PromoAdHelper(MainInitialWordsActivity.this).sendFeedbackEmail(
								"feedback@mail.example", "WS Initial Fail",
								logMessage);
						dialog.dismiss();
						MainInitialWordsActivity.this.finish();
						System.exit(0);
					}
				});
		// Showing a dialog on a finishing Activity is skipped.
		if (!MainInitialWordsActivity.this.isFinishing())
			builder.show();
	}

	private void initUserData() {

		if (userManager == null)
			userManager = new StatsRecorder(this);

		// Marks the start of loading and is the base for the elapsed time in progress messages.
		startTime = System.currentTimeMillis();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					if (userManager != null) {
						userData = userManager.getUser();
						// No stored user means a default record is built and inserted before
						// continuing.
						if (userData == null) {
							userData = new SearchSettings(8, "", "", 1, 0, 0,
									5, 0, true, false, false, false, false,
									false, false, false, false, 0, false,
									System.currentTimeMillis());
							long nRet = userManager.insertUser(userData);
							// Only a return of 8 counts as success; any other value is reported as
							// 80011.
							if (nRet == 8) {
								if (messageHandler != null)
									Message.obtain(messageHandler, 80010, "").sendToTarget();
							} else {
								Log.v("DalvoMex", "insert user data fail.");
								if (messageHandler != null)
									Message.obtain(messageHandler, 80011, "").sendToTarget();
							}
						} else {
							if (messageHandler != null)
								Message.obtain(messageHandler, 80010, "").sendToTarget();
						}
					} else {
						Log.v("DalvoMex", "userManager null.");
						if (messageHandler != null)
							Message.obtain(messageHandler, 80011, "").sendToTarget();
					}
				} catch (Exception e) {
					Log.v("DalvoMex", "insert user data exception:" + e.getMessage());
					if (messageHandler != null)
						Message.obtain(messageHandler, 80011, "").sendToTarget();
				}
			}
		});

		thread.start();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		// Loading starts on each creation; the next screen opens only when the handler receives a
		// success code.
		initUserData();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
