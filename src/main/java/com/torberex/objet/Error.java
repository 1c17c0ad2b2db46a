/*
 * Carries an error flag, message and numeric code, defaulting to no error, an empty message and
 * code 0; each field has a plain getter and setter.
 */
package com.torberex.objet;

public class Error {
	private boolean ERROR = false;
	private String ERROR_MESSAGE = "";
	private int ERROR_CODE = 0;
	public boolean isERROR() {
		return ERROR;
	}
	public void setERROR(boolean eRROR) {
		ERROR = eRROR;
	}
	public String getERROR_MESSAGE() {
		return ERROR_MESSAGE;
	}
	public void setERROR_MESSAGE(String eRROR_MESSAGE) {
		ERROR_MESSAGE = eRROR_MESSAGE;
	}
	public int getERROR_CODE() {
		return ERROR_CODE;
	}
	public void setERROR_CODE(int eRROR_CODE) {
		ERROR_CODE = eRROR_CODE;
	}
}
