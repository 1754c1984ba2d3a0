/*
 * Exposes a status, a message and a list of fee installments through getters only, with no
 * setters, so the list is null unless filled.
 */
package com.learn.shikshasj.responseobject;

import com.learn.shikshasj.dto.PaymentInstallment;

import java.util.ArrayList;

/**
 * Reply listing fee installments.
 */
public class InstallmentsResponse {
	private String status;
	private String message;
	private ArrayList<PaymentInstallment> installments;

	public String getStatus() {
		return status;
	}
	public String getMessage() {
		return message;
	}
	public ArrayList<PaymentInstallment> getInstallments() {
		return installments;
	}
}
