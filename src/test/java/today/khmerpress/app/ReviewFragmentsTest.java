/*
 * Runs every test twice, once with QuestionReviewFragment and once with ReviewFragment, by passing
 * each one's newInstance factory as the test parameter. A test builds QuizQuestion objects,
 * creates the fragment through that factory, puts it into MainActivity's container and drains the
 * main looper before reading views. An option's mark is the drawable resource its row got as
 * background, which tells right, wrong and unmarked options apart.
 */
package today.khmerpress.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.BiFunction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

import app.fragment.QuestionReviewFragment;
import app.fragment.ReviewFragment;
import model.QuizQuestion;
import today.khmerpress.app.ui.activity.MainActivity;
import today.khmerpress.quizapponline.R;

/** Both review fragments, hosted as a caller hosts them: newInstance(index, questions). */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ReviewFragmentsTest {
    /**
     * What markOf is expected to return for an option whose row has no background created from a
     * resource, meaning the option is unmarked.
     */
    private static final int NONE = -1;
    /**
     * Option rows A to E in the order markOf scans them; a row missing from the layout makes the
     * scan throw when it reaches that row.
     */
    private static final int[] LAYOUTS = {R.id.a_layout, R.id.b_layout, R.id.c_layout, R.id.d_layout, R.id.e_layout};
    private final BiFunction<Integer, ArrayList<QuizQuestion>, Fragment> newInstance;
    private MainActivity activity;

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> fragments() {
        BiFunction<Integer, ArrayList<QuizQuestion>, Fragment> question = QuestionReviewFragment::newInstance;
        BiFunction<Integer, ArrayList<QuizQuestion>, Fragment> review = ReviewFragment::newInstance;
        return Arrays.asList(new Object[]{"QuestionReviewFragment", question}, new Object[]{"ReviewFragment", review});
    }

    public ReviewFragmentsTest(String name, BiFunction<Integer, ArrayList<QuizQuestion>, Fragment> newInstance) {
        this.newInstance = newInstance;
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Shows the last question given: the index is questions.length - 1, so two questions give
     * index 1. The array is copied into an ArrayList because the factories take that type.
     */
    private void show(QuizQuestion... questions) {
        show(newInstance.apply(questions.length - 1, new ArrayList<>(Arrays.asList(questions))));
    }

    private void show(Fragment fragment) {
        // commit only schedules the transaction; idling the main looper runs it and the fragment's
        // view creation before the test looks up views.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every question has the same text; options fill the list in the order given, and List.of
     * throws on a null option.
     */
    private static QuizQuestion question(String type, String answer, String chosen, String note, String image, String... options) {
        return new QuizQuestion("Capital of France?", type, new ArrayList<>(List.of(options)), answer, chosen, note, image);
    }

    /** The drawable each option shows as its background: right, wrong or NONE, by option text. */
    private int markOf(String option) {
        for (int id : LAYOUTS) {
            ViewGroup layout = activity.findViewById(id);
            if (((TextView) layout.getChildAt(0)).getText().toString().equals(option)) {
                // The row's first child holds the option text; the shadow reports which drawable
                // resource the background was created from.
                return shadowOf(layout.getBackground()).getCreatedFromResId();
            }
        }
        throw new AssertionError("no option " + option);
    }

    @Test
    public void wrongChoiceIsMarkedWrongAndTheAnswerRight() {
        // The first question has no options and only moves the shown index to 1; the second one,
        // chosen Rome against answer Paris, is the one displayed.
        show(question("1", "Paris", "Wrong first", "", ""), question("1", "Paris", "Rome", "", "", "Paris", "Rome", "Oslo", "Bern"));
        assertEquals(R.drawable.wrong_gradient, markOf("Rome"));
        assertEquals(R.drawable.right_gradient, markOf("Paris"));
        assertEquals(NONE, markOf("Oslo"));
    }

    /** As the system recreates a fragment: its no-argument constructor and its saved arguments. */
    @Test
    public void recreatedFragmentShowsTheSameQuestion() throws Exception {
        Fragment original = newInstance.apply(0, new ArrayList<>(List.of(question("1", "Paris", "Rome", "", "", "Paris", "Rome", "Oslo", "Bern"))));
        // Round-trips the arguments through a Parcel as saved state would be, rewinding to
        // position 0 before reading; readBundle gets the test's class loader so the QuizQuestion
        // values can be rebuilt.
        Parcel saved = Parcel.obtain();
        saved.writeBundle(original.getArguments());
        saved.setDataPosition(0);
        // getConstructor throws if the fragment has no public no-argument constructor, which the
        // system needs to recreate it.
        Fragment recreated = original.getClass().getConstructor().newInstance();
        recreated.setArguments(saved.readBundle(getClass().getClassLoader()));
        show(recreated);
        assertEquals("Capital of France?", ((TextView) activity.findViewById(R.id.txtQuestion)).getText().toString());
        assertEquals(R.drawable.right_gradient, markOf("Paris"));
    }

    @Test
    public void rightChoiceShowsOnlyTheRightMark() {
        show(question("1", "Paris", "Paris", "", "", "Paris", "Rome", "Oslo", "Bern"));
        assertEquals(R.drawable.right_gradient, markOf("Paris"));
        assertEquals(NONE, markOf("Rome"));
        assertEquals(NONE, markOf("Oslo"));
        assertEquals(NONE, markOf("Bern"));
    }

    @Test
    public void twoOptionTypeKeepsTheOrderAndHidesOptionsThreeAndFour() {
        // Type 2 with empty third and fourth options: the first two keep their order and rows C
        // and D are gone.
        show(question("2", "True", "False", "", "", "True", "False", "", ""));
        assertEquals("True", ((TextView) activity.findViewById(R.id.btnOpt1)).getText().toString());
        assertEquals("False", ((TextView) activity.findViewById(R.id.btnOpt2)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.c_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.d_layout).getVisibility());
    }

    @Test
    public void noteOpensAndCloses() {
        show(question("1", "Paris", "Rome", "Paris is the capital.", "", "Paris", "Rome", "Oslo", "Bern"));
        TextView toggle = activity.findViewById(R.id.tvExtraNote);
        TextView solution = activity.findViewById(R.id.tvSolution);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noteLyt).getVisibility());
        toggle.performClick();
        assertEquals(View.VISIBLE, solution.getVisibility());
        assertEquals("Paris is the capital.", solution.getText().toString());
        toggle.performClick();
        assertEquals(View.GONE, solution.getVisibility());
    }

    @Test
    public void imageQuestionShowsTheImageAndZoomsInSteps() {
        // The image URL only needs to be non-empty; the assertions check visibility, the text
        // moved into tvImgQues and the scale, not loaded pixels.
        show(question("1", "Paris", "Rome", "", "http://localhost:9/map.png", "Paris", "Rome", "Oslo", "Bern"));
        View image = activity.findViewById(R.id.imgQuestion);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.txtQuestion).getVisibility());
        assertEquals("Capital of France?", ((TextView) activity.findViewById(R.id.tvImgQues)).getText().toString());
        View zoom = activity.findViewById(R.id.imgZoom);
        // The expected steps: each click adds 0.25 to the scale up to 2.0, and the click after
        // that returns to 1.25, not to 1.0.
        for (float step : new float[]{1.25f, 1.5f, 1.75f, 2.0f, 1.25f}) {
            zoom.performClick();
            assertEquals(step, image.getScaleX(), 0.001f);
        }
    }

    @Test
    public void eModeShowsTheFifthOption() {
        // commit writes the e_mode flag synchronously, so it is stored before the fragment is
        // created.
        activity.getSharedPreferences("quiz_prefs", Context.MODE_PRIVATE).edit().putBoolean("e_mode", true).commit();
        show(question("1", "Bern", "Rome", "", "", "Paris", "Rome", "Oslo", "Bern", "Kyiv"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.e_layout).getVisibility());
        assertEquals(R.drawable.right_gradient, markOf("Bern"));
        assertEquals(NONE, markOf("Kyiv"));
    }
}
