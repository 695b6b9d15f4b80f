/*
 * Starts the quiz API server on the sample data file, points the app at it, opens MainActivity,
 * taps the live button and checks the contest list it loads. The server is stopped after each
 * test, and the screen texts are printed to the console.
 */
package today.khmerpress.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static today.khmerpress.app.TestSupport.texts;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import quizserver.QuizApiServer;
import today.khmerpress.app.ui.activity.MainActivity;
import today.khmerpress.quizapponline.R;

/**
 * The start: the API server stand-in with the sample data, then MainActivity. Run alone it shows
 * the start screen and the live contests it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private QuizApiServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void startScreenOpensTheLiveContests() throws Exception {
        server = TestSupport.startServer(new File("stubs/quizserver/quiz-data.json"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("MainActivity: " + texts(activity.findViewById(android.R.id.content)));

        activity.findViewById(R.id.btnLive).performClick();
        // The list fills from the server asynchronously, so waitUntil keeps idling the main looper
        // until the RecyclerView is present and has at least one row, failing after ten seconds.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.recycleview) != null
                && ((RecyclerView) activity.findViewById(R.id.recycleview)).getChildCount() > 0);
        RecyclerView list = activity.findViewById(R.id.recycleview);

        System.out.println("Live contests: " + texts(list));
        assertEquals(1, list.getChildCount());
        assertTrue(texts(list).contains("Everyday Quiz"));
    }
}
