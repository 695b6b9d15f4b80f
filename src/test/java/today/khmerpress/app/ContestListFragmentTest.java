/*
 * Runs MainActivity under Robolectric against a local QuizApiServer seeded with one user who holds
 * 100 coins and three contests dated relative to today. Each test clicks a start-screen button and
 * waits until the contest list shows rows or its alert. It then checks row texts, dialogs, started
 * intents, the local coin balance and the coins the server has stored. The dates come from
 * LocalDate.now(), so the same contests fall into the live, past and upcoming lists on any day the
 * tests run.
 */
package today.khmerpress.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static today.khmerpress.app.TestSupport.texts;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.LocalDate;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import quizserver.QuizApiServer;
import today.khmerpress.app.ui.activity.MainActivity;
import today.khmerpress.app.ui.activity.RewardActivity;
import today.khmerpress.app.ui.activity.TournamentPlay;
import today.khmerpress.quizapponline.R;
import util.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class ContestListFragmentTest {
    private QuizApiServer server;
    private MainActivity activity;

    /**
     * Every contest costs 10 coins and lists two prizes, 100 coins for winner 1 and 40 for winner
     * 2, which infoIconListsThePrizes expects in that order.
     */
    private static JSONObject contest(String id, String name, LocalDate start, LocalDate end) throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("description", name + " rules")
                .put("image", "").put("start_date", start.toString()).put("end_date", end.toString())
                .put("entry", "10").put("participants", "7").put("winner", "2").put("header", "0")
                .put("prize", new JSONArray().put(new JSONObject().put("price", "100").put("winner", "1"))
                        .put(new JSONObject().put("price", "40").put("winner", "2")));
    }

    @Before
    public void setUp() throws Exception {
        LocalDate today = LocalDate.now();
        // Daily Cup runs from yesterday to tomorrow, so it is live; Old Cup ended two days ago,
        // and Next Cup starts in three days.
        JSONArray contests = new JSONArray()
                .put(contest("11", "Daily Cup", today.minusDays(1), today.plusDays(1)))
                .put(contest("12", "Old Cup", today.minusDays(9), today.minusDays(2)))
                .put(contest("13", "Next Cup", today.plusDays(3), today.plusDays(9)));
        server = TestSupport.startServer(new JSONObject()
                .put("users", new JSONArray().put(new JSONObject().put("user_id", "u1").put("name", "Dara").put("coins", 100)))
                .put("contests", contests));
        // setup takes the activity through create, start and resume before the user is signed in.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.signIn(activity, "u1", "Dara");
    }

    @After
    public void tearDown() {
        // Stops this test's server so that the next test can start its own.
        server.stop();
    }

    /**
     * Waits for either outcome, rows or a visible alert, so the helper also works for empty lists;
     * this list's id, recycleview, differs from the leaderboards' recyclerView.
     */
    private RecyclerView open(int button) throws InterruptedException {
        activity.findViewById(button).performClick();
        TestSupport.waitUntil(() -> activity.findViewById(R.id.recycleview) != null
                && (((RecyclerView) activity.findViewById(R.id.recycleview)).getChildCount() > 0
                || activity.findViewById(R.id.tvAlert).getVisibility() == View.VISIBLE));
        return activity.findViewById(R.id.recycleview);
    }

    @Test
    public void liveRowShowsTheContestAndTogglesItsDescription() throws Exception {
        View row = open(R.id.btnLive).getChildAt(0);
        // The first live row is Daily Cup, which ends tomorrow; its entry of 10 is shown as "10
        // coins".
        assertEquals(List.of("Daily Cup", "Ends on", LocalDate.now().plusDays(1).toString(), "10 coins", "7", "Play"), texts(row));

        // A click on the row body shows the description and swaps in the collapse arrow; a second
        // click hides the description again.
        row.findViewById(R.id.lytmain).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.txtdesc).getVisibility());
        assertEquals(R.drawable.ic_arrow_collapse, shadowOf(((ImageView) row.findViewById(R.id.btnarrow)).getDrawable()).getCreatedFromResId());
        row.findViewById(R.id.lytmain).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.txtdesc).getVisibility());
    }

    @Test
    public void upcomingRowShowsItsStartAndHidesPlay() throws Exception {
        View row = open(R.id.btnUpcoming).getChildAt(0);
        // An upcoming row shows its start date; its play button is INVISIBLE rather than GONE, so
        // the button still takes up its space in the layout.
        assertEquals(List.of("Next Cup", "Starts on", LocalDate.now().plusDays(3).toString(), "10 coins"), texts(row));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.btnplay).getVisibility());
    }

    @Test
    public void emptySectionShowsItsMessage() throws Exception {
        // Restarts the server with an empty contest array, so every section is empty and the
        // upcoming alert must appear with the list gone.
        server.stop();
        server = TestSupport.startServer(new JSONObject().put("contests", new JSONArray()));
        RecyclerView list = open(R.id.btnUpcoming);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("No upcoming contests", texts(activity.findViewById(R.id.tvAlert)).get(0));
    }

    @Test
    public void infoIconListsThePrizes() throws Exception {
        open(R.id.btnLive).getChildAt(0).findViewById(R.id.imgInfo).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Each prize gives two texts, winner first and then prize, in the order the server sent
        // them.
        assertEquals(List.of("Top user: 1", "Prize: 100 coins", "Top user: 2", "Prize: 40 coins"),
                texts(dialog.findViewById(R.id.recyclerView)));
    }

    @Test
    public void tooFewCoinsOpensTheDialogAndChargesNothing() throws Exception {
        // A balance of 5 is below the entry of 10, so a dialog appears, nothing is started, the
        // local balance stays 5 and the server keeps 100.
        AppConstants.coinBalance = 5;
        open(R.id.btnLive).getChildAt(0).findViewById(R.id.btnplay).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(List.of("Not enough coins", "You don't have enough coins to enter this contest.", "OK"),
                texts(dialog.findViewById(R.id.title).getRootView()).subList(0, 3));
        assertEquals(5, AppConstants.coinBalance);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(100, server.getCoins("u1"));
    }

    @Test
    public void playingPaysTheEntryOnTheServerAndStartsTheContest() throws Exception {
        // 30 minus the entry of 10 leaves 20 locally; the server update is asynchronous, so the
        // test waits until the server's balance reaches 90.
        AppConstants.coinBalance = 30;
        open(R.id.btnLive).getChildAt(0).findViewById(R.id.btnplay).performClick();
        assertEquals(20, AppConstants.coinBalance);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TournamentPlay.class.getName(), started.getComponent().getClassName());
        assertEquals("11", started.getStringExtra("id"));
        assertEquals("10", started.getStringExtra("entrypoint"));
        assertEquals("Daily Cup", started.getStringExtra("title"));
        assertEquals("contest", started.getStringExtra("from"));
        // The screen that showed the list finishes after it starts the contest.
        assertTrue(activity.isFinishing());
        TestSupport.waitUntil(() -> server.getCoins("u1") == 90);
    }

    @Test
    public void pastRowOpensTheRewardsWithoutCharging() throws Exception {
        // A balance of zero still opens the rewards, since past rows charge nothing; the intent
        // carries the contest id 12 under "data".
        AppConstants.coinBalance = 0;
        View row = open(R.id.btnPast).getChildAt(0);
        assertEquals(List.of("Old Cup", "Ended on", LocalDate.now().minusDays(2).toString(), "10 coins", "7", "Leaderboard"), texts(row));
        row.findViewById(R.id.btnplay).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RewardActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("12", started.getStringExtra("data"));
    }

    @Test
    public void leavingBeforeTheAnswerArrivesDoesNotCrash() throws Exception {
        // Uses a fresh activity, not the one from setUp, so destroying it leaves the shared
        // activity alone.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.get().findViewById(R.id.btnLive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the answer is queued on the main looper, not yet handed to the list
        TestSupport.waitUntilQueued();
        // The screen is destroyed while the answer is still queued, and idling the looper then
        // delivers the answer to a destroyed screen; the test passes if nothing throws.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isDestroyed());
    }

    @Test
    public void withoutNetworkASnackbarOffersRetry() throws Exception {
        // With no network info the connectivity check reports offline, so no contest row is ever
        // shown.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btnLive).performClick();
        TestSupport.waitUntil(() -> texts(activity.findViewById(android.R.id.content)).contains("No internet connection"));
        assertFalse(texts(activity.findViewById(android.R.id.content)).contains("Daily Cup"));
        TestSupport.clickRetry(activity);
        Intent restarted = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restarted.getComponent().getClassName());
        // The flags are compared for equality, so Retry must restart MainActivity with
        // FLAG_ACTIVITY_CLEAR_TOP and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, restarted.getFlags());
    }
}
