/*
 * Runs a timed 40-question picture IQ test inside a single activity. onResume either restores a
 * saved test from local SQLite tables or shows a start dialog. Answer taps advance questionID
 * while one CountDownTimer counts down secondsRemaining. Each question's images are found by
 * groupId and a shuffled pool id, and the six answers are placed in a shuffled order whose correct
 * position is kept in correctAnswer. onPause stops the timer and saves progress, answer order and
 * pool so the next onResume can continue. When the questions or the time run out, questionID
 * becomes 50 and the score is converted to an IQ value, uploaded, and stored in a top list under a
 * nickname.
 */
package com.torbemex.iqTester4;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbemex.common.TopListElement;
import com.torbemex.iqTester4.topList.IqDbHelper;
import com.torbemex.iqTester4.topList.IqLocalTopList;
import com.torbemex.iqTester4.topList.IqServiceClient;
import com.torbemex.iqTester4.topList.TopListTabActivity;
import com.heyzap.sdk.HeyzapButton;
import com.heyzap.sdk.HeyzapLib;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that also receives ad view load callbacks. Each screen is built with setContentView, so
 * the view fields below are bound again every time a layout is shown.
 */
public class IqTester4 extends Activity implements MobclixAdViewListener {
	/**
	 * Holds whichever frame the last layout switch found; callTestView and loadResultView reassign
	 * it.
	 */
	FrameLayout table;
	Button ansButton1, ansButton2, ansButton3, ansButton4, ansButton5, ansButton6;
	TextView questionView, timeLabel, seqLabel;
	private Button playButton;
	/**
	 * startTimer leaves a single running timer here; pauseIq and restartTest cancel the last entry
	 * and clear the list.
	 */
	List<CountDownTimer> timerList;
	
	List<TopListElement> topList;
	MobclixMMABannerXLAdView ad;
	
	private String TRIVIA_AD_TXT = "Tap on the icon to get the free Trivia Quiz app with thousands of questions, achievements and toplist!";

	/**
	 * correctAnswer is the 1-based button position whose sequence entry is 0, so the button with
	 * id correctAnswer + 100 is the right one.
	 */
	int points, correctAnswer;
	/**
	 * 1-based position within the current group of MAX_Q_NUM questions. Together with groupId it
	 * is derived from questionID, e.g. questionID 7 gives actualIndex 2 and groupId 2.
	 */
	public int actualIndex;
	/**
	 * Permutation of 0..5: sequence[i] + 1 is the answer image number shown on button i + 1, so
	 * image 1 (value 0) is always the correct one.
	 */
	int [] sequence;
	
	private int MAX_QUESTION_NUM = 40;
	/**
	 * The top list receives MAX_SECONDS minus secondsRemaining as the time used.
	 */
	private int MAX_SECONDS = 2400; // 40 minutes
	/**
	 * Each group has MAX_Q_POOL candidate ids, but only the first MAX_Q_NUM shuffled ids are
	 * asked, so 40 questions span groups 1 to 8.
	 */
	int MAX_Q_POOL = 8, MAX_Q_NUM = 5;
	int finalIq;
	
	/**
	 * When true, callTestView binds the paused layout's labels and play button instead of the
	 * question images.
	 */
	boolean hideIt = false;

	/**
	 * Set by pauseIq and cleared when the question view is rebuilt; onPause and loadResultView
	 * check it so pauseIq is not run a second time.
	 */
	private boolean paused = false;
    PowerManager.WakeLock wakeLock;

	// state: 0 = no test running, 1 = new test started, 2 = saved test resumed
	int questionID = -1, state = 0;
	/**
	 * Semicolon-joined qPoolIds as stored in the QuestionList table, e.g. "3;7;1;8;2;5;4;6"; empty
	 * when no row is stored.
	 */
	String qListString = "";
	/**
	 * Updated on each timer tick, saved on pause and used to restart the timer; a stored value of
	 * 0 means there is no test to resume.
	 */
	int secondsRemaining;
    public int groupId;
    /**
     * Shuffled ids 1..MAX_Q_POOL for the current group; index actualIndex - 1 picks the question
     * image.
     */
    public int[] qPoolIds;
    
    /**
     * Passed as the group argument of Menu.add; onOptionsItemSelected matches items by title
     * instead.
     */
    private static final int RESTART = Menu.FIRST + 4;
	private static final int HELP = Menu.FIRST + 5;
	private static final int MORE_TESTS = Menu.FIRST + 6;
	private static final int TOPLIST = Menu.FIRST + 7;
	private static final int TOPLIST_NAME = Menu.FIRST + 8;
	private Menu menu;
	
