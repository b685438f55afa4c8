/*
 * Holds one group record keyed by a String group id, with name, icon address, owner, group type
 * and three generic text slots, arg0 to arg2. All fields are Strings set through the constructors
 * or setters, and any may be null. The class gives the generic slots no meaning of its own beyond
 * what callers store.
 */
package com.quarebex.bchat.db.bean;

/**
 * A cached IM group. arg0 holds the group domain (for task groups {"taskId":..}).
 */
public class DBImGroupInfoEntity {

    /**
     * Key; a String, unlike the Long keys of the other records, and the one-argument constructor
     * sets only this.
     */
    private String imGroupId;
    private String groupName;
    private String groupIconUrl;
    /**
     * Plain text; nothing here links it to a member record.
     */
    private String owner;
    /**
     * Text, so type values are compared as strings.
     */
    private String groupType;
    private String arg0;
    private String arg1;
    private String arg2;

    public DBImGroupInfoEntity() {
    }

    public DBImGroupInfoEntity(String imGroupId) {
        this.imGroupId = imGroupId;
    }

    /**
     * Sets all eight fields in declaration order, including the three generic slots.
     */
    public DBImGroupInfoEntity(String imGroupId, String groupName, String groupIconUrl, String owner, String groupType, String arg0, String arg1, String arg2) {
        this.imGroupId = imGroupId;
        this.groupName = groupName;
        this.groupIconUrl = groupIconUrl;
        this.owner = owner;
        this.groupType = groupType;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    public String getImGroupId() {
        return imGroupId;
    }

    public void setImGroupId(String imGroupId) {
        this.imGroupId = imGroupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupIconUrl() {
        return groupIconUrl;
    }

    public void setGroupIconUrl(String groupIconUrl) {
        this.groupIconUrl = groupIconUrl;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getArg0() {
        return arg0;
    }

    public void setArg0(String arg0) {
        this.arg0 = arg0;
    }

    public String getArg1() {
        return arg1;
    }

    public void setArg1(String arg1) {
        this.arg1 = arg1;
    }

    public String getArg2() {
        return arg2;
    }

    public void setArg2(String arg2) {
        this.arg2 = arg2;
    }

}
