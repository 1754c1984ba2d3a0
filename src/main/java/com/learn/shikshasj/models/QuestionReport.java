/*
 * Serializable report raised by a student against one question, holding the issue type, a message,
 * the entry date as a string, and whether the report has been addressed.
 */
package com.learn.shikshasj.models;

import java.io.Serializable;

public class QuestionReport implements Serializable {

    /**
     * Pinned to 1L so that Java serialization does not derive the version from the class shape;
     * streams written before a field is added still read back, with the new field null.
     */
    private static final long serialVersionUID = 1L;
    private Long reportID;
    private String issueType;
    private String message;
    private Long reportedByStudent;
    private String entryDate;
    private Long questionID;
    /**
     * Boxed, so it has three states: null when never set, then true or false.
     */
    private Boolean addressed;

    public Boolean getAddressed() {
        return addressed;
    }

    public void setAddressed(Boolean addressed) {
        this.addressed = addressed;
    }

    public Long getReportID() {
        return reportID;
    }

    public void setReportID(Long reportID) {
        this.reportID = reportID;
    }

    public String getIssueType() {
        return issueType;
    }

    public void setIssueType(String issueType) {
        this.issueType = issueType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Long getReportedByStudent() {
        return reportedByStudent;
    }

    public void setReportedByStudent(Long reportedByStudent) {
        this.reportedByStudent = reportedByStudent;
    }

    public Long getQuestionID() {
        return questionID;
    }

    public void setQuestionID(Long questionID) {
        this.questionID = questionID;
    }

    public String getEntryDate() {
        return entryDate;
    }

    public void setEntryDate(String entryDate) {
        this.entryDate = entryDate;
    }

}