	private static final int START_DIALOG = 100;
	/**
	 * onPause combines these two flags into the DialogSave value: START_DIALOG_EXISTS means the
	 * start dialog is open, and BACK_PUSHED means Back ended the activity.
	 */
	private boolean START_DIALOG_EXISTS = false, BACK_PUSHED = false;
	private Dialog startDialog = null;
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		// Must be requested before any setContentView call.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
	    PowerManager pm = ( PowerManager ) getSystemService( Context.POWER_SERVICE );
	    // The wake lock is held from onResume until onPause, keeping the screen on (dimmed)
	    // during the timed test.
	    wakeLock = pm.newWakeLock( PowerManager.SCREEN_DIM_WAKE_LOCK, "IqTest" );
	}
	
	@Override
	public void onResume() {
		super.onResume();
		wakeLock.acquire();
		Log.v("ONRESUME", "*********" + questionID);
		// Reset on each resume because onPause reads these flags to decide what to persist.
		START_DIALOG_EXISTS = false;
		BACK_PUSHED = false;
		ad = null;
		
		SQLiteDatabase iqDb = ( new IqDbHelper( this ) ).getWritableDatabase();
		// Columns come back in this order: 0 question id, 1 points, 2 seconds left, 3 to 8 the six
		// answer positions.
		Cursor statusCursor = iqDb.query( STATUS, new String[] { QUESTION_ID, POINTS, REMAINING_TIME,
						"rQ1", "rQ2", "rQ3", "rQ4", "rQ5", "rQ6" }, null, null, null, null, null );
		Cursor qListCursor = iqDb.query( QUESTION_LIST, new String [] {"qList"}, null, null, null, null, null );
		// Read before the branch so a resumed test can rebuild its question pool.
		qListString = getQlistFromCursor( qListCursor );
		timerList = new ArrayList<CountDownTimer>();
		sequence = new int[ 6 ];
		// Stays 0 unless a saved test is restored. onPause, the Back key and the menu treat 0 as
		// no test in progress.
		questionID = 0;
		
		// Only a single status row counts as a saved test; any other row count leads to the start
		// dialog.
		if ( statusCursor.getCount() == 1 ) {
			statusCursor.moveToNext();
			// A row with 0 seconds left is handled like no saved test.
			if ( statusCursor.getInt( 2 ) != 0 ) {
				questionID = statusCursor.getInt( 0 );
				// Same mapping as mixQuestions, e.g. saved questionID 12 gives actualIndex 2 and
				// groupId 3.
				actualIndex = ( questionID - 1 ) % MAX_Q_NUM + 1;
				groupId = ( questionID - 1 ) / MAX_Q_NUM + 1;
				stringToqList( qListString );
				points = statusCursor.getInt( 1 );
				secondsRemaining = statusCursor.getInt( 2 );
				for ( int i = 0; i < 6; i++ ) {
					sequence[ i ] = statusCursor.getInt( i + 3 );
				}
				// Restores the answer order shown before the pause and recomputes correctAnswer
				// from it.
				setSequence( sequence );
				statusCursor.close();
				qListCursor.close();
				iqDb.close();
				state = 2;
				// Gives the timer a label to write to until callTestView binds the layout's own
				// time label.
				timeLabel = new TextView( this );
				startTimer( secondsRemaining );
				initIqView();
				// A saved questionID of 50 also takes this path, and callTestView then shows the
				// result view.
				callTestView();
			} else {
				statusCursor.close();
				qListCursor.close();
				startNewTest( iqDb );
			}
		} else {
			statusCursor.close();
			qListCursor.close();
			startNewTest( iqDb );
		}
		
		if ( iqDb != null )
			iqDb.close();
	}

	/**
	 * Shows the start dialog unless DialogSave holds 1, which onPause writes when the dialog was
	 * open and Back was not pressed. The test itself starts only from the dialog's OK button.
	 * Closes the database it is given.
	 */
	private void startNewTest(SQLiteDatabase iqDb) {
		Cursor dialogCursor = iqDb.query( "DialogSave", new String[] { "dialogStatus" }, null, null, null, null, null );
		if ( dialogCursor.getCount() == 1 ) {
			dialogCursor.moveToNext();
			if ( dialogCursor.getInt( 0 ) == 0 )
				showDialog( START_DIALOG );
		}
		else
			showDialog( START_DIALOG );
		dialogCursor.close();
		iqDb.close();
	}

	@Override
	public void onPause() {
		super.onPause();
		wakeLock.release();
		// Cancels the timer and swaps to the paused screen, so the countdown stops while the
		// activity is hidden.
		if ( !paused )
			pauseIq();

		// 1 records that the start dialog was open when the activity left, so startNewTest skips
		// calling showDialog next time.
		if ( START_DIALOG_EXISTS && !BACK_PUSHED )
			insertDialogSave( 1 );
		else
			insertDialogSave( 0 );
		
		// 50 marks a finished test, and only its status row is kept. questionID 0 empties the
		// status table, because insertStatus deletes and then inserts nothing for 0. Otherwise a
		// started test saves both its status and its question pool.
		if ( questionID == 50 ) {
			insertStatus(questionID, points);
		} else if ( questionID == 0 ) {
			insertStatus( 0, 0 );
		} else if ( state != 0 ) {
			insertStatus( questionID, points );
			insertQuestionList( questionID );
		}
	}

	/**
	 * Replaces any running countdown so that only one timer updates secondsRemaining, e.g.
	 * startTimer(2400) ticks once a second for 40 minutes.
	 */
	private void startTimer( int secondDelay ) {
		if ( timerList.size() != 0 )
			timerList.get( timerList.size() - 1 ).cancel();
		timerList.clear();
		// IQ test countdown
		CountDownTimer iqT = new CountDownTimer( secondDelay * 1000, 1000 ) {
			public void onTick( long millisUntilFinished ) {
				// Integer division drops the fraction, so the shown value can trail the true
				// remaining time by under a second.
				secondsRemaining = ( int ) ( millisUntilFinished / 1000 );
				timeLabel.setText( getFormattedTime() );
				timeLabel.setGravity( Gravity.TOP | Gravity.CENTER_HORIZONTAL );
				seqLabel.setText( questionID + "/ 40" );
				seqLabel.setGravity( Gravity.TOP | Gravity.CENTER_HORIZONTAL );
			}
			public void onFinish() {
				try {
					// Skips the finish when the last answer has already set questionID to 50.
					// Exceptions from the view work are ignored.
					if ( questionID != 50 ) {
						questionID = 50;
						loadResultView( points );
						finishTest();
					}
				} catch ( Exception e ) {
				}
			}
		}.start();
		timerList.add( iqT );
	}
	
	/**
	 * Starts at question 1 of group 1 and binds the views; callers set questionID, points and the
	 * timer first. A stored pool is parsed, but mixQuestions then reshuffles it in every case.
	 */
	private void newTest() {
		groupId = 1;
		actualIndex = 1;
		stringToqList( qListString );
		mixQuestions();
		paused = false;
		hideIt = false;
		sequence = mixSequence();
		initIqView();
	}

	/**
	 * Returns the stored pool string, or an empty string unless exactly one row exists.
	 */
	private String getQlistFromCursor(Cursor qListCursor) {
		String qListStr="";
		if (qListCursor.getCount() ==1){
			qListCursor.moveToFirst();
			qListStr = qListCursor.getString(0);
		}
		return qListStr;
	}

	/**
	 * Binds the question layout's views, with a separate layout for a 240x320 screen. Resets
	 * paused and hideIt so callTestView draws the question.
	 */
	private void initIqView() {
		paused = false;
		hideIt = false;
		if (  getResources().getDisplayMetrics().heightPixels == 320 && getResources().getDisplayMetrics().widthPixels == 240){
			setContentView( R.layout.wild_iqtest_layout );
		} else {
			setContentView( R.layout.iqtest_layout );
		}
		table = ( FrameLayout ) findViewById( R.id.quiz_table_layout );
		questionView = ( TextView ) table.findViewById( R.id.question_view );
		ansButton1 = ( Button ) table.findViewById( R.id.answer_button_1 );
		ansButton2 = ( Button ) table.findViewById( R.id.answer_button_2 );
		ansButton3 = ( Button ) table.findViewById( R.id.answer_button_3 );
		ansButton4 = ( Button ) table.findViewById( R.id.answer_button_4 );
		ansButton5 = ( Button ) table.findViewById( R.id.answer_button_5 );
		ansButton6 = ( Button ) table.findViewById( R.id.answer_button_6 );
	}

	/**
	 * Three outcomes: the result screen when questionID is 50, the paused screen's labels when
	 * hideIt is set, and otherwise the current question's images.
	 */
	private void callTestView() {
		if ( questionID == 50 ) {
			loadResultView( points );
		} else if ( hideIt ) {
			table = ( FrameLayout ) findViewById( R.id.paused_frame_layout );
			seqLabel = ( TextView ) table.findViewById( R.id.paused_seq_label );
			seqLabel.setText( questionID + "/40" );
			seqLabel.setGravity( Gravity.TOP | Gravity.CENTER_HORIZONTAL );

			timeLabel = ( TextView ) table.findViewById( R.id.paused_time_label );
			timeLabel.setText( getFormattedTime() );
			timeLabel.setGravity( Gravity.TOP | Gravity.CENTER_HORIZONTAL );

			playButton = ( Button ) table.findViewById( R.id.paused_play_button );
			playButton.setOnTouchListener( playTouchListener );
		} else {
			// Resource base name, e.g. groupId 2 with qPoolIds[actualIndex - 1] = 5 gives
			// "iq_2_5"; the answers append "_1" to "_6".
			String actualQuestionID = groupId + "_" + qPoolIds[actualIndex - 1];
			String pre = "iq_" + actualQuestionID;
			
			table = ( FrameLayout ) findViewById( R.id.quiz_table_layout );
			seqLabel = ( TextView ) table.findViewById( R.id.seq_label );
			seqLabel.setText( questionID + "/40" );
			seqLabel.setGravity( Gravity.TOP | Gravity.CENTER_HORIZONTAL );
			timeLabel = ( TextView ) table.findViewById( R.id.time_label );
			timeLabel.setText( getFormattedTime() );
			timeLabel.setGravity( Gravity.TOP | Gravity.CENTER_HORIZONTAL );
			
			playButton = ( Button ) table.findViewById( R.id.play_button );
			playButton.setOnTouchListener( playTouchListener );

			// getIdentifier returns 0 when no raw resource has that name.
			int mainId = getResources().getIdentifier( pre, "raw", "com.torbemex.iqTester4" );
			questionView.setBackgroundResource( mainId );
			ansButton1.setOnTouchListener( answerButtonTouchListener );
			// Button 1 shows image number sequence[0] + 1, e.g. sequence[0] = 3 loads "iq_2_5_4".
			int answerId = getResources().getIdentifier( pre + "_" + ( sequence[ 0 ] + 1 ), "raw", "com.torbemex.iqTester4" );
			ansButton1.setBackgroundResource( answerId );
			// Ids 101 to 106 let checkTouch compare the tapped button with correctAnswer + 100.
			ansButton1.setId( 100 + 1 );
			ansButton2.setOnTouchListener( answerButtonTouchListener );
			answerId = getResources().getIdentifier( pre + "_" + ( sequence[ 1 ] + 1 ), "raw", "com.torbemex.iqTester4" );
			ansButton2.setBackgroundResource( answerId );
			ansButton2.setId( 100 + 2 );
			ansButton3.setOnTouchListener( answerButtonTouchListener );
			answerId = getResources().getIdentifier( pre + "_" + ( sequence[ 2 ] + 1 ), "raw", "com.torbemex.iqTester4" );
			ansButton3.setBackgroundResource( answerId );
			ansButton3.setId( 100 + 3 );
			ansButton4.setOnTouchListener( answerButtonTouchListener );
			answerId = getResources().getIdentifier( pre + "_" + ( sequence[ 3 ] + 1 ), "raw", "com.torbemex.iqTester4" );
			ansButton4.setBackgroundResource( answerId );
			ansButton4.setId( 100 + 4 );
			ansButton5.setOnTouchListener( answerButtonTouchListener );
			answerId = getResources().getIdentifier( pre + "_" + ( sequence[ 4 ] + 1 ), "raw", "com.torbemex.iqTester4" );
			ansButton5.setBackgroundResource( answerId );
			ansButton5.setId( 100 + 5 );
			ansButton6.setOnTouchListener( answerButtonTouchListener );
			answerId = getResources().getIdentifier( pre + "_" + ( sequence[ 5 ] + 1 ), "raw", "com.torbemex.iqTester4" );
			ansButton6.setBackgroundResource( answerId );
			ansButton6.setId( 100 + 6 );
			// The banner is looked up only while ad is null, which onResume resets.
			if ( ad == null ) {
				ad = ( MobclixMMABannerXLAdView ) table.findViewById( R.id.mobclix_ad );
				ad.setVisibility( View.VISIBLE );
			}
		}
	}

	/**
	 * Formats secondsRemaining as mm:ss with zero padding, e.g. 2400 gives "40:00" and 65 gives
	 * "01:05".
	 */
	private String getFormattedTime() {
		long minutes = secondsRemaining / 60;
		long seconds = secondsRemaining % 60;
		String minutesStr = "" + minutes;
		String secondsStr = "" + seconds;
		if ( minutes < 10 ) {
			minutesStr = "0" + minutes;
		}
		if ( seconds < 10 ) {
			secondsStr = "0" + seconds;
		}
		return minutesStr + ":" + secondsStr;
	}

	/**
	 * Pauses the test if it is still running, converts the raw score, and shows the result layout
	 * with the IQ value, a comment, an exit button and a promotion button.
	 */
	private void loadResultView( int collected ) {
		if ( !paused )
			pauseIq();
		finalIq = convertResult( collected );

		if (  getResources().getDisplayMetrics().heightPixels == 320 && getResources().getDisplayMetrics().widthPixels == 240){
			setContentView( R.layout.wild_result_layout );
		} else {
			setContentView( R.layout.result_layout );
		}
		
		table = ( FrameLayout ) findViewById( R.id.result_frame );
		TextView resultView = ( TextView ) table.findViewById( R.id.result_label );
		resultView.setText( "" + finalIq );

		TextView commentView = ( TextView ) table.findViewById( R.id.comment_label );
		commentView.setText( displayedComment( finalIq ) );

		Button exitButton = ( Button ) table.findViewById( R.id.result_exit_button );
		exitButton.setOnTouchListener( exitTouchListener );
		
		Button resTriviaButton = ( Button ) table.findViewById( R.id.result_trivia_button );
		resTriviaButton.setBackgroundResource( R.drawable.trivia_button_normal );
		resTriviaButton.setOnTouchListener( getTriviaButtonTouchListener );
	
		( ( MobclixMMABannerXLAdView ) table.findViewById( R.id.mobclix_ad ) ).setVisibility( View.VISIBLE );
	}

	/**
	 * Bands are below 90, 90 to 109, 110 to 129, and 130 or more.
	 */
	private String displayedComment( int result ) {
		String comment;
		if ( result < 90 ) {
			comment = "low: You may have learning difficulties.";
		} else if ( result < 110 ) {
			comment = "normal: You have average IQ.";
		} else if ( result < 130 ) {
			comment = "high: You were smart at school. You will have a successful adulthood.";
		} else {
			comment = "mensa level: Great job! You are in the Top 2% mentally, you would probably pass a Mensa exam!";
		}
		return comment;
	}

	/**
	 * Recomputes groupId and actualIndex from questionID, then shuffles ids 1..MAX_Q_POOL by
	 * swapping each slot with a random one. For example, moving on to questionID 6 gives groupId 2
	 * and actualIndex 1.
	 */
	public void mixQuestions() {
		groupId = ( questionID - 1 ) / MAX_Q_NUM + 1;
		actualIndex = ( questionID - 1 ) % MAX_Q_NUM + 1;
		qPoolIds = new int[ MAX_Q_POOL ];
		int i;
		for ( i = 1; i <= MAX_Q_POOL; i++ ) {
			qPoolIds[ i - 1 ] = i;
		}
		for ( i = 0; i < MAX_Q_POOL; i++ ) {
			int rand = ( int ) ( Math.random() * MAX_Q_POOL );
			int helper = qPoolIds[ i ];
			qPoolIds[ i ] = qPoolIds[ rand ];
			qPoolIds[ rand ] = helper;
		}
	}

	/**
	 * Shuffles the answer order by swapping slots with random indexes, then stores in
	 * correctAnswer where value 0 landed, e.g. {2,0,1,3,4,5} gives correctAnswer 2.
	 */
	public int[] mixSequence() {
		sequence = new int[ 6 ];
		int i;
		for ( i = 0; i < 6; i++ ) {
			sequence[ i ] = i;
		}
		for ( i = 0; i < 6; i++ ) {
			int rand = ( int ) ( Math.random() * 5 );
			int helper = sequence[ i ];
			sequence[ i ] = sequence[ rand ];
			sequence[ rand ] = helper;
		}
		for ( i = 0; i < 6; i++ ) {
			if ( sequence[ i ] == 0 ) {
				correctAnswer = i + 1;
			}
		}
		return sequence;
	}

	/**
	 * Uses the saved order as it is and derives correctAnswer the same way as mixSequence.
	 */
	public void setSequence( int[] seqPAR ) {
		sequence = seqPAR;
		for ( int i = 0; i < 6; i++ ) {
			if ( sequence[ i ] == 0 ) {
				correctAnswer = i + 1;
			}
		}
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		if ( event.getAction() == KeyEvent.ACTION_DOWN ) {
			switch ( keyCode ) {
			case KeyEvent.KEYCODE_BACK:
				if ( questionID != 0 ) {
					BACK_PUSHED = true;
					finish();
				} else
					return true;
				break;
			}
		}
		return false;
	}

	/**
	 * Rebuilds the question views, then restarts the countdown from the saved secondsRemaining.
	 */
	private void startAfterPause() {
		initIqView();
		callTestView();
		startTimer(secondsRemaining);
	}

	/**
	 * paused is set before callTestView so that loadResultView, when reached from there, does not
	 * re-enter pauseIq. With an empty timer list, get throws and the exception is ignored.
	 */
	private void pauseIq() {
		try {
			paused = true;
			hideIt = true;
			setContentView( R.layout.paused_test_layout );
			callTestView();
			timerList.get( timerList.size() - 1 ).cancel();
			timerList.clear();
		} catch (Exception e) {
		}
	}

	/* ----- Helper methods from here ----- */

	public int checkTouch(final View v) {
		// Returns 1 when the tapped button's id matches the correct position, else 0.
		Button btn = (Button) v;
		int btnId = btn.getId();
		if ( btnId == correctAnswer + 100 )
			return 1;
		return 0;
	}

	/* ----- Listener classes ----- */

	View.OnTouchListener exitTouchListener = new View.OnTouchListener() {
		// Resets questionID to 0 before finishing, so onPause clears the saved status instead of
		// keeping the finished test.
		public boolean onTouch( View v, MotionEvent event ) {
			switch ( event.getAction() ) {
			case MotionEvent.ACTION_DOWN:
				questionID = 0;
				finish();
				break;
			}
			return false;
		}
	};

	View.OnTouchListener answerButtonTouchListener = new View.OnTouchListener() {
		// Handles an answer when the finger is released.
		public boolean onTouch(View v, MotionEvent event) {
			switch ( event.getAction() ) {
			case MotionEvent.ACTION_UP:
				// Checked before startAfterPause, which rebinds the buttons.
				int checkedAnswer = checkTouch( v );
				
				if ( paused )
					startAfterPause();

				if ( checkedAnswer == 1 ) {
					points += 1;
				}
				
				// Each question gets a fresh answer order.
				sequence = mixSequence();
				// Below question 40 the counter advances, and passing the fifth question of a
				// group reshuffles the pool for the next group. At question 40 the test ends and
				// questionID becomes 50.
				if ( questionID != MAX_QUESTION_NUM ) {
					questionID += 1;
					if ( actualIndex == MAX_Q_NUM ) {
						actualIndex = 1;
						mixQuestions();
					} else
						actualIndex += 1;
				} else { // finished question number
					pauseIq();
					questionID = 50;
					loadResultView( points );
					finishTest();
				}
				seqLabel.setText( questionID + "/40" );
				// Draws the next question, or the result screen again when questionID is 50.
				callTestView();
				break;
			}
			return false;
		}
	};

	View.OnTouchListener playTouchListener = new View.OnTouchListener() {
		// Each press toggles between paused and running.
		public boolean onTouch(View v, MotionEvent event) {
			switch ( event.getAction() ) {
			case MotionEvent.ACTION_DOWN:
				if ( paused ) {
					startAfterPause();
				} else {
					pauseIq();
				}
				break;
			}
			return false;
		}
	};
	
	/* ----- Database tables and columns ----- */
	String STATUS = "Status", QUESTION_LIST = "QuestionList";
	String QUESTION_ID = "questionId", POINTS = "collected", REMAINING_TIME = "secondsRemaining";

	/**
	 * Builds the Status row: question id, points, the current secondsRemaining, and the six answer
	 * positions as rQ1 to rQ6.
	 */
	private ContentValues asContentValues( int qId, int points ) {
		ContentValues args = new ContentValues();
		args.put( QUESTION_ID, qId );
		args.put( POINTS, points );
		args.put( REMAINING_TIME, secondsRemaining );

		for ( int i = 1; i < 7; i++ ) {
			args.put( "rQ" + i, sequence[ i - 1 ] );
		}
		return args;
	}

	/**
	 * Keeps at most one status row by deleting before inserting; qIdPAR 0 leaves the table empty.
	 * Insert failures are ignored.
	 */
	private void insertStatus(int qIdPAR, int pointsPAR) {
        SQLiteDatabase iqDb = (new IqDbHelper( this )).getWritableDatabase();
        iqDb.delete(STATUS, null, null);
        if (qIdPAR != 0)
        	try {
        		iqDb.insertOrThrow( STATUS, null, asContentValues( qIdPAR, pointsPAR ) );
        	} catch ( Exception e ) {
        	}
        
		iqDb.close();
	}

	/**
	 * Replaces the single DialogSave row with dsPAR.
	 */
	private void insertDialogSave( int dsPAR ) {
        SQLiteDatabase iqDb = (new IqDbHelper( this )).getWritableDatabase();
        iqDb.delete("DialogSave", null, null);
        ContentValues args = new ContentValues();
		args.put("dialogStatus", dsPAR );
		try {
			iqDb.insertOrThrow("DialogSave", null, args);
		} catch ( Exception e ) {
		}
		
		iqDb.close();
	}

	/**
	 * Replaces the stored pool with the current qPoolIds; nothing is stored for qIdPAR 0.
	 */
	private void insertQuestionList(int qIdPAR) {
        SQLiteDatabase iqDb = (new IqDbHelper( this )).getWritableDatabase();
        iqDb.delete(QUESTION_LIST, null, null);
        
        if (qIdPAR != 0) {
			try {
				ContentValues args = new ContentValues();
				String strQlist = qListToString();
				args.put("qList", strQlist );

				iqDb.insertOrThrow(QUESTION_LIST, null, args);
			} catch (Exception e) {
			}
		}
		iqDb.close();
	}

	/**
	 * Joins qPoolIds with ';', e.g. {3,1,2} becomes "3;1;2". qPoolIds must hold at least one
	 * element.
	 */
	private String qListToString() {
		String qListStr = ""+ qPoolIds[0];
		for (int i = 1; i < qPoolIds.length; i++) {
			qListStr += ";" + qPoolIds[i];
		}
		return qListStr;
	}
	
	/**
	 * Inverse of qListToString. An empty string splits into one empty element, which leads to a
	 * freshly shuffled pool; a non-numeric piece makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	private void stringToqList( String qListStr ) {
		String[] qListStrArray = qListStr.split( ";" );
		qPoolIds = new int[qListStrArray.length];
		if ( qListStrArray[0].compareTo("") != 0) {
			for ( int i = 0; i < qListStrArray.length; i++ )
				qPoolIds[i] = Integer.parseInt( qListStrArray[i] );
		} else {
			mixQuestions();
		}
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menuPAR ) {
		if ( questionID > 0) {
			menu = menuPAR;
			menu.add( RESTART, 1, 0, "start new test" ).setIcon( R.drawable.refresh_icon );
			menu.add( HELP, 1, 0, "help" ).setIcon( R.drawable.help );
			menu.add( MORE_TESTS, 1, 0, "More Tests" ).setIcon( R.drawable.more_tests );
			menu.add( TOPLIST, 0, 0, "TopList" ).setIcon( R.drawable.toplist_icon );
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		pauseIq();
		if ( !item.hasSubMenu() ) {
			String itemTitle = item.getTitle().toString().toUpperCase();
			if ( itemTitle.equalsIgnoreCase( "start new test" ) ) {
				restartTest();
			} else if ( itemTitle.equalsIgnoreCase( "help" ) ) {
				showDialog( HELP );
			} else if ( itemTitle.equalsIgnoreCase( "More Tests" ) ) {
				showDialog( MORE_TESTS );
			} else if ( itemTitle.equalsIgnoreCase( "TopList" ) ) {
				openTopList();
			}
		}
		return true;
	}

	/**
	 * Cancels the current timer and starts over at question 1 with the full time. The finally
	 * block runs even when the catch returns, so the restart happens whether or not a timer
	 * existed.
	 */
	private void restartTest() {
		paused = false;
		hideIt = false;
		try {
	        timerList.get(timerList.size() - 1).cancel();
			timerList.clear();
		} catch ( Exception e ) {
			return;
		} finally {
			questionID = 1;
			points = 0;
			state = 1;
			startTimer(MAX_SECONDS);
			newTest();
			callTestView();
		}
	}

    /**
     * Maps the number of correct answers to an IQ value piecewise: 0 gives 49, 6 gives 79, 7 gives
     * 81, 13 gives 92, 22 gives 109, 30 gives 124, 38 gives 140, 39 gives 143, and 40 or more
     * gives 145.
     */
    private int convertResult(int resultPAR) {
		int iq;
		if (resultPAR <= 6) {
			iq = 5 * resultPAR + 49;
		} else if (resultPAR <= 12) {
			iq = 2 * ( resultPAR - 6 ) + 79;
		} else if (resultPAR <= 21) {
			iq = 2 * ( resultPAR - 13 ) + 92;
		} else if (resultPAR <= 29) {
			iq = 2 * ( resultPAR - 22 ) + 109;
		} else if (resultPAR <= 38) {
			iq = 2 * ( resultPAR - 30 ) + 124;
		} else if (resultPAR ==39) {
			iq = 143;
		} else {
			iq = 145;
		}
		return iq;
    }
	@Override
	protected Dialog onCreateDialog( int id ) {
		Dialog dialog = null;
		LayoutInflater factory = LayoutInflater.from( this );

		switch ( id ) {
		case START_DIALOG:
			START_DIALOG_EXISTS = true;
			// Not cancelable, so the player has to pick Exit or OK.
			this.startDialog = new AlertDialog.Builder(this).setIcon(R.drawable.icon)
					.setTitle("Start New Test!")
					.setView(helpView())
					.setNegativeButton("Exit",
							new DialogInterface.OnClickListener() {
								public void onClick( DialogInterface dialog, int whichButton ) {
									START_DIALOG_EXISTS = false;
									finish();
								}
							})
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									questionID = 1;
									points = 0;
									state = 1;
									// Removed rather than only dismissed, so a later showDialog
									// builds it anew.
									removeDialog( START_DIALOG );
									START_DIALOG_EXISTS = false;
									startTimer(MAX_SECONDS);
									newTest();
									callTestView();
								}
							})
					.setCancelable(false).create();
			dialog = this.startDialog;
			break;

		case TOPLIST_NAME:
			// Inflated each time the dialog is built; the OK handler reads the nickname from it.
			final View dialogView = factory.inflate( R.layout.set_name, null );
			dialog = new AlertDialog.Builder( this ).setIcon( R.drawable.toplist_icon )
					.setTitle( "Finished!" ).setMessage( "Congratulation! Choose a NickName." )
					.setView( dialogView )
					.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
						public void onClick( DialogInterface dialog, int whichButton ) {
							try {
								EditText nameText = ( EditText ) dialogView.findViewById( R.id.set_name_edittext );

								String name = nameText.getText().toString().toUpperCase();
								if ( name.length() == 0 ) { // nincs nev-> nem rakja be az adatbazisba
									Toast toastNoName = Toast.makeText( IqTester4.this, "Name cannot be empty!", Toast.LENGTH_LONG );
									toastNoName.show();
									// Removing and showing again rebuilds the dialog, since
									// pressing OK has already closed it.
									reShowNameDialog();
								} else {
									// Time used is the total minus the time remaining, e.g. 2400 -
									// 600 = 1800 seconds.
									openTopList( finalIq, MAX_SECONDS - secondsRemaining, name );
								}
							} catch ( Exception e ) {
								Toast toastWrongName = Toast.makeText( IqTester4.this, "Wrong name format.", Toast.LENGTH_LONG );
								toastWrongName.show();
								reShowNameDialog();
							}
						}
					} ).setCancelable( false ).create();
			break;

		case HELP:
			this.startDialog = new AlertDialog.Builder(this).setIcon(R.drawable.help)
					.setTitle("Help").setView(helpView()).setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).setCancelable(false).create();
			dialog = this.startDialog;
			break;
			
		case MORE_TESTS:
			TextView buyApp = new TextView( this );
			buyApp.setText( "Check out the \"IQ Tester\" for more free IQ Tests." );
			buyApp.setTextSize( 20 );
			
			this.startDialog = new AlertDialog.Builder( this ).setIcon( R.drawable.more_tests ).setTitle("More Tests").setView( buyApp ).setPositiveButton( "Open",
							new DialogInterface.OnClickListener() {
								public void onClick( DialogInterface dialog, int whichButton ) {
									String url = "market://details?id=com.torbemex.iqTester";
									Intent intentIqTester = new Intent(Intent.ACTION_VIEW);
									intentIqTester.setData(Uri.parse(url));
									startActivity(intentIqTester);
								}
							}).create();
			
			dialog = this.startDialog;
			break;
		}
		return dialog;
	}

	private void reShowNameDialog() {
		removeDialog( TOPLIST_NAME );
		showDialog( TOPLIST_NAME );
	}

	/**
	 * Builds the content shared by the start and help dialogs: the promotion controls, then the
	 * test description and the note on high scores.
	 */
	private ScrollView helpView() {
		// init
		ScrollView scrollView = new ScrollView( this );
		TableLayout helpLayout = new TableLayout( this );
		helpLayout.setGravity( Gravity.CENTER );

		HeyzapButton heyzapSimpleCheckinButton = new HeyzapButton( this );
		heyzapSimpleCheckinButton.setOnTouchListener( heyzapSimpleCheckinButtonTouchListener );
		// Fixed size in pixels for the check-in button.
		helpLayout.addView( heyzapSimpleCheckinButton, 126, 54 );
		
		TextView triviaLabel = new TextView( this );
		triviaLabel.setTextColor( Color.YELLOW );
		triviaLabel.setTextSize( 16 );
		triviaLabel.setText( TRIVIA_AD_TXT );
		triviaLabel.setGravity( Gravity.CENTER );
		helpLayout.addView( triviaLabel );
		
		Button getTriviaButton = new Button( this );
		getTriviaButton.setBackgroundResource( R.drawable.trivia_button_normal );
		getTriviaButton.setOnTouchListener( getTriviaButtonTouchListener );
		getTriviaButton.setGravity( Gravity.CENTER );
		helpLayout.addView( getTriviaButton, 80, 60 );

		TextView helpTitle = new TextView( this );
		helpTitle.setTextColor( Color.WHITE );
		helpTitle.setTextSize( 20 );
		helpTitle.setTypeface( Typeface.DEFAULT, Typeface.BOLD );
		helpTitle.setText( "IQ Test Description" );
		helpTitle.setGravity( Gravity.LEFT );
		helpLayout.addView( helpTitle );
		
		TextView helpLabel = new TextView( this );
		helpLabel.setTextColor( Color.WHITE );
		helpLabel.setTextSize( 20 );
		helpLabel.setText( helpStr );
		helpLabel.setGravity( Gravity.LEFT );
		helpLayout.addView( helpLabel );
		
		TextView tooHighTitle = new TextView( this );
		tooHighTitle.setTextColor( Color.WHITE );
		tooHighTitle.setTextSize( 20 );
		tooHighTitle.setTypeface( Typeface.DEFAULT, Typeface.BOLD );
		tooHighTitle.setText( "If you score too high" );
		tooHighTitle.setGravity( Gravity.LEFT );
		helpLayout.addView( tooHighTitle );
		
		TextView tooHighLabel = new TextView( this );
		tooHighLabel.setTextColor( Color.WHITE );
		tooHighLabel.setTextSize( 20 );
		tooHighLabel.setText( tooMuchStr );
		tooHighLabel.setGravity( Gravity.LEFT );
		helpLayout.addView( tooHighLabel );
		
		scrollView.addView( helpLayout );
		return scrollView;
	}
	
	/**
	 * Runs once the test ends: computes the IQ, uploads it while ignoring any failure, then asks
	 * for a nickname.
	 */
	private void finishTest() {
		finalIq = convertResult( points );
		
		// online upload
		IqServiceClient iqClient = new IqServiceClient();
		try {
			iqClient.insertPoints( "" + finalIq );
		} catch ( Exception e ) {
		}
		
		showDialog( TOPLIST_NAME );
	}
	
	/**
	 * Calls insertUploaded with 0 and opens the top list without a new score, signalled by
	 * parExists 0.
	 */
	private void openTopList() {
		SQLiteDatabase iqDb = ( new IqDbHelper( this ) ).getWritableDatabase();
		try {
			new IqLocalTopList().insertUploaded( iqDb, 0 );
		} catch ( Exception e ) {
		} finally {
			iqDb.close();
		}
		
		Intent intentTopListTab = new Intent( this, TopListTabActivity.class );
		intentTopListTab.putExtra( "parExists", 0 );
		startActivity( intentTopListTab );
	}

	/**
	 * Stores the result locally, calls insertUploaded with 1, and opens the top list with the
	 * score, elapsed seconds and nickname as extras. Database errors are ignored, and the finally
	 * block closes the database in every case.
	 */
	private void openTopList( int iqPoints, int timeResult, String nickName ) {
		SQLiteDatabase iqDb = ( new IqDbHelper( this ) ).getWritableDatabase();
		try {
			new IqLocalTopList().insertResult( iqDb, iqPoints, nickName );
			new IqLocalTopList().insertUploaded( iqDb, 1 );
		} catch ( Exception e ) {
		} finally {
			iqDb.close();
		}
		
		Intent intentTopListTab = new Intent( this, TopListTabActivity.class );
		intentTopListTab.putExtra( "parExists", 1 );
		intentTopListTab.putExtra( "iqPoints", iqPoints );
		intentTopListTab.putExtra( "timeResult", timeResult );
		intentTopListTab.putExtra( "nickName", nickName );
		
		startActivity( intentTopListTab );
	}
	/* ----- AD ----- */

	public void heyzapSimpleCheckin(View v) {
		HeyzapLib.checkin( this );
	}
	
	public void heyzapPreFilledCheckin(View v) {
		// The message uses the IQ value for the current points.
		HeyzapLib.checkin( this, "I've just made " + convertResult( points ) + " points in \"IQ Test\". You also have to try it!" );
	}

	@Override
	public void onSuccessfulLoad( MobclixAdView view ) {
		view.setVisibility( View.VISIBLE );
	}

	@Override
	public void onFailedLoad( MobclixAdView view, int errorCode ) {
		// A failed banner is hidden, and when no test is running the onResume setup runs again.
		view.setVisibility( View.GONE );
		if ( questionID == 0 ) {
			onResume();
		}
	}

	/**
	 * No keywords or query are supplied to the ad view, and clicks and open allocation loads are
	 * left unhandled.
	 */
	@Override
	public String keywords() {
		return "";
	}
	
	@Override
	public void onCustomAdTouchThrough( MobclixAdView adView, String string ){
		
	}
	
	@Override
	public String query() {
		return "";
	}
	
	@Override
	public boolean onOpenAllocationLoad( MobclixAdView adView, int openAllocationCode ) {
		return false;
	}

	@Override
	public void onAdClick(MobclixAdView adView) {
		
	}

	/* ----- Listener classes ----- */

	View.OnTouchListener getTriviaButtonTouchListener = new View.OnTouchListener() {
		// Shows the pushed image on press and the normal image on release, and opens the store
		// listing on release.
		public boolean onTouch(View v, MotionEvent event) {
			Button btn = (Button)v;
			switch ( event.getAction() ) {
				case MotionEvent.ACTION_DOWN:
					btn.setBackgroundResource( R.drawable.trivia_button_pushed );
					break;
				case MotionEvent.ACTION_UP:
					btn.setBackgroundResource( R.drawable.trivia_button_normal );
					String url = "market://details?id=com.torbemex.triviaQuiz";
					Intent intentTrivia = new Intent( Intent.ACTION_VIEW );
					intentTrivia.setData( Uri.parse( url ) );
					startActivity( intentTrivia );
					break;
			}
			return false;
		}
	};

	View.OnTouchListener heyzapSimpleCheckinButtonTouchListener = new View.OnTouchListener() {
		// Checks in on press.
		public boolean onTouch(View v, MotionEvent event) {
			switch ( event.getAction() ) {
				case MotionEvent.ACTION_DOWN:
					heyzapSimpleCheckin( v );
					break;
			}
			return false;
		}
	};

	View.OnTouchListener paidButtonTouchListener = new View.OnTouchListener() {
		// Reacts to every touch event by opening a store listing and finishing the activity.
		public boolean onTouch(View v, MotionEvent event) {
			String url = "market://details?id=com.palee.iqTestMaster";
			Intent intentMoreTests = new Intent( Intent.ACTION_VIEW );
			intentMoreTests.setData( Uri.parse( url ) );
			startActivity( intentMoreTests );

			finish();
			return false;
		}
	};

	/**
	 * Shown in helpView; it describes the 40-minute, 40-question limits that MAX_SECONDS and
	 * MAX_QUESTION_NUM enforce.
	 */
	String helpStr = "\"IQ Test\" is the new version of \"IQ Tester\", the most popular IQ Test for Android." +
				"\nIt uses more question types and more randomization. You have 40 minutes to solve 40 questions and logical puzzles by tapping the icon of the correct answer." +
				"\nWhen you leave the application (Back or Home), the test pauses.";

	/**
	 * Shown under the high-score heading in helpView.
	 */
	String tooMuchStr = "If you score too high by random guessing you are just extremely lucky.";
}
