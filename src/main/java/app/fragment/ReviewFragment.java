/*
 * Shows one already answered quiz question for review, with no way to answer it again. The
 * question list and index come from the constructor or from the arguments Bundle set by
 * newInstance. onCreateView fills the question as text or as a zoomable image, fills the options
 * (shuffled unless the question is true/false), paints the chosen option with the wrong background
 * and then repaints the correct option with the right background. Separate handlers show or hide
 * the extra note, step the image zoom and split touch handling between the outer and inner scroll
 * views.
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

import util.AppConstants;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;

import today.khmerpress.app.helper.AppController;
import today.khmerpress.app.helper.PrefsHelper;
import today.khmerpress.app.views.TouchImageView;
import today.khmerpress.quizapponline.R;

import model.QuizQuestion;

public class ReviewFragment extends Fragment {

    /**
     * Option views are matched to answers by their displayed text, not by their position, because
     * the options may be shuffled.
     */
    public TextView
            option1Text, option2Text, option3Text,
            option4Text, option5Text, questionText, imageQuestionText,
            extraNoteText, solutionText;
    ImageView zoomButton;
    TouchImageView questionImage;
    ArrayList<String> options;
    public RelativeLayout noteLayout,
            optionALayout, optionBLayout, optionCLayout, optionDLayout, optionELayout;
    public ScrollView questionScroll, mainScroll;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * Click counter for cycleZoom, from 0 to 3 between clicks; it is not reset when the view is
     * rebuilt.
     */
    int zoomLevel = 0;
    private ArrayList<QuizQuestion> questions;

    /**
     * When the outer scroll view is touched, the inner question scroll's parent may intercept
     * touches again; returning false lets the scroll view still handle the event.
     */
    private static boolean releaseParentTouch(View v, MotionEvent event) {
        v.findViewById(R.id.queScroll).getParent().requestDisallowInterceptTouchEvent(false);
        return false;
    }

    /**
     * When the question scroll is touched, its parent is asked not to intercept, so the drag
     * scrolls the question rather than the outer page.
     */
    private static boolean lockParentTouch(View v, MotionEvent event) {
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    /**
     * Extra note view toggler
     *
     * @param currentQuestion current question
     * @param view            clicked view
     */
    private void toggleExtraNote(QuizQuestion currentQuestion, View view) {
        String note = currentQuestion.getNote();
        // The tag is "up" while the note is hidden; onCreateView sets it before attaching the
        // listener, so getTag is not null here.
        if (extraNoteText.getTag().equals("up")) {
            extraNoteText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
            solutionText.setVisibility(View.VISIBLE);
            // The note is parsed as HTML again each time it is opened.
            solutionText.setText(Html.fromHtml(note));
            extraNoteText.setTag("down");
        } else {
            extraNoteText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
            solutionText.setVisibility(View.GONE);
            extraNoteText.setTag("up");
        }
    }

    /**
     * Zoom image in and out dynamically
     *
     * @param view zoom button
     */
    private void cycleZoom(View view) {
        // Steps through 1.25, 1.50, 1.75 and 2.00, then resets the counter, so the fifth click
        // goes back to 1.25. The image returns to its original size only through resetZoom in
        // onCreateView.
        zoomLevel++;
        if (zoomLevel == 1) {
            questionImage.setZoom(1.25f);
        } else if (zoomLevel == 2) {
            questionImage.setZoom(1.50f);
        } else if (zoomLevel == 3) {
            questionImage.setZoom(1.75f);
        } else if (zoomLevel == 4) {
            questionImage.setZoom(2.00f);
            zoomLevel = 0;
        }
    }

    public ReviewFragment() {
    }

    /**
     * newInstance also puts the list into the arguments Bundle, so an instance that the system
     * recreates with the no-argument constructor reads it from there.
     */
    public ReviewFragment(ArrayList<QuizQuestion> questions) {
        this.questions = questions;
    }

    /**
     * position is stored as question_index and used in onCreateView as an index into the list, so
     * it must be within its bounds.
     */
    public static ReviewFragment newInstance(int position, ArrayList<QuizQuestion> questions) {
        ReviewFragment f = new ReviewFragment(questions);
        Bundle args = new Bundle();
        args.putInt("question_index", position);
        args.putSerializable("questions", questions);
        f.setArguments(args);
        return f;
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_review, container, false);

        option1Text = view.findViewById(R.id.btnOpt1);
        option2Text = view.findViewById(R.id.btnOpt2);
        option3Text = view.findViewById(R.id.btnOpt3);
        option4Text = view.findViewById(R.id.btnOpt4);
        option5Text = view.findViewById(R.id.btnOpt5);
        questionText = view.findViewById(R.id.txtQuestion);
        imageQuestionText = view.findViewById(R.id.tvImgQues);
        extraNoteText = view.findViewById(R.id.tvExtraNote);
        solutionText = view.findViewById(R.id.tvSolution);
        questionImage = view.findViewById(R.id.imgQuestion);
        zoomButton = view.findViewById(R.id.imgZoom);
        mainScroll = view.findViewById(R.id.mainScroll);
        questionScroll = view.findViewById(R.id.queScroll);
        noteLayout = view.findViewById(R.id.noteLyt);
        optionALayout = view.findViewById(R.id.a_layout);
        optionBLayout = view.findViewById(R.id.b_layout);
        optionCLayout = view.findViewById(R.id.c_layout);
        optionDLayout = view.findViewById(R.id.d_layout);
        optionELayout = view.findViewById(R.id.e_layout);
        Bundle args = getArguments();
        // The Bundle copy is read only when the constructor did not set the list, as after the
        // system recreates the fragment.
        if (questions == null) questions = (ArrayList<QuizQuestion>) args.getSerializable("questions");
        final QuizQuestion currentQuestion = questions.get(args.getInt("question_index"));

        mainScroll.setOnTouchListener((v, event) -> releaseParentTouch(v, event));
        questionScroll.setOnTouchListener((v, event) -> lockParentTouch(v, event));

        // Zoom is reset whenever the view is built, so an image always starts at its normal size.
        questionImage.resetZoom();

        // Options are copied so the shuffle below does not reorder the question's own list.
        options = new ArrayList<>();
        options.addAll(currentQuestion.getOptions());

        if (currentQuestion.getQuestionType().equals(AppConstants.TRUE_FALSE)) {
            optionCLayout.setVisibility(View.GONE);
            optionDLayout.setVisibility(View.GONE);
            option1Text.setPadding(0, 100, 0, 100);
            option2Text.setPadding(0, 100, 0, 100);
            option1Text.setGravity(Gravity.CENTER);
            option2Text.setGravity(Gravity.CENTER);
        } else {
            // The order can change each time the view is built; highlighting still works because
            // it compares text.
            Collections.shuffle(options);
            optionCLayout.setVisibility(View.VISIBLE);
            optionDLayout.setVisibility(View.VISIBLE);
            option1Text.setGravity(Gravity.NO_GRAVITY);
            option2Text.setGravity(Gravity.NO_GRAVITY);
        }
        // Option E is changed only in e_mode; otherwise the layout keeps the visibility it already
        // has.
        if (PrefsHelper.getBoolean("e_mode", getActivity())) {
            if (options.size() == 4) {
                optionELayout.setVisibility(View.GONE);
            } else {
                optionELayout.setVisibility(View.VISIBLE);
            }
        }
        // Four options are read for every question type, so the list must hold at least four
        // entries or get throws IndexOutOfBoundsException.
        option1Text.setText(Html.fromHtml(options.get(0).trim()));
        option2Text.setText(Html.fromHtml(options.get(1).trim()));
        option3Text.setText(Html.fromHtml(options.get(2).trim()));
        option4Text.setText(Html.fromHtml(options.get(3).trim()));

        if (PrefsHelper.getBoolean("e_mode", getActivity())) {
            if (options.size() == 5) {
                // A fifth option is shown only when there are exactly five; with more, the extra
                // ones are not displayed.
                option5Text.setText(Html.fromHtml(options.get(4).trim()));
            }
        }

        // Backgrounds are reset to white first, so only the matches below receive the wrong or
        // right gradient.
        optionALayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        optionBLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        optionCLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        optionDLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        optionELayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));

        if (currentQuestion.getNote().isEmpty()) {
            noteLayout.setVisibility(View.GONE);
        } else {
            noteLayout.setVisibility(View.VISIBLE);
        }
        // The note always starts collapsed; the "up" tag matches the hidden state expected by
        // toggleExtraNote.
        solutionText.setVisibility(View.GONE);
        extraNoteText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
        extraNoteText.setTag("up");

        extraNoteText.setOnClickListener(v -> toggleExtraNote(currentQuestion, v));

        // A non-empty image URL switches to the image layout, with the question text shown in its
        // own view under the image.
        if (!currentQuestion.getImageUrl().isEmpty()) {
            questionText.setVisibility(View.GONE);
            questionImage.setImageUrl(currentQuestion.getImageUrl(), imageLoader);
            imageQuestionText.setText(currentQuestion.getQuestion());
            imageQuestionText.setVisibility(View.VISIBLE);
            zoomButton.setVisibility(View.VISIBLE);
            questionImage.setVisibility(View.VISIBLE);
            questionImage.setVisibility(View.VISIBLE);
            zoomButton.setOnClickListener(v -> {
                cycleZoom(v);
            });
        } else {
            questionText.setText(currentQuestion.getQuestion());
            zoomButton.setVisibility(View.GONE);
            questionImage.setVisibility(View.GONE);
            imageQuestionText.setVisibility(View.GONE);
            questionText.setVisibility(View.VISIBLE);
        }

        // An unanswered question gives an empty string, which matches only an option view whose
        // displayed text is empty.
        String selectedOption = currentQuestion.getSelectedAnswer() != null ? currentQuestion.getSelectedAnswer().trim() : "";

        // mark the chosen answer as wrong; the correct one is repainted afterwards
        if (option1Text.getText().toString().equalsIgnoreCase(selectedOption)) {
            optionALayout.setBackgroundResource(R.drawable.wrong_gradient);
        } else if (option2Text.getText().toString().equalsIgnoreCase(selectedOption)) {
            optionBLayout.setBackgroundResource(R.drawable.wrong_gradient);
        } else if (option3Text.getText().toString().equalsIgnoreCase(selectedOption)) {
            optionCLayout.setBackgroundResource(R.drawable.wrong_gradient);
        } else if (option4Text.getText().toString().equalsIgnoreCase(selectedOption)) {
            optionDLayout.setBackgroundResource(R.drawable.wrong_gradient);
        } else if (option5Text.getText().toString().equalsIgnoreCase(selectedOption)) {
            optionELayout.setBackgroundResource(R.drawable.wrong_gradient);
        }

        // Running after the wrong marking lets a correct choice be repainted with the right
        // gradient, so it never stays marked wrong.
        highlightCorrectOption(currentQuestion);

        // The question scroll returns to the top each time the view is built.
        questionScroll.scrollTo(0, 0);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The correct answer is compared without trimming, ignoring case, against each displayed
     * option in order; with no match, no option is marked right.
     */
    public void highlightCorrectOption(QuizQuestion question) {
        if (option1Text.getText().toString().equalsIgnoreCase(question.getCorrectAnswer())) {
            optionALayout.setBackgroundResource(R.drawable.right_gradient);
        } else if (option2Text.getText().toString().equalsIgnoreCase(question.getCorrectAnswer())) {
            optionBLayout.setBackgroundResource(R.drawable.right_gradient);
        } else if (option3Text.getText().toString().equalsIgnoreCase(question.getCorrectAnswer())) {
            optionCLayout.setBackgroundResource(R.drawable.right_gradient);
        } else if (option4Text.getText().toString().equalsIgnoreCase(question.getCorrectAnswer())) {
            optionDLayout.setBackgroundResource(R.drawable.right_gradient);
        } else if (option5Text.getText().toString().equalsIgnoreCase(question.getCorrectAnswer())) {
            optionELayout.setBackgroundResource(R.drawable.right_gradient);
        }
    }
}
