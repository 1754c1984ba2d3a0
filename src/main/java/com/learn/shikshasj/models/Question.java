/*
 * Serializable question holding its text, four answer options, a solution and source details, each
 * text part with an image field beside it. compareTo orders questions by subject ID, so a sorted
 * list groups them subject by subject in ascending order.
 */
package com.learn.shikshasj.models;

import java.io.Serializable;

public class Question implements Comparable<Question>, Serializable{

    private Long questionID;
    private String question;
    /**
     * Each text part has a matching image field; the two are set independently, so either one,
     * both or neither may be present.
     */
    private String questionImage;
    private String answerOption1;
    private String answerOption1Image;
    private String answerOption2;
    private String answerOption2Image;
    private String answerOption3;
    private String answerOption3Image;
    private String answerOption4;
    private String answerOption4Image;
    /**
     * Integer value kept apart from the Double answer field below; Answer holds the same pair as
     * selectedOption and answer.
     */
    private Integer correctAnswer;
    private Integer subjectID;
    private String solution;
    private String solutionImage;
    private String bookName;
    private String subTopic;
    /**
     * Stored as text, so any ordering by this field is textual, for example "10" sorts before "2".
     */
    private String questionNo;
    /**
     * MarkingScheme has a field with the same name and type.
     */
    private Integer questionTypeID;
    private Double answer;

    public Long getQuestionID() {
        return questionID;
    }

    public void setQuestionID(Long questionID) {
        this.questionID = questionID;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestionImage() {
        return questionImage;
    }

    public void setQuestionImage(String questionImage) {
        this.questionImage = questionImage;
    }

    public String getAnswerOption1() {
        return answerOption1;
    }

    public void setAnswerOption1(String answerOption1) {
        this.answerOption1 = answerOption1;
    }

    public String getAnswerOption1Image() {
        return answerOption1Image;
    }

    public void setAnswerOption1Image(String answerOption1Image) {
        this.answerOption1Image = answerOption1Image;
    }

    public String getAnswerOption2() {
        return answerOption2;
    }

    public void setAnswerOption2(String answerOption2) {
        this.answerOption2 = answerOption2;
    }

    public String getAnswerOption2Image() {
        return answerOption2Image;
    }

    public void setAnswerOption2Image(String answerOption2Image) {
        this.answerOption2Image = answerOption2Image;
    }

    public String getAnswerOption3() {
        return answerOption3;
    }

    public void setAnswerOption3(String answerOption3) {
        this.answerOption3 = answerOption3;
    }

    public String getAnswerOption3Image() {
        return answerOption3Image;
    }

    public void setAnswerOption3Image(String answerOption3Image) {
        this.answerOption3Image = answerOption3Image;
    }

    public String getAnswerOption4() {
        return answerOption4;
    }

    public void setAnswerOption4(String answerOption4) {
        this.answerOption4 = answerOption4;
    }

    public String getAnswerOption4Image() {
        return answerOption4Image;
    }

    public void setAnswerOption4Image(String answerOption4Image) {
        this.answerOption4Image = answerOption4Image;
    }

    public Integer getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(Integer correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public Integer getSubjectID() {
        return subjectID;
    }

    public void setSubjectID(Integer subjectID) {
        this.subjectID = subjectID;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public String getSolutionImage() {
        return solutionImage;
    }

    public void setSolutionImage(String solutionImage) {
        this.solutionImage = solutionImage;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getSubTopic() {
        return subTopic;
    }

    public void setSubTopic(String subTopic) {
        this.subTopic = subTopic;
    }

    public String getQuestionNo() {
        return questionNo;
    }

    public void setQuestionNo(String questionNo) {
        this.questionNo = questionNo;
    }

    public Integer getQuestionTypeID() {
        return questionTypeID;
    }

    public void setQuestionTypeID(Integer questionTypeID) {
        this.questionTypeID = questionTypeID;
    }

    public Double getAnswer() {
        return answer;
    }

    public void setAnswer(Double answer) {
        this.answer = answer;
    }

    @Override
    public int compareTo(Question q) {
        int compareSubjectID = q.getSubjectID();
        return this.subjectID - compareSubjectID; // Ascending order
    }

}
