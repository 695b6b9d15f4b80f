/*
 * Shows one answered quiz question for review. onCreateView takes the question at the
 * "question_index" argument, fills up to five option rows, marks the row matching the selected
 * answer with the wrong gradient, and then marks the row matching the correct answer with the
 * right gradient. When both match the same row, the right gradient is drawn last and stays. Rows
 * are matched by comparing their displayed text case-insensitively. A toggle shows or hides the
 * question's note, and image questions get a zoom button that cycles through four zoom steps.
 * Touch listeners let the inner question scroll take drags from the outer scroll.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;

import util.AppConstants;

import today.khmerpress.app.helper.AppController;
import today.khmerpress.app.helper.PrefsHelper;
import today.khmerpress.app.views.TouchImageView;
import today.khmerpress.quizapponline.R;

import model.QuizQuestion;

public class QuestionReviewFragment extends Fragment {
    public TextView questionText, imageQuestionText, solutionText, extraNoteToggle;
    public TextView option1Text, option2Text, option3Text, option4Text, option5Text;
    public RelativeLayout optionLayout1, optionLayout2, optionLayout3, optionLayout4, noteLayout, optionLayout5;
    public ScrollView mainScroll, questionScroll;
    /**
     * Set by the list constructor, or read from the arguments when the no-argument constructor was
     * used.
     */
    private ArrayList<QuizQuestion> questions;
    /**
     * A new list filled from the question's options, so shuffling it does not reorder the list it
     * was built from.
     */
    ArrayList<String> options;
    ImageView zoomButton;
    TouchImageView questionImage;
    /**
     * Volley image loader from AppController, used by questionImage.setImageUrl.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * Holds a value from 0 to 3 between taps; cycleZoom advances it and wraps it back to 0.
     */
    int zoomLevel = 0;

    /**
     * Fragments need a public no-argument constructor so that the system can recreate them. The
     * list then comes from the arguments.
     */
    public QuestionReviewFragment() {
    }

    /**
     * The list comes through the constructor. newInstance puts it into the arguments bundle as
     * well, for an instance that the system recreates.
     */
    public QuestionReviewFragment(ArrayList<QuizQuestion> quizQuestionArrayList) {
        this.questions = quizQuestionArrayList;
    }

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_review, container, false);

        // Find views
        option1Text = view.findViewById(R.id.btnOpt1);
        option2Text = view.findViewById(R.id.btnOpt2);
        option3Text = view.findViewById(R.id.btnOpt3);
        option4Text = view.findViewById(R.id.btnOpt4);
        option5Text = view.findViewById(R.id.btnOpt5);

        extraNoteToggle = view.findViewById(R.id.tvExtraNote);
        solutionText = view.findViewById(R.id.tvSolution);

        questionImage = view.findViewById(R.id.imgQuestion);
        questionText = view.findViewById(R.id.txtQuestion);
        imageQuestionText = view.findViewById(R.id.tvImgQues);
        zoomButton = view.findViewById(R.id.imgZoom);

        mainScroll = view.findViewById(R.id.mainScroll);
        questionScroll = view.findViewById(R.id.queScroll);
        noteLayout = view.findViewById(R.id.noteLyt);

        optionLayout1 = view.findViewById(R.id.a_layout);
        optionLayout2 = view.findViewById(R.id.b_layout);
        optionLayout3 = view.findViewById(R.id.c_layout);
        optionLayout4 = view.findViewById(R.id.d_layout);
        optionLayout5 = view.findViewById(R.id.e_layout);

        // Requires the arguments set by newInstance; without a "questions" entry, questions stays
        // null.
        if (questions == null) questions = (ArrayList<QuizQuestion>) getArguments().getSerializable("questions");
        // The index must lie within the list, otherwise get throws IndexOutOfBoundsException.
        QuizQuestion question = questions.get(getArguments().getInt("question_index"));

        // Nested scrolling between the main and the question scroll views
        mainScroll.setOnTouchListener((v, event) -> onMainScrollTouch(v, event));

        questionScroll.setOnTouchListener((v, event) -> onQuestionScrollTouch(v, event));

        questionImage.resetZoom();

        options = new ArrayList<>();
        options.addAll(question.getOptions());
        // True/false questions keep their option order and use only rows 1 and 2, which get
        // padding and are centred. Other types are shuffled, so the order can change each time the
        // view is created.
        if (question.getQuestionType().equals(AppConstants.TRUE_FALSE)) {
            optionLayout3.setVisibility(View.GONE);
            optionLayout4.setVisibility(View.GONE);
            option1Text.setPadding(0, 100, 0, 100);
            option2Text.setPadding(0, 100, 0, 100);
            option1Text.setGravity(Gravity.CENTER);
            option2Text.setGravity(Gravity.CENTER);
        } else {
            Collections.shuffle(options);
            optionLayout3.setVisibility(View.VISIBLE);
            optionLayout4.setVisibility(View.VISIBLE);
            option1Text.setGravity(Gravity.NO_GRAVITY);
            option2Text.setGravity(Gravity.NO_GRAVITY);
        }

        // E-Mode option 5
        if (PrefsHelper.getBoolean("e_mode", getActivity())) {
            if (options.size() == 4) optionLayout5.setVisibility(View.GONE);
            else optionLayout5.setVisibility(View.VISIBLE);
        }

        // Text options
        option1Text.setText(Html.fromHtml(options.get(0).trim()));
        option2Text.setText(Html.fromHtml(options.get(1).trim()));
        option3Text.setText(Html.fromHtml(options.get(2).trim()));
        option4Text.setText(Html.fromHtml(options.get(3).trim()));
        if (PrefsHelper.getBoolean("e_mode", getActivity()) && options.size() == 5)
            option5Text.setText(Html.fromHtml(options.get(4).trim()));

        // Reset option backgrounds
        optionLayout1.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        optionLayout2.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        optionLayout3.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        optionLayout4.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        optionLayout5.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));

        // Extra note
        if (question.getNote() == null || question.getNote().isEmpty()) noteLayout.setVisibility(View.GONE);
        else noteLayout.setVisibility(View.VISIBLE);
        solutionText.setVisibility(View.GONE);

        // Tag "up" means the note is collapsed; toggleSolution flips the tag along with the arrow
        // icon.
        extraNoteToggle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
        extraNoteToggle.setTag("up");
        // The lambda captures this question, so the toggle always shows this question's note.
        extraNoteToggle.setOnClickListener(v -> toggleSolution(question, v));

        // Question + Zoom
        if (question.getImageUrl() != null && !question.getImageUrl().isEmpty()) {
            questionText.setVisibility(View.GONE);
            questionImage.setImageUrl(question.getImageUrl(), imageLoader);
            imageQuestionText.setText(question.getQuestion());
            imageQuestionText.setVisibility(View.VISIBLE);
            zoomButton.setVisibility(View.VISIBLE);
            questionImage.setVisibility(View.VISIBLE);
            questionImage.setVisibility(View.VISIBLE);
            zoomButton.setOnClickListener(v -> cycleZoom(v));
        } else {
            questionText.setText(question.getQuestion());
            zoomButton.setVisibility(View.GONE);
            questionImage.setVisibility(View.GONE);
            imageQuestionText.setVisibility(View.GONE);
            questionText.setVisibility(View.VISIBLE);
        }

        // Highlight answer
        String answer = question.getSelectedAnswer() != null ? question.getSelectedAnswer().trim() : "";
        if (option1Text.getText().toString().equalsIgnoreCase(answer))
            optionLayout1.setBackgroundResource(R.drawable.wrong_gradient);
        else if (option2Text.getText().toString().equalsIgnoreCase(answer))
            optionLayout2.setBackgroundResource(R.drawable.wrong_gradient);
        else if (option3Text.getText().toString().equalsIgnoreCase(answer))
            optionLayout3.setBackgroundResource(R.drawable.wrong_gradient);
        else if (option4Text.getText().toString().equalsIgnoreCase(answer))
            optionLayout4.setBackgroundResource(R.drawable.wrong_gradient);
        else if (option5Text.getText().toString().equalsIgnoreCase(answer))
            optionLayout5.setBackgroundResource(R.drawable.wrong_gradient);

        // Mark the correct option
        highlightCorrectOption(question);

        // Starts the question scroll at the top.
        questionScroll.scrollTo(0, 0);
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Only the first row whose text equals the correct answer, ignoring case, is marked. A null
     * correct answer matches no row, because equalsIgnoreCase(null) returns false.
     */
    public void highlightCorrectOption(QuizQuestion question) {
        if (option1Text.getText().toString().equalsIgnoreCase(question.getCorrectAnswer())) {
            optionLayout1.setBackgroundResource(R.drawable.right_gradient);
        } else if (option2Text.getText().toString().equalsIgnoreCase(question.getCorrectAnswer())) {
            optionLayout2.setBackgroundResource(R.drawable.right_gradient);
        } else if (option3Text.getText().toString().equalsIgnoreCase(question.getCorrectAnswer())) {
            optionLayout3.setBackgroundResource(R.drawable.right_gradient);
        } else if (option4Text.getText().toString().equalsIgnoreCase(question.getCorrectAnswer())) {
            optionLayout4.setBackgroundResource(R.drawable.right_gradient);
        } else if (option5Text.getText().toString().equalsIgnoreCase(question.getCorrectAnswer())) {
            optionLayout5.setBackgroundResource(R.drawable.right_gradient);
        }
    }


    /**
     * The index and the list travel in the arguments. The list is passed to the constructor too.
     */
    public static QuestionReviewFragment newInstance(int index, ArrayList<QuizQuestion> questions) {
        // The list goes both into the constructor and into the arguments, so a recreated instance
        // can read it back in onCreateView.
        QuestionReviewFragment fragment = new QuestionReviewFragment(questions);
        Bundle args = new Bundle();
        args.putInt("question_index", index);
        args.putSerializable("questions", questions);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * v is the outer scroll. Allowing interception again lets the outer view take drags that start
     * outside the question scroll, and returning false keeps normal scrolling.
     */
    private static boolean onMainScrollTouch(View v, MotionEvent e) {
        View scrollView = v.findViewById(R.id.queScroll);
        scrollView.getParent().requestDisallowInterceptTouchEvent(false);
        return false;
    }

    /**
     * Stops the parent from intercepting drags that start on the question scroll, so the question
     * text scrolls by itself. Returning false leaves the event to the scroll view.
     */
    private static boolean onQuestionScrollTouch(View v, MotionEvent e) {
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    /**
     * Each tap flips between expanded and collapsed. The note is rendered as HTML only when it
     * expands.
     */
    private void toggleSolution(QuizQuestion question, View view) {
        String sol = question.getNote();
        if (extraNoteToggle.getTag().equals("up")) {
            extraNoteToggle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
            solutionText.setVisibility(View.VISIBLE);
            solutionText.setText(Html.fromHtml(sol));
            extraNoteToggle.setTag("down");
        } else {
            extraNoteToggle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
            solutionText.setVisibility(View.GONE);
            extraNoteToggle.setTag("up");
        }
    }

    /**
     * Successive taps set zoom 1.25, 1.5, 1.75 and then 2.0. After the fourth tap zoomLevel
     * returns to 0, so the fifth tap gives 1.25 again.
     */
    private void cycleZoom(View view) {
        zoomLevel++;
        if (zoomLevel == 1) questionImage.setZoom(1.25f);
        else if (zoomLevel == 2) questionImage.setZoom(1.5f);
        else if (zoomLevel == 3) questionImage.setZoom(1.75f);
        else if (zoomLevel == 4) {
            questionImage.setZoom(2.0f);
            zoomLevel = 0;
        }
    }

}
