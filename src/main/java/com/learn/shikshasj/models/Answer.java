/*
 * Serializable record of one answer in a test, linking test, student and question IDs to the
 * chosen option, a numeric answer, the time taken and a status string. All fields are boxed, so a
 * field that is never set stays null rather than zero.
 */
package com.learn.shikshasj.models;

import java.io.Serializable;

public class Answer implements Serializable {

    private Long answerID;
    private Long testID;
    private Long studentID;
    private Long questionID;
    /**
     * Kept apart from answer: an Integer option here and a Double value below, matching the
     * correctAnswer and answer pair on Question.
     */
    private Integer selectedOption;
    private Long timeTaken;
    private String answerStatus;
    private Double answer;

    public Long getAnswerID() {
        return answerID;
    }

    public void setAnswerID(Long answerID) {
        this.answerID = answerID;
    }

    public Long getTestID() {
        return testID;
    }

    public void setTestID(Long testID) {
        this.testID = testID;
    }

    public Long getStudentID() {
        return studentID;
    }

    public void setStudentID(Long studentID) {
        this.studentID = studentID;
    }

    public Long getQuestionID() {
        return questionID;
    }

    public void setQuestionID(Long questionID) {
        this.questionID = questionID;
    }

    public Integer getSelectedOption() {
        return selectedOption;
    }

    public void setSelectedOption(Integer selectedOption) {
        this.selectedOption = selectedOption;
    }

    public Long getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(Long timeTaken) {
        this.timeTaken = timeTaken;
    }

    public String getAnswerStatus() {
        return answerStatus;
    }

    public void setAnswerStatus(String answerStatus) {
        this.answerStatus = answerStatus;
    }

    public Double getAnswer() {
        return answer;
    }

    public void setAnswer(Double answer) {
        this.answer = answer;
    }
}
