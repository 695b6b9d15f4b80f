/*
 * Implements Serializable, so an instance can be put into a Bundle or an Intent as an extra; every
 * field is a String or an ArrayList of String, and both are serializable. There are no setters, so
 * each value stays as the constructor received it.
 */
package model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One answered question: its options, the correct and the chosen answer, a note and an image.
 */
public class QuizQuestion implements Serializable {
    private String question, questionType, correctAnswer, selectedAnswer, note, imageUrl;
    /**
     * The caller's ArrayList is stored as given and is not copied, so changes the caller makes
     * later show through getOptions.
     */
    private ArrayList<String> options;

    public QuizQuestion(String question, String questionType, ArrayList<String> options, String correctAnswer,
                        String selectedAnswer, String note, String imageUrl) {
        this.question = question;
        this.questionType = questionType;
        this.options = options;
        this.correctAnswer = correctAnswer;
        this.selectedAnswer = selectedAnswer;
        this.note = note;
        this.imageUrl = imageUrl;
    }

    public String getQuestion() {
        return question;
    }

    public String getQuestionType() {
        return questionType;
    }

    public ArrayList<String> getOptions() {
        return options;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public String getSelectedAnswer() {
        return selectedAnswer;
    }

    public String getNote() {
        return note;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
