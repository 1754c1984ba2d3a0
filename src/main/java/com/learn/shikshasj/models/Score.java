/*
 * Holds one scoreboard row whose values are set once in the constructor and only read back through
 * getters, as there are no setters.
 */
package com.learn.shikshasj.models;

import com.learn.shikshasj.dto.Subject;

/**
 * Marks and answer counts of one subject (or of the whole test) in a finished attempt, shown as
 * a scoreboard row.
 */
public class Score {

    private Subject subject;
    /**
     * The four mark values are independent; nothing checks that totalMarks equals positiveMarks
     * minus negativeMarks, e.g. 40 and 8 stored with a total of 30 are kept as given.
     */
    private Integer maxMarks;
    private Integer totalMarks;
    private Integer positiveMarks;
    private Integer negativeMarks;
    /**
     * The three answer counts are stored as given and are not checked to add up to any question
     * count.
     */
    private Integer correctlyAnswered;
    private Integer incorrectlyAnswered;
    private Integer notAttempted;
    private Long timeSpent;
    /**
     * Primitive, so getShowTime never returns null, while each boxed getter here returns null if
     * null was passed to the constructor.
     */
    private boolean showTime;

    public Score(Subject subject, Integer maxMarks, Integer totalMarks, Integer positiveMarks, Integer negativeMarks,
                 Integer correctlyAnswered, Integer incorrectlyAnswered, Integer notAttempted, Long timeSpent,
                 boolean showTime) {
        this.subject = subject;
        this.maxMarks = maxMarks;
        this.totalMarks = totalMarks;
        this.positiveMarks = positiveMarks;
        this.negativeMarks = negativeMarks;
        this.correctlyAnswered = correctlyAnswered;
        this.incorrectlyAnswered = incorrectlyAnswered;
        this.notAttempted = notAttempted;
        this.timeSpent = timeSpent;
        this.showTime = showTime;
    }

    public Subject getSubject() {
        return subject;
    }

    public Integer getMaxMarks() {
        return maxMarks;
    }

    public Integer getTotalMarks() {
        return totalMarks;
    }

    public Integer getPositiveMarks() {
        return positiveMarks;
    }

    public Integer getNegativeMarks() {
        return negativeMarks;
    }

    public Integer getCorrectlyAnswered() {
        return correctlyAnswered;
    }

    public Integer getIncorrectlyAnswered() {
        return incorrectlyAnswered;
    }

    public Integer getNotAttempted() {
        return notAttempted;
    }

    public Long getTimeSpent() {
        return timeSpent;
    }

    public boolean getShowTime() {
        return showTime;
    }
}
