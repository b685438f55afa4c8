/*
 * Serializable sign-in ranking row for one user. It holds identity, icon, rank, praise state and
 * count, and sign-in and work times, all as private Strings behind getters and setters. equals and
 * hashCode use signinId alone, so two rows for the same sign-in count as one in a HashSet or in a
 * contains lookup.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;

public class Rank implements Serializable{
	
	private String userid;
	private String userName;
	/**
	 * 是否已赞
	 */
	private String isPraise;
	/**
	 * 签到表id
	 */
	private String signinId;
	/**
	 * 头像地址
	 */
	private String userIcon;
	
	/**
	 * 签到排名
	 */
	private String ranking;
	
	/**
	 * 点赞总人数
	 */
	private String praiseCount;
	 
	/**
	 * 签到时间
	 */
	private String signinTime;
	
	/**
	 * 上班时间
	 */
	private String workTime;

	public String getIsPraise() {
		return isPraise;
	}
	public void setIsPraise(String isPraise) {
		this.isPraise = isPraise;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getSigninId() {
		return signinId;
	}
	public void setSigninId(String signinId) {
		this.signinId = signinId;
	}
	public String getUserIcon() {
		return userIcon;
	}
	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}
	public String getWorkTime() {
		return workTime;
	}
	public void setWorkTime(String workTime) {
		this.workTime = workTime;
	}
	public String getSigninTime() {
		return signinTime;
	}
	public void setSigninTime(String signinTime) {
		this.signinTime = signinTime;
	}
	public String getRanking() {
		return ranking;
	}
	public void setRanking(String ranking) {
		this.ranking = ranking;
	}
	public String getPraiseCount() {
		return praiseCount;
	}
	public void setPraiseCount(String praiseCount) {
		this.praiseCount = praiseCount;
	}
	
	/**
	 * Compares only signinId. getSigninId() is called on the argument first, so an argument with a
	 * null signinId throws NullPointerException. A null signinId here against a non-null argument
	 * returns false. A non-Rank object or null returns false.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Rank) {
			Rank rank = (Rank) o;
			return rank.getSigninId().equals(getSigninId());
		}
		return false;
	}
	
	/**
	 * A null signinId hashes to 0. Otherwise this uses String hashing, so rows with equal
	 * signinIds get equal hashes, as equals requires.
	 */
	@Override
	public int hashCode() {
		return signinId == null ? 0 : signinId.hashCode();
	}
	
	

}
