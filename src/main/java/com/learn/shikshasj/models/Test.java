/*
 * Serializable description of one test: its schedule, course and subject, duration, instructions,
 * answer-visibility flags and marking schemes, plus the nested UserTest for one attempt. Java
 * serialization of a Test also writes the objects held in its fields, including that UserTest and
 * both lists. Getters return the stored lists and objects themselves, so a caller that edits a
 * returned list is editing this Test.
 */
package com.learn.shikshasj.models;

import com.learn.shikshasj.dto.Subject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Test implements Serializable {

    private Long testID;
    private String syllabus;
    private Integer courseID;
    private Integer subjectID;
    private String testType;
    private String paperInstructions;
    private String testName;
    /**
     * availableFrom is kept as text, while availableUpto below is a java.util.Date, so the two
     * bounds need different handling when compared.
     */
    private String availableFrom;
    private Date availableUpto;
    private Boolean canStartTest;
    /**
     * Held as a String; the markingSchemes list below holds the full MarkingScheme objects.
     */
    private String markingSchemeID;
    private Integer testDuration;
    private String showAnswerAfter;
    /**
     * canSeeAnswers starts as null, while showAnswers below starts as false, so an unset value
     * reads differently for each: null against false.
     */
    private Boolean canSeeAnswers;
    private UserTest userTest;
    /**
     * Subject objects from the dto package; UserTest keeps its own separate subjects list.
     */
    private ArrayList<Subject> subjects;
    private ArrayList<MarkingScheme> markingSchemes;

    /**
     * Display names kept beside the matching ID fields courseID, subjectID, testType,
     * markingSchemeID and testPatternID.
     */
    private String courseName;
    private String subjectName;
    private String testTypeName;
    private String markingSchemeName;
    private Integer testPatternID;
    private String testPatternName;
    /**
     * The only field given a starting value, so getShowAnswers returns false rather than null for
     * a Test created with new.
     */
    private Boolean showAnswers = false;

    public Boolean getCanSeeAnswers() {
        return canSeeAnswers;
    }

    public void setCanSeeAnswers(Boolean canSeeAnswers) {
        this.canSeeAnswers = canSeeAnswers;
    }

    public String getShowAnswerAfter() {
        return showAnswerAfter;
    }

    public void setShowAnswerAfter(String showAnswerAfter) {
        this.showAnswerAfter = showAnswerAfter;
    }

    public Boolean getCanStartTest() {
        return canStartTest;
    }

    public void setCanStartTest(Boolean canStartTest) {
        this.canStartTest = canStartTest;
    }

    public Date getAvailableUpto() {
        return availableUpto;
    }

    public void setAvailableUpto(Date availableUpto) {
        this.availableUpto = availableUpto;
    }

    public Boolean getShowAnswers() {
        return showAnswers;
    }

    public void setShowAnswers(Boolean showAnswers) {
        this.showAnswers = showAnswers;
    }

    public Integer getSubjectID() {
        return subjectID;
    }

    public void setSubjectID(Integer subjectID) {
        this.subjectID = subjectID;
    }

    public Integer getCourseID() {
        return courseID;
    }

    public void setCourseID(Integer courseID) {
        this.courseID = courseID;
    }

    /**
     * Returns the nested attempt object itself; null means no UserTest has been attached.
     */
    public UserTest getUserTest() {
        return userTest;
    }

    public void setUserTest(UserTest userTest) {
        this.userTest = userTest;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getTestType() {
        return testType;
    }

    public void setTestType(String testType) {
        this.testType = testType;
    }

    public ArrayList<Subject> getSubjects() {
        return subjects;
    }

    public void setSubjects(ArrayList<Subject> subjects) {
        this.subjects = subjects;
    }

    public String getSyllabus() {
        return syllabus;
    }

    public void setSyllabus(String syllabus) {
        this.syllabus = syllabus;
    }

    public String getAvailableFrom() {
        return availableFrom;
    }

    public void setAvailableFrom(String availableFrom) {
        this.availableFrom = availableFrom;
    }

    public Long getTestID() {
        return testID;
    }

    public void setTestID(Long testID) {
        this.testID = testID;
    }

    public Integer getTestDuration() {
        return testDuration;
    }

    public void setTestDuration(Integer testDuration) {
        this.testDuration = testDuration;
    }

    public String getPaperInstructions() {
        return paperInstructions;
    }

    public void setPaperInstructions(String paperInstructions) {
        this.paperInstructions = paperInstructions;
    }

    public String getMarkingSchemeID() {
        return markingSchemeID;
    }

    public void setMarkingSchemeID(String markingSchemeID) {
        this.markingSchemeID = markingSchemeID;
    }

    /**
     * Returns the live list, which is null if it was never set, so check it before iterating.
     */
    public ArrayList<MarkingScheme> getMarkingSchemes() {
        return markingSchemes;
    }

    public void setMarkingSchemes(ArrayList<MarkingScheme> markingSchemes) {
        this.markingSchemes = markingSchemes;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getTestTypeName() {
        return testTypeName;
    }

    public void setTestTypeName(String testTypeName) {
        this.testTypeName = testTypeName;
    }

    public String getMarkingSchemeName() {
        return markingSchemeName;
    }

    public void setMarkingSchemeName(String markingSchemeName) {
        this.markingSchemeName = markingSchemeName;
    }

    public String getTestPatternName() {
        return testPatternName;
    }

    public void setTestPatternName(String testPatternName) {
        this.testPatternName = testPatternName;
    }

    public Integer getTestPatternID() {
        return testPatternID;
    }

    public void setTestPatternID(Integer testPatternID) {
        this.testPatternID = testPatternID;
    }
}
