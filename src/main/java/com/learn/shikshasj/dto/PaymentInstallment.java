/*
 * Describes one fee installment as plain fields with getters and setters; nothing here parses or
 * checks dueDate, so its format rests on whoever fills it.
 */
package com.learn.shikshasj.dto;

/**
 * One fee installment; dueDate is "dd-MM-yyyy". The field name totlaFees is the JSON key.
 */
public class PaymentInstallment {
	private String dueDate;
	private Double amount;
	/**
	 * Boxed Boolean, so it can be null when the flag is absent; unboxing it directly in a
	 * condition would then throw NullPointerException.
	 */
	private Boolean isPaid;
	private String receiptNumber;
	private String installmentName;
	private String course;
	/**
	 * Total fees are kept as a String, unlike amount, which is a Double, so arithmetic with it
	 * needs parsing first.
	 */
	private String totlaFees;

	public String getDueDate() {
		return dueDate;
	}
	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}
	public Double getAmount() {
		return amount;
	}
	public void setAmount(Double amount) {
		this.amount = amount;
	}
	public Boolean getIsPaid() {
		return isPaid;
	}
	public void setIsPaid(Boolean isPaid) {
		this.isPaid = isPaid;
	}
	public String getReceiptNumber() {
		return receiptNumber;
	}
	public void setReceiptNumber(String receiptNumber) {
		this.receiptNumber = receiptNumber;
	}
	public String getInstallmentName() {
		return installmentName;
	}
	public void setInstallmentName(String installmentName) {
		this.installmentName = installmentName;
	}
	public String getCourse() {
		return course;
	}
	public void setCourse(String course) {
		this.course = course;
	}
	public String getTotlaFees() {
		return totlaFees;
	}
	public void setTotlaFees(String totlaFees) {
		this.totlaFees = totlaFees;
	}
}
