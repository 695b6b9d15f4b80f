/*
 * Helpers shared by the Robolectric tests: starting the quiz API server and pointing the app at
 * it, writing a signed-in user to quiz_prefs, pumping the main looper until a condition holds, and
 * finding views by text. ApiClient.apiUrl is static, so the latest startServer call decides where
 * every later request goes.
 */
package today.khmerpress.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import quizserver.QuizApiServer;
import today.khmerpress.app.helper.ApiClient;

/** Starts the API server stand-in for a test and waits for the app's answers on the main looper. */
public final class TestSupport {

    public static QuizApiServer startServer(File dataFile) throws Exception {
        QuizApiServer server = new QuizApiServer(dataFile);
        ApiClient.apiUrl = "http://127.0.0.1:" + server.start(0) + "/api";
        return server;
    }

    public static QuizApiServer startServer(JSONObject data) throws Exception {
        // The JSON is written to a temporary file deleted when the JVM exits, then served like any
        // data file.
        File file = File.createTempFile("quiz-data", ".json");
        file.deleteOnExit();
        Files.writeString(file.toPath(), data.toString());
        return startServer(file);
    }

    public static void signIn(Context context, String userId, String name) {
        // commit writes synchronously, so an activity built right after finds userId, name and the
        // empty profile.
        context.getSharedPreferences("quiz_prefs", Context.MODE_PRIVATE).edit()
                .putString("userId", userId).putString("name", name).putString("profile", "").commit();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs callbacks other threads posted; the condition is checked before
            // the deadline, so one that holds at timeout still passes.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** Waits, without running it, until a task is due on the main looper; fails after ten seconds. */
    public static void waitUntilQueued() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Never idles the looper, so the due task stays queued for the test to run; polls every 10
        // ms.
        while (Looper.getMainLooper().getQueue().isIdle()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("nothing queued in time");
            }
            Thread.sleep(10);
        }
    }

    /** Clicks the Retry action of the snackbar on the activity's content. */
    public static void clickRetry(Activity activity) {
        ArrayList<View> retry = new ArrayList<>();
        activity.findViewById(android.R.id.content).findViewsWithText(retry, "Retry", View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first match; with no view carrying the text, get throws
        // IndexOutOfBoundsException.
        retry.get(0).performClick();
    }

    /** The texts of all visible TextViews below the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree; otherwise a TextView's own text
        // comes before its children's, depth first.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
