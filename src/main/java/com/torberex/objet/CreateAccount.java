/*
 * Holds an access token and a flag for whether the account is new, defaulting to an empty token
 * and false.
 */
package com.torberex.objet;

public class CreateAccount {
	private String MY_ACCESS_TOKEN = "";
	private boolean IS_NEW = false;
	public String getMY_ACCESS_TOKEN() {
		return MY_ACCESS_TOKEN;
	}
	public void setMY_ACCESS_TOKEN(String mY_ACCESS_TOKEN) {
		MY_ACCESS_TOKEN = mY_ACCESS_TOKEN;
	}
	public boolean isIS_NEW() {
		return IS_NEW;
	}
	public void setIS_NEW(boolean iS_NEW) {
		IS_NEW = iS_NEW;
	}
	
	
}
