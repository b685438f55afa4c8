/*
 * Holds one vote: ids, title, owner, option limit, validity flag, a JSON vote body, and start,
 * deadline and creation times as longs.
 */
package com.quarebex.bchat.SeiviceReturn;

public class VoteResultEntity {
	 
	public String voteId;
	public String ownerId;
	public String title;
	public String ownerName;
	public long startTime;
	public long deadTime;
	public long createTime;
	public String isValid;
	public String jsonVote;
	public String maxOption;

}
