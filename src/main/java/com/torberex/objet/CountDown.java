/*
 * Holds a duration split into days, hours, minutes and seconds, and formats only its largest
 * non-zero unit for display.
 */
package com.torberex.objet;

import android.content.Context;

import com.torberex.app.R;

public class CountDown {
	private int DAYS = 0;
	private int HOURS = 0;
	private int MIN = 0;
	private int SEC = 0;

	/**
	 * Only the first positive unit, from days down to seconds, is shown: DAYS 0, HOURS 5, MIN 30
	 * fills il_y_a with "5 " plus the heures string. When all four are zero or negative, the
	 * result is the empty string.
	 */
	public String getTextAffichage(Context mContext){
		String ret = "";
		if(DAYS > 0){
			ret = mContext.getString(R.string.il_y_a,String.valueOf(DAYS) +" "+ mContext.getString(R.string.jours));
		}else if(HOURS > 0){
			ret = mContext.getString(R.string.il_y_a,String.valueOf(HOURS) +" "+ mContext.getString(R.string.heures));
		}else if(MIN > 0){
			ret = mContext.getString(R.string.il_y_a,String.valueOf(MIN) +" "+ mContext.getString(R.string.minutes));
		}else if(SEC > 0){
			ret = mContext.getString(R.string.il_y_a,String.valueOf(SEC) +" "+ mContext.getString(R.string.secondes));
		}
		return ret;
	}

	public int getDAYS() {
		return DAYS;
	}
	public void setDAYS(int dAYS) {
		DAYS = dAYS;
	}
	public int getHOURS() {
		return HOURS;
	}
	public void setHOURS(int hOURS) {
		HOURS = hOURS;
	}
	public int getMIN() {
		return MIN;
	}
	public void setMIN(int mIN) {
		MIN = mIN;
	}
	public int getSEC() {
		return SEC;
	}
	public void setSEC(int sEC) {
		SEC = sEC;
	}
}
