/*
 * Builds a per-subject score table for one finished test and shows it in a vertical list. onCreate
 * reads the Test from the fragment arguments. onViewCreated sets up the list and then calls
 * generateScoreboard. That method walks every question in the user's attempt, finds the stored
 * answer by question ID and tallies marks using the marking scheme for the question's type. When
 * the test has more than one subject, an Overall row that sums the subject rows is added last, and
 * the rows go to ScoreboardAdapter.
 */
package com.learn.shikshasj.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.learn.shikshasj.R;
import com.learn.shikshasj.adapter.ScoreboardAdapter;
import com.learn.shikshasj.dto.Subject;
import com.learn.shikshasj.models.Answer;
import com.learn.shikshasj.models.MarkingScheme;
import com.learn.shikshasj.models.Question;
import com.learn.shikshasj.models.Score;
import com.learn.shikshasj.models.Test;
import com.learn.shikshasj.utils.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;

public class ScoreboardFragment extends Fragment {

    private final String TAG = ScoreboardFragment.class.getSimpleName();
    private Test test;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument under key "test" must be present, because onViewCreated and
        // generateScoreboard read test without any null check.
        test = (Test) getArguments().getSerializable("test");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pager_item_scoreboard, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setTitle(test.getTestName());

        /* initialize the recycler view */
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        generateScoreboard();
    }

    /**
     * Runs synchronously on the calling thread: the loading dialog is shown, the rows are
     * computed, the adapter is set and the dialog is dismissed within this one call.
     */
    private void generateScoreboard() {

        final Dialog dialog = AppConstants.getLoadingDialog(getActivity(), getString
                (R.string.dialog_msg_score_board));

        dialog.show();

        ArrayList<Score> scores = new ArrayList<>();

        ArrayList<Subject> subjects = test.getUserTest().getSubjects();
        ArrayList<Question> questions = test.getUserTest().getQuestions();

        HashMap<Long, Answer> answers = test.getUserTest().getAnswers();
        // Keyed by question type ID so the loop can fetch type 1 for MCQs and type 2 for every
        // other type; a later scheme with the same type ID replaces an earlier one.
        HashMap<Integer, MarkingScheme> markingSchemes = new HashMap<>();
        for (MarkingScheme markingScheme : test.getMarkingSchemes()) {
            markingSchemes.put(markingScheme.getQuestionTypeID(), markingScheme);
        }

        Long totalTimeTaken = 0L;

        for (Subject subject : subjects) {

            // Counters restart for each subject, so each Score row covers only the questions whose
            // subject ID equals this subject's.
            Integer maxMarks = 0, totalMarks = 0, positiveMarks = 0, negativeMarks = 0, correctlyAnswered = 0, incorrectlyAnswered = 0, notAttempted = 0;
            Long timeSpent = 0L;
            Integer totalDescriptive = 0, totalMCQ = 0;


            for (Question question : questions) {

                if (question.getSubjectID().equals(subject.getSubjectID())) {

                    // question type 1 is MCQ, any other type is descriptive
                    if (question.getQuestionTypeID().equals(AppConstants.CONST_OBJECTIVE)) {
                        totalMCQ++;
                    } else {
                        totalDescriptive++;
                    }

                    Answer answer = answers.get(question.getQuestionID());

                    // A question is not attempted when no answer is stored for it, or when the
                    // stored answer has both selected option -1 and null text; such questions add
                    // no marks either way.
                    if (answer == null || (answer.getSelectedOption() == -1 && answer.getAnswer() == null)) {
                        notAttempted++;
                    } else {
                        if (question.getQuestionTypeID().equals(AppConstants.CONST_OBJECTIVE)) {

                            // An MCQ compares the stored correct option with the selected one; a
                            // wrong option adds the type-1 incorrect value to negativeMarks, which
                            // is subtracted later.
                            if (question.getCorrectAnswer().equals(answer.getSelectedOption())) {
                                correctlyAnswered++;
                                positiveMarks += markingSchemes.get(AppConstants.CONST_OBJECTIVE).getForCorrectAnswer();
                            } else {
                                incorrectlyAnswered++;
                                negativeMarks += markingSchemes.get(AppConstants.CONST_OBJECTIVE).getForInCorrectAnswer();
                            }

                        } else {

                            // Descriptive answers are graded by equals between the question's
                            // expected answer and the given one, so anything not equal counts as
                            // incorrect.
                            if (question.getAnswer().equals(answer.getAnswer())) {
                                correctlyAnswered++;
                                positiveMarks += markingSchemes.get(AppConstants.CONST_DESCRIPTIVE).getForCorrectAnswer();
                            } else {
                                incorrectlyAnswered++;
                                negativeMarks += markingSchemes.get(AppConstants.CONST_DESCRIPTIVE).getForInCorrectAnswer();
                            }
                        }

                    }

                    // Time is added whenever an answer record exists and carries a time, even if
                    // the question counted as not attempted.
                    if(answer != null && answer.getTimeTaken() != null) {
                        timeSpent += answer.getTimeTaken();
                    }
                }

            }

            // Example: 3 MCQs at 4 marks each and 2 descriptive at 2 marks each give 3×4 + 2×2 =
            // 16. The type-2 scheme is only looked up when the subject has descriptive questions.
            maxMarks = (totalMCQ * markingSchemes.get(AppConstants.CONST_OBJECTIVE).getForCorrectAnswer()) + (totalDescriptive > 0 ? (totalDescriptive * markingSchemes.get(AppConstants.CONST_DESCRIPTIVE).getForCorrectAnswer()) : 0);
            // Example: 5 correct at 4 marks and 2 wrong at 1 mark give 20 − 2 = 18, because
            // negative marks are stored as amounts to subtract.
            totalMarks = positiveMarks - negativeMarks;

            totalTimeTaken += timeSpent;

            // The last flag is true only when the test has a single subject; with several subjects
            // every subject row gets false and only the Overall row added below gets true.
            scores.add(new Score(subject, maxMarks, totalMarks, positiveMarks, negativeMarks, correctlyAnswered, incorrectlyAnswered, notAttempted, timeSpent, subjects.size() <= 1));

        }

        // The Overall row is built only from the subject rows already in scores and is appended
        // after the loop, so it is never counted into itself.
        if (scores.size() > 1) {

            Integer maxMarks = 0, totalMarks = 0, positiveMarks = 0, negativeMarks = 0, correctlyAnswered = 0, incorrectlyAnswered = 0, notAttempted = 0;
            Long timeSpent = 0L;

            for (Score score : scores) {
                maxMarks += score.getMaxMarks();
                totalMarks += score.getTotalMarks();
                positiveMarks += score.getPositiveMarks();
                negativeMarks += score.getNegativeMarks();
                correctlyAnswered += score.getCorrectlyAnswered();
                incorrectlyAnswered += score.getIncorrectlyAnswered();
                notAttempted += score.getNotAttempted();
                timeSpent += score.getTimeSpent();
            }

            // Every figure here is a plain sum of the subject rows, for example subject max marks
            // of 16 and 10 give an Overall max of 26.
            scores.add(new Score(new Subject("Overall", AppConstants.CONSIDER_ALL_SUBJECT_ID), maxMarks, totalMarks, positiveMarks, negativeMarks, correctlyAnswered, incorrectlyAnswered, notAttempted, timeSpent, true));
        }

        // Along with the rows, the adapter gets the test duration, the submission time, the
        // show-answers setting and the remaining time, all read from the Test passed in.
        ScoreboardAdapter scoreboardAdapter = new ScoreboardAdapter(scores, test.getTestDuration(), test.getUserTest().getTestSubmissionDateTime(), test.getShowAnswers(), test.getUserTest().getRemainingTime());
        recyclerView.setAdapter(scoreboardAdapter);

        dialog.dismiss();

    }
}
