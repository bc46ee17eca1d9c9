/*
 * Drives the quiz activity from start to finish under Robolectric against a local top-list server:
 * the start dialog, the forty-question countdown, pausing, resuming in a new activity, scoring,
 * and the result screen and its links. Tests move the main looper by hand with idle and idleFor,
 * so the countdown advances only when a test says so. Answer buttons have view ids 101 to 106, and
 * they are told apart by the resource name of their background image; the correct one ends in _1.
 * Activities built within one test share the app's database, and that is how saved progress
 * reaches a later launch.
 */
package com.torbemex.iqTester4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.heyzap.sdk.HeyzapButton;
import com.torbemex.iqTester4.topList.IqDbHelper;
import com.torbemex.iqTester4.topList.IqLocalTopList;
import com.torbemex.iqTester4.topList.IqServiceClient;
import com.torbemex.iqTester4.topList.TopListTabActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class IqTester4Test {

    @Rule
    public final TopListServerRule topListServer = new TopListServerRule();

    /**
     * The start dialog's negative button finishes the activity. idle runs the click's posted work
     * before isFinishing is read. The help text is gathered from every TextView in the dialog's
     * view, buttons included.
     */
    @Test
    public void launchShowsStartDialogWithHelpAndExitCloses() {
        IqTester4 activity = Robolectric.buildActivity(IqTester4.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Start New Test!", shadowOf(dialog).getTitle());
        String help = texts(shadowOf(dialog).getView());
        assertTrue(help.contains("Tap on the icon to get the free Trivia Quiz app"));
        assertTrue(help.contains("IQ Test Description"));
        assertTrue(help.contains("If you score too high"));
        assertTrue(help.contains("Check in"));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedDialogStatusKeepsStartDialogAway() {
        // leaving while the dialog shows stores status 1
        Robolectric.buildActivity(IqTester4.class).setup().pause().stop().destroy();
        // reset clears Robolectric's record of dialogs. A null latest dialog therefore proves that
        // the second launch showed none, rather than handing back the first launch's dialog.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(IqTester4.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Right after OK the label reads 39:59, one second under forty minutes. The question image is
     * one of iq_1_1 to iq_1_8, and the six buttons show that question's six answers, _1 to _6, in
     * any order; the set comparison ignores positions.
     */
    @Test
    public void okStartsCountdownAtQuestionOne() {
        IqTester4 activity = start();
        assertEquals("39:59", text(activity, R.id.time_label));
        assertTrue(text(activity, R.id.seq_label).startsWith("1/"));
        String question = image(activity.findViewById(R.id.question_view));
        assertTrue(question.matches("iq_1_[1-8]"));
        Set<String> answers = new HashSet<>();
        for (int id = 101; id <= 106; id++) {
            answers.add(image(activity.findViewById(id)));
        }
        for (int n = 1; n <= 6; n++) {
            assertTrue(answers.contains(question + "_" + n));
        }
    }

    /**
     * Question q belongs to level (q - 1) / 5 + 1; for example, questions 6 to 10 all match
     * iq_2_[1-8]. Each group of five has five different images, so five of a level's eight are
     * drawn without repeats. The answers alternate only to get through all forty.
     */
    @Test
    public void questionsComeInGroupsOfFiveFromThePool() {
        IqTester4 activity = start();
        List<String> questions = new ArrayList<>();
        for (int q = 1; q <= 40; q++) {
            assertEquals(q + "/40", text(activity, R.id.seq_label));
            questions.add(image(activity.findViewById(R.id.question_view)));
            tap(answer(activity, q % 2 == 0));
        }
        for (int group = 0; group < 8; group++) {
            Set<String> inGroup = new HashSet<>(questions.subList(group * 5, group * 5 + 5));
            assertEquals(5, inGroup.size());
            for (String question : inGroup) {
                assertTrue(question.matches("iq_" + (group + 1) + "_[1-8]"));
            }
        }
    }

    @Test
    public void correctAnswersGiveTheIqAndItsBandAndUploadIt() throws Exception {
        // Each pair gives the number of leading correct answers and the IQ shown. For example, 21
        // correct and then 19 wrong gives 108, in the normal band. start resets the dialogs, so
        // each round's Finished dialog is its own.
        int[][] cases = {{0, 49}, {21, 108}, {29, 123}, {40, 145}};
        String[] bands = {"low:", "normal:", "high:", "mensa level:"};
        for (int i = 0; i < cases.length; i++) {
            IqTester4 activity = start();
            for (int q = 1; q <= 40; q++) {
                tap(answer(activity, q <= cases[i][0]));
            }
            assertEquals("" + cases[i][1], text(activity, R.id.result_label));
            assertTrue(text(activity, R.id.comment_label).startsWith(bands[i]));
            assertEquals("Finished!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        }
        // The four IQs 49, 108, 123 and 145 land one in each server band (below 90, 90 to 109, 110
        // to 129, 130 and up), so every count is 1.
        assertEquals("1;1;1;1", new IqServiceClient().getStats().toString());
    }

    /**
     * Pausing swaps in a screen that shows the sequence and a frozen time. The five paused minutes
     * are not deducted: the label reads 39:49 at the pause, and ten running seconds after resuming
     * give 39:39. The same question comes back after the pause.
     */
    @Test
    public void playButtonPausesAndTheCountdownGoesOn() {
        IqTester4 activity = start();
        String question = image(activity.findViewById(R.id.question_view));
        // Kept so that the tap made while paused hits the button that was correct for question 1.
        View correct = answer(activity, true);
        idleFor(Duration.ofSeconds(10));
        press(activity.findViewById(R.id.play_button));
        assertEquals("1/40", text(activity, R.id.paused_seq_label));
        assertEquals("39:49", text(activity, R.id.paused_time_label));
        idleFor(Duration.ofMinutes(5));
        assertEquals("39:49", text(activity, R.id.paused_time_label));
        press(activity.findViewById(R.id.paused_play_button));
        assertEquals(question, image(activity.findViewById(R.id.question_view)));
        idleFor(Duration.ofSeconds(10));
        assertEquals("39:39", text(activity, R.id.time_label));
        // an answer tapped while paused brings the test back and counts
        press(activity.findViewById(R.id.play_button));
        tap(correct);
        assertEquals("2/40", text(activity, R.id.seq_label));
        for (int q = 2; q <= 40; q++) {
            tap(answer(activity, true));
        }
        // One correct answer made while paused plus 39 more gives all forty correct, hence 145.
        assertEquals("145", text(activity, R.id.result_label));
    }

    /**
     * Leaves the test at question 3, after one correct and one wrong answer and 100 seconds.
     * Stopping releases the wake lock. A new activity takes it again and restores the question,
     * the answer positions and the remaining time.
     */
    @Test
    public void leftTestResumesInANewActivity() {
        ActivityController<IqTester4> first = Robolectric.buildActivity(IqTester4.class).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        tap(answer(first.get(), true));
        tap(answer(first.get(), false));
        idleFor(Duration.ofSeconds(100));
        String question = image(first.get().findViewById(R.id.question_view));
        // Compared as a list, so the restore has to bring back the shuffled positions, not just
        // the same six images.
        List<String> order = answerImages(first.get());
        first.pause().stop();
        // the screen may go off once the test is left
        assertFalse(first.get().wakeLock.isHeld());
        first.destroy();

        IqTester4 activity = Robolectric.buildActivity(IqTester4.class).setup().get();
        assertTrue(activity.wakeLock.isHeld());
        assertEquals("3/40", text(activity, R.id.seq_label));
        // left at 38:19; the restarted countdown's first tick truncates to the second below
        assertEquals("38:18", text(activity, R.id.time_label));
        assertEquals(question, image(activity.findViewById(R.id.question_view)));
        assertEquals(order, answerImages(activity));
        for (int q = 3; q <= 40; q++) {
            tap(answer(activity, true));
        }
        // One wrong answer out of forty gives 143, two below the full score.
        assertEquals("143", text(activity, R.id.result_label));
    }

    /**
     * After 41 minutes the forty-minute countdown has ended on its own. One correct answer scores
     * 54, where none scores 49; both are still in the low band.
     */
    @Test
    public void timeRunningOutShowsTheResult() {
        IqTester4 activity = start();
        tap(answer(activity, true));
        idleFor(Duration.ofMinutes(41));
        assertEquals("54", text(activity, R.id.result_label));
        assertTrue(text(activity, R.id.comment_label).startsWith("low:"));
        assertEquals("Finished!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /**
     * An empty name keeps the name dialog open and shows a toast. A given name is upper-cased and
     * stored in the local list. It also sets the upload flag to 1 and opens the top list with
     * parExists 1, the score and the elapsed seconds.
     */
    @Test
    public void nicknameIsStoredAndOpensTheTopList() {
        IqTester4 activity = start();
        // These thirty idle seconds fix the time that is sent later; the taps themselves advance
        // no clock time.
        idleFor(Duration.ofSeconds(30));
        for (int q = 1; q <= 40; q++) {
            tap(answer(activity, true));
        }
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Name cannot be empty!", ShadowToast.getTextOfLatestToast());
        nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(nameDialog.isShowing());
        ((EditText) nameDialog.findViewById(R.id.set_name_edittext)).setText("joe");
        nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopListTabActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("parExists", -1));
        assertEquals(145, intent.getIntExtra("iqPoints", -1));
        // the label showed 39:29 left: 2400 - 2369 seconds
        assertEquals(31, intent.getIntExtra("timeResult", -1));
        assertEquals("JOE", intent.getStringExtra("nickName"));
        SQLiteDatabase db = new IqDbHelper(activity).getWritableDatabase();
        List<IqLocalTopList.Result> results = new IqLocalTopList().fillResultList(db);
        assertEquals("145 : JOE", results.get(0).ToString());
        assertEquals(1, new IqLocalTopList().getUploaded(db));
        db.close();
    }

    /**
     * Timing out with no answers shows the result screen. Its trivia button needs DOWN and then UP
     * before the store opens, while its exit button acts on DOWN alone. After exiting here, the
     * next launch shows the start dialog again, unlike the relaunch after leaving while the dialog
     * shows.
     */
    @Test
    public void resultExitEndsTheTestAndTriviaOpensTheStore() {
        ActivityController<IqTester4> controller = Robolectric.buildActivity(IqTester4.class).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        IqTester4 activity = controller.get();
        idleFor(Duration.ofMinutes(41));
        View trivia = activity.findViewById(R.id.result_trivia_button);
        touch(trivia, MotionEvent.ACTION_DOWN);
        touch(trivia, MotionEvent.ACTION_UP);
        assertEquals("market://details?id=com.torbemex.triviaQuiz", shadowOf(activity).getNextStartedActivity().getDataString());
        press(activity.findViewById(R.id.result_exit_button));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();

        ShadowAlertDialog.reset();
        Robolectric.buildActivity(IqTester4.class).setup();
        assertEquals("Start New Test!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /**
     * The options menu is empty while the start dialog shows and has four items once a test runs.
     * Item 0 restarts at question 1 and drops the earlier correct answer, so forty wrong answers
     * give 49. Items 1 and 2 open dialogs. Item 3 opens the top list with parExists 0, so no
     * result goes with it.
     */
    @Test
    public void menuDuringATest() {
        IqTester4 activity = Robolectric.buildActivity(IqTester4.class).setup().get();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals(0, menu.size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        tap(answer(activity, true));
        activity.onCreateOptionsMenu(menu);
        assertEquals(4, menu.size());

        activity.onOptionsItemSelected(menu.getItem(0));
        assertEquals("1/40", text(activity, R.id.seq_label));
        for (int q = 1; q <= 40; q++) {
            tap(answer(activity, false));
        }
        assertEquals("49", text(activity, R.id.result_label));

        activity.onOptionsItemSelected(menu.getItem(1));
        assertEquals("Help", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        activity.onOptionsItemSelected(menu.getItem(2));
        AlertDialog moreTests = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("More Tests", shadowOf(moreTests).getTitle());
        moreTests.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.torbemex.iqTester", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.onOptionsItemSelected(menu.getItem(3));
        Intent topList = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopListTabActivity.class.getName(), topList.getComponent().getClassName());
        assertEquals(0, topList.getIntExtra("parExists", -1));
    }

    /**
     * Back before a test starts leaves the activity open. During a test it finishes the activity
     * but keeps the test, so the next activity shows the same question.
     */
    @Test
    public void backIsIgnoredWithoutATestAndKeepsARunningOne() {
        ActivityController<IqTester4> controller = Robolectric.buildActivity(IqTester4.class).setup();
        IqTester4 activity = controller.get();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        String question = image(activity.findViewById(R.id.question_view));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();

        activity = Robolectric.buildActivity(IqTester4.class).setup().get();
        assertEquals(question, image(activity.findViewById(R.id.question_view)));
    }

    /**
     * find matches class names exactly, so it returns the first plain Button in the dialog, here
     * the trivia icon. The pushed image appears on DOWN, and nothing opens until UP restores the
     * normal image.
     */
    @Test
    public void triviaButtonShowsPushedImageThenOpensTheStore() {
        IqTester4 activity = Robolectric.buildActivity(IqTester4.class).setup().get();
        View trivia = find(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), "android.widget.Button");
        touch(trivia, MotionEvent.ACTION_DOWN);
        assertEquals("trivia_button_pushed", image(trivia));
        assertNull(shadowOf(activity).getNextStartedActivity());
        touch(trivia, MotionEvent.ACTION_UP);
        assertEquals("trivia_button_normal", image(trivia));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.torbemex.triviaQuiz", store.getDataString());
    }

    /**
     * Each check-in writes a line under the HeyzapLib log tag. The start dialog's button logs on
     * DOWN with an empty message. The result screen's button logs on click with the score, which
     * is 49 after timing out without answers.
     */
    @Test
    public void checkInButtonsReachHeyzap() {
        IqTester4 activity = Robolectric.buildActivity(IqTester4.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        touch(find(shadowOf(dialog).getView(), HeyzapButton.class.getName()), MotionEvent.ACTION_DOWN);
        assertEquals("checkin: ", ShadowLog.getLogsForTag("HeyzapLib").get(0).msg);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        idleFor(Duration.ofMinutes(41));
        find(activity.findViewById(R.id.result_frame), HeyzapButton.class.getName()).performClick();
        assertEquals("checkin: I've just made 49 points in \"IQ Test\". You also have to try it!",
                ShadowLog.getLogsForTag("HeyzapLib").get(1).msg);
    }

    /**
     * Resets first so that the latest dialog is this activity's start dialog and not one left by
     * an earlier launch. idle lets the OK click's posted work start the test.
     */
    private static IqTester4 start() {
        ShadowAlertDialog.reset();
        IqTester4 activity = Robolectric.buildActivity(IqTester4.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return activity;
    }

    /** The answer button showing the correct image (_1), or one showing a wrong one. */
    private static View answer(IqTester4 activity, boolean correct) {
        // Checks ids 101 to 106 in order and returns the first match. The AssertionError means no
        // button of the wanted kind is on screen.
        for (int id = 101; id <= 106; id++) {
            View button = activity.findViewById(id);
            if (image(button).endsWith("_1") == correct) {
                return button;
            }
        }
        throw new AssertionError("no such answer");
    }

    private static List<String> answerImages(IqTester4 activity) {
        List<String> images = new ArrayList<>();
        for (int id = 101; id <= 106; id++) {
            images.add(image(activity.findViewById(id)));
        }
        return images;
    }

    /**
     * Turns the background drawable back into its resource entry name through Robolectric's record
     * of the resource id it was created from. This works only for backgrounds set from a resource.
     */
    private static String image(View view) {
        return view.getResources().getResourceEntryName(shadowOf(view.getBackground()).getCreatedFromResId());
    }

    /** The seq label reads "n/40", or "n/ 40" once the countdown ticked. */
    private static String text(IqTester4 activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString().replace("/ ", "/");
    }

    /**
     * Walks the tree depth-first, adding each TextView's text followed by a newline. Buttons count
     * because they are TextViews; other leaves add nothing.
     */
    private static String texts(View view) {
        if (view instanceof ViewGroup) {
            String all = "";
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all += texts(((ViewGroup) view).getChildAt(i));
            }
            return all;
        }
        return view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
    }

    /**
     * Depth-first, returns the first view whose class name equals className exactly, so subclasses
     * do not match; returns null when there is none.
     */
    private static View find(View view, String className) {
        if (view.getClass().getName().equals(className)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), className);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * tap sends only ACTION_UP and press only ACTION_DOWN, matching what each view reacts to in
     * these tests: answers on UP, the play and exit buttons on DOWN.
     */
    private static void tap(View button) {
        touch(button, MotionEvent.ACTION_UP);
    }

    private static void press(View button) {
        touch(button, MotionEvent.ACTION_DOWN);
    }

    private static void touch(View view, int action) {
        // One synthetic event at time 0 and point (0, 0), then idle, so that handlers posted by
        // the touch run before the test checks anything.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        idle();
    }

    private static void idle() {
        // Runs only tasks already due, without moving the looper's clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(Duration duration) {
        // Moves the paused main-looper clock forward by the duration and runs whatever falls due;
        // this is what advances the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
