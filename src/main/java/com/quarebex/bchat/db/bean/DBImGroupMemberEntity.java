/*
 * Links one account to one group by the group's String id, with its own Long row id and a boolean
 * flag. Members of one group share imGroupId, and nothing here rejects the same account appearing
 * twice.
 */
package com.quarebex.bchat.db.bean;

/**
 * A member (voip account) of a cached IM group; isLoad marks the group owner.
 */
public class DBImGroupMemberEntity {

    private Long id;
    /**
     * Meant to match imGroupId of a group record; the class holds only the text and checks no
     * link.
     */
    private String imGroupId;
    private String voipAccount;
    /**
     * Primitive, so it is false after the no-argument or id-only constructor.
     */
    private boolean isLoad;

    public DBImGroupMemberEntity() {
    }

    public DBImGroupMemberEntity(Long id) {
        this.id = id;
    }

    /**
     * Sets all four fields in declaration order.
     */
    public DBImGroupMemberEntity(Long id, String imGroupId, String voipAccount, boolean isLoad) {
        this.id = id;
        this.imGroupId = imGroupId;
        this.voipAccount = voipAccount;
        this.isLoad = isLoad;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getImGroupId() {
        return imGroupId;
    }

    public void setImGroupId(String imGroupId) {
        this.imGroupId = imGroupId;
    }

    public String getVoipAccount() {
        return voipAccount;
    }

    public void setVoipAccount(String voipAccount) {
        this.voipAccount = voipAccount;
    }

    public boolean getIsLoad() {
        return isLoad;
    }

    public void setIsLoad(boolean isLoad) {
        this.isLoad = isLoad;
    }

}
