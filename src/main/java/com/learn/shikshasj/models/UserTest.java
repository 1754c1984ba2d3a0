/*
 * Serializable record of one student's attempt at a test: answers, remaining time, last attempted
 * question, status and timestamps, plus the paper's subjects and questions and a map from Integer
 * to Integer. Getters return the stored collections themselves, so edits made through them change
 * this object.
 */
package com.learn.shikshasj.models;

import com.learn.shikshasj.dto.Subject;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserTest implements Serializable {

    /**
     * Pinned to 1L so that an added field does not by itself stop earlier serialized forms from
     * being read; such a field comes back null.
     */
    private static final long serialVersionUID = 1L;
    private Long userTestID;
    private Long studentID;
    private Long testID;
    /**
     * The only field with a starting value: an empty HashMap, so getAnswers returns non-null for a
     * new UserTest until setAnswers replaces it.
     */
    private HashMap<Long, Answer> answers = new HashMap<>();
    /**
     * java.sql.Date, as is testSubmissionDateTime, unlike the java.util.Date in
     * Test.availableUpto. java.sql.Date is a subclass of java.util.Date, so it can go where a
     * java.util.Date is expected, but not the other way round.
     */
    private Date entryDate;
    private Long remainingTime;
    private Integer lastAttemptedQuestion;
    private Date testSubmissionDateTime;
    private ArrayList<Subject> subjects;
    private ArrayList<Question> questions;
    private String testStatus;
    /**
     * Null until set, unlike answers.
     */
    private Map<Integer, Integer> subjectQuestionIndexMap;

    public Long getUserTestID() {
        return userTestID;
    }

    public void setUserTestID(Long userTestID) {
        this.userTestID = userTestID;
    }

    public Long getStudentID() {
        return studentID;
    }

    public void setStudentID(Long studentID) {
        this.studentID = studentID;
    }

    public Date getEntryDate() {
        return entryDate;
    }

    public void setEntryDate(Date entryDate) {
        this.entryDate = entryDate;
    }

    public ArrayList<Subject> getSubjects() {
        return subjects;
    }

    public void setSubjects(ArrayList<Subject> subjects) {
        this.subjects = subjects;
    }

    public String getTestStatus() {
        return testStatus;
    }

    public void setTestStatus(String testStatus) {
        this.testStatus = testStatus;
    }

    public ArrayList<Question> getQuestions() {
        return questions;
    }

    public void setQuestions(ArrayList<Question> questions) {
        this.questions = questions;
    }

    public Long getTestID() {
        return testID;
    }

    public void setTestID(Long testID) {
        this.testID = testID;
    }

    public Integer getLastAttemptedQuestion() {
        return lastAttemptedQuestion;
    }

    public void setLastAttemptedQuestion(Integer lastAttemptedQuestion) {
        this.lastAttemptedQuestion = lastAttemptedQuestion;
    }

    public Long getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(Long remainingTime) {
        this.remainingTime = remainingTime;
    }

    public Date getTestSubmissionDateTime() {
        return testSubmissionDateTime;
    }

    public void setTestSubmissionDateTime(Date testSubmissionDateTime) {
        this.testSubmissionDateTime = testSubmissionDateTime;
    }

    public HashMap<Long, Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(HashMap<Long, Answer> answers) {
        this.answers = answers;
    }

    public Map<Integer, Integer> getSubjectQuestionIndexMap() {
        return subjectQuestionIndexMap;
    }

    public void setSubjectQuestionIndexMap(Map<Integer, Integer> subjectQuestionIndexMap) {
        this.subjectQuestionIndexMap = subjectQuestionIndexMap;
    }
}
