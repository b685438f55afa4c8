/*
 * A serializable holder for one sign-in row, split into a start half and an off half. Each half
 * has an image resource id, a time string, a state string and an int flag. SignInItemView.init
 * copies these into its views, and a flag of 0 hides the matching label and greys that half's
 * texts.
 */
package com.quarebex.bchat.UI;

import java.io.Serializable;

public class SignInItemBean implements Serializable{
	
	/**
	 * SignInItemView does not read this flag or outisclick; they are only stored and returned.
	 */
	private boolean starisclick;
	private boolean outisclick;
	
	/**
	 * A drawable resource id, passed straight to setImageResource.
	 */
	private int starimages;
	private String startimes;
	private String states;
	/**
	 * The value 0 makes SignInItemView hide its gostar label and grey the start time and state;
	 * gooffs does the same for the off half.
	 */
	private int gostars;
	
	private int offimages;
	private String offtimes;
	private String outstates;
	private int gooffs;
	
	public boolean isStarisclick() {
		return starisclick;
	}

	public void setStarisclick(boolean starisclick) {
		this.starisclick = starisclick;
	}

	public boolean isOutisclick() {
		return outisclick;
	}

	public void setOutisclick(boolean outisclick) {
		this.outisclick = outisclick;
	}

	public int getStarimages() {
		return starimages;
	}
	
	public void setStarimages(int starimages) {
		this.starimages = starimages;
	}
	
	public String getStartimes() {
		return startimes;
	}
	
	public void setStartimes(String startimes) {
		this.startimes = startimes;
	}
	
	public String getStates() {
		return states;
	}
	
	public void setStates(String states) {
		this.states = states;
	}

	public int getGostars() {
		return gostars;
	}

	public void setGostars(int gostars) {
		this.gostars = gostars;
	}

	public int getOffimages() {
		return offimages;
	}

	public void setOffimages(int offimages) {
		this.offimages = offimages;
	}

	public String getOfftimes() {
		return offtimes;
	}

	public void setOfftimes(String offtimes) {
		this.offtimes = offtimes;
	}

	public int getGooffs() {
		return gooffs;
	}

	public void setGooffs(int gooffs) {
		this.gooffs = gooffs;
	}

	public String getOutstates() {
		return outstates;
	}

	public void setOutstates(String outstates) {
		this.outstates = outstates;
	}
	
}
