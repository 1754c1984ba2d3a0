/*
 * Serializable marking setting that pairs a question type ID with the marks for a correct answer
 * and for an incorrect answer.
 */
package com.learn.shikshasj.models;

import java.io.Serializable;

public class MarkingScheme implements Serializable {

    private Integer questionTypeID;
    /**
     * These marks are boxed, so an unset value is null, and unboxing it in arithmetic would throw.
     */
    private Integer forCorrectAnswer;
    private Integer forInCorrectAnswer;

    /**
     * Leaves all three fields null.
     */
    public MarkingScheme() {
    }

    /**
     * Leaves questionTypeID null until setQuestionTypeID is called.
     */
    public MarkingScheme(Integer forCorrectAnswer, Integer forInCorrectAnswer) {
        this.forCorrectAnswer = forCorrectAnswer;
        this.forInCorrectAnswer = forInCorrectAnswer;
    }

    public Integer getForCorrectAnswer() {
        return forCorrectAnswer;
    }

    public void setForCorrectAnswer(Integer forCorrectAnswer) {
        this.forCorrectAnswer = forCorrectAnswer;
    }

    public Integer getForInCorrectAnswer() {
        return forInCorrectAnswer;
    }

    public void setForInCorrectAnswer(Integer forInCorrectAnswer) {
        this.forInCorrectAnswer = forInCorrectAnswer;
    }

    public Integer getQuestionTypeID() {
        return questionTypeID;
    }

    public void setQuestionTypeID(Integer questionTypeID) {
        this.questionTypeID = questionTypeID;
    }
}
