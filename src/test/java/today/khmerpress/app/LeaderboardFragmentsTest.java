/*
 * Runs once for each of the three leaderboard buttons; each case names its own ids for the rank
 * card, the no-data text and the progress bar, plus the expected top three and the signed-in
 * user's rank. The server holds fourteen users whose score today is 100 minus 5 times their
 * number. Each test opens the board and checks the first page, paging on scroll, failure and
 * retry, or the empty case.
 */
package today.khmerpress.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static today.khmerpress.app.TestSupport.texts;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowConnectivityManager;

import quizserver.QuizApiServer;
import today.khmerpress.app.ui.activity.MainActivity;
import today.khmerpress.quizapponline.R;

/**
 * The three leaderboards: all dates, today as a from/to range, and today as one date. Each user
 * scored today; user 14 also scored 1000 long ago, which only the all-dates board counts.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LeaderboardFragmentsTest {
    private final int button, rankCard, noData, progress;
    private final List<String> topThree;
    private final String ownRank;
    private QuizApiServer server;
    private MainActivity activity;

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> boards() {
        // On the all-dates board User 14 totals 1030, 30 today plus 1000 from earlier, and takes
        // rank 1, which pushes the signed-in u5 from rank 5 to rank 6.
        return Arrays.asList(
                new Object[]{"all dates", R.id.btnLeaderboard, R.id.myRankLayout, R.id.tvNoData, R.id.progressBar,
                        List.of("1", "User 14", "1030", "2", "User 1", "95", "3", "User 2", "90"), "6"},
                new Object[]{"from/to today", R.id.btnDaily, R.id.rankLyt, R.id.tvAlert, R.id.progress_bar,
                        List.of("1", "User 1", "95", "2", "User 2", "90", "3", "User 3", "85"), "5"},
                new Object[]{"one date", R.id.btnToday, R.id.rankLyt, R.id.tvAlert, R.id.progress_bar,
                        List.of("1", "User 1", "95", "2", "User 2", "90", "3", "User 3", "85"), "5"});
    }

    /**
     * The board name is not stored; the runner uses it only for the test's display name.
     */
    public LeaderboardFragmentsTest(String board, int button, int rankCard, int noData, int progress, List<String> topThree, String ownRank) {
        this.button = button;
        this.rankCard = rankCard;
        this.noData = noData;
        this.progress = progress;
        this.topThree = topThree;
        this.ownRank = ownRank;
    }

    private static JSONObject data(boolean withScores) throws Exception {
        JSONArray users = new JSONArray();
        JSONArray scores = new JSONArray();
        for (int i = 1; i <= 14; i++) {
            users.put(new JSONObject().put("user_id", "u" + i).put("name", "User " + i).put("profile", "").put("coins", 0));
            // 100 - 5*i gives 95 for u1 down to 30 for u14; u5 gets 75, which the rank card shows.
            scores.put(new JSONObject().put("user_id", "u" + i).put("date", LocalDate.now().toString()).put("score", 100 - 5 * i));
        }
        // An old date, so only the all-dates board adds this score.
        scores.put(new JSONObject().put("user_id", "u14").put("date", "2020-01-01").put("score", 1000));
        // Without scores the users still exist, but no board has entries.
        return new JSONObject().put("users", users).put("scores", withScores ? scores : new JSONArray());
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Signs in as u5 under the name Me; the server calls u5 "User 5", yet the card expects Me.
        TestSupport.signIn(activity, "u5", "Me");
    }

    @After
    public void tearDown() {
        // Every test starts its own server, because the seed data differs between tests.
        server.stop();
    }

    private RecyclerView open() throws Exception {
        activity.findViewById(button).performClick();
        TestSupport.waitUntil(() -> activity.findViewById(R.id.recyclerView) != null
                && (((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildCount() > 0
                || activity.findViewById(noData).getVisibility() == View.VISIBLE));
        return activity.findViewById(R.id.recyclerView);
    }

    @Test
    public void firstPageShowsTheTopThreeTheRowsAndTheOwnRank() throws Exception {
        server = TestSupport.startServer(data(true));
        RecyclerView list = open();
        // the header holds ranks 1 to 3, then come ranks 4 to 10 of the first page of ten
        assertEquals(8, list.getChildCount());
        assertEquals(topThree, texts(list.getChildAt(0)));
        assertEquals("4", texts(list.getChildAt(1)).get(0));
        View card = activity.findViewById(rankCard);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(List.of(ownRank, "Me", "75"), texts(card));
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPage() throws Exception {
        server = TestSupport.startServer(data(true));
        RecyclerView list = open();
        list.scrollToPosition(list.getChildCount() - 1);
        // Scrolling to the last row calls onLoadMore, and the null entry it adds shows as a ninth
        // child, the loading row.
        assertEquals(9, list.getChildCount()); // the loading row
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.waitUntil(() -> list.getChildCount() == 12);
        // The second page brings ranks 11 to 14 in place of the loading row, so there are 8 + 4 =
        // 12 children and position 11 holds rank 14.
        assertEquals("14", texts(list.getChildAt(11)).get(0));
    }

    @Test
    public void aFailedNextPageIsAskedForAgainOnTheNextScroll() throws Exception {
        server = TestSupport.startServer(data(true));
        RecyclerView list = open();
        // Stopping the server after the first page makes the request for the next page fail.
        server.stop();
        list.scrollToPosition(list.getChildCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the failure the loading row is gone; the loading flag must also have been cleared
        // through setLoaded, or the second scroll below would not ask again.
        TestSupport.waitUntil(() -> list.getChildCount() == 8); // the loading row is gone again

        server = TestSupport.startServer(data(true));
        list.scrollToPosition(list.getChildCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.waitUntil(() -> list.getChildCount() == 12);
        // Position 8 is the first row of the second page, rank 11.
        assertEquals("11", texts(list.getChildAt(8)).get(0));
    }

    @Test
    public void aFailedFirstRequestStopsTheProgressAndOffersTheRetry() throws Exception {
        server = TestSupport.startServer(data(true));
        // The server is stopped before the click, so the first request fails, the snackbar appears
        // and the progress bar is hidden.
        server.stop();
        activity.findViewById(button).performClick();
        TestSupport.waitUntil(() -> texts(activity.findViewById(android.R.id.content)).contains("No internet connection"));
        assertEquals(View.GONE, activity.findViewById(progress).getVisibility());

        server = TestSupport.startServer(data(true));
        TestSupport.clickRetry(activity);
        TestSupport.waitUntil(() -> ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildCount() == 8);
    }

    @Test
    public void withoutNetworkTheSnackbarRetries() throws Exception {
        server = TestSupport.startServer(data(true));
        ShadowConnectivityManager network = shadowOf(activity.getSystemService(ConnectivityManager.class));
        // Kept so that the connection can be restored after the offline click.
        NetworkInfo connected = activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        activity.findViewById(button).performClick();
        TestSupport.waitUntil(() -> texts(activity.findViewById(android.R.id.content)).contains("No internet connection"));

        network.setActiveNetworkInfo(connected);
        TestSupport.clickRetry(activity);
        TestSupport.waitUntil(() -> ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildCount() == 8);
    }

    @Test
    public void noScoresShowsNoData() throws Exception {
        server = TestSupport.startServer(data(false));
        RecyclerView list = open();
        assertEquals(0, list.getChildCount());
        assertEquals(List.of("No data"), texts(activity.findViewById(noData)));
        // With no scores the list is empty, the no-data text shows and the rank card stays hidden.
        assertEquals(View.GONE, activity.findViewById(rankCard).getVisibility());
    }
}
