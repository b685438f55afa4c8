/*
 * Holds one person's address-book record: ids, names, contact details, department and role, a sort
 * key, a delete marker and a selection flag. Seventeen fields are set through the full
 * constructor. isCheck is not among its parameters, so it starts false and changes only through
 * setIsCheck. Every other field is a boxed Long or a String and may be null.
 */
package com.quarebex.bchat.db.bean;

/**
 * A colleague in the company address book (one row per friendId). isCheck is the
 * selection mark of the pickers and is not stored.
 */
public class DBContactsEntity {

    /**
     * Key field; the one-argument constructor sets only this.
     */
    private Long friendId;
    /**
     * Separate from friendId; the class sets the two independently and never checks that they
     * match.
     */
    private Long userId;
    private String userName;
    private String userAlias;
    private String friendName;
    private String iconUrl;
    private String phone;
    private String email;
    private String sex;
    /**
     * A Long here while parentDepId is a String, so comparing the two needs a conversion.
     */
    private Long departmentId;
    private String designer;
    private String voipAccount;
    private String departmentName;
    /**
     * Text set by the caller; the class neither computes it from the names nor keeps it in sync
     * when they change.
     */
    private String sortLetters;
    private String parentDepId;
    private String roleId;
    /**
     * Stored as text, not as a boolean, and compared as such.
     */
    private String isDelete;
    /**
     * Primitive, so a new object starts unselected even through the no-argument constructor.
     */
    private boolean isCheck;

    public DBContactsEntity() {
    }

    public DBContactsEntity(Long friendId) {
        this.friendId = friendId;
    }

    /**
     * Assigns the seventeen fields in declaration order; isCheck keeps its default false.
     */
    public DBContactsEntity(Long friendId, Long userId, String userName, String userAlias, String friendName, String iconUrl, String phone, String email, String sex, Long departmentId, String designer, String voipAccount, String departmentName, String sortLetters, String parentDepId, String roleId, String isDelete) {
        this.friendId = friendId;
        this.userId = userId;
        this.userName = userName;
        this.userAlias = userAlias;
        this.friendName = friendName;
        this.iconUrl = iconUrl;
        this.phone = phone;
        this.email = email;
        this.sex = sex;
        this.departmentId = departmentId;
        this.designer = designer;
        this.voipAccount = voipAccount;
        this.departmentName = departmentName;
        this.sortLetters = sortLetters;
        this.parentDepId = parentDepId;
        this.roleId = roleId;
        this.isDelete = isDelete;
    }

    public Long getFriendId() {
        return friendId;
    }

    public void setFriendId(Long friendId) {
        this.friendId = friendId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAlias() {
        return userAlias;
    }

    public void setUserAlias(String userAlias) {
        this.userAlias = userAlias;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public Long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(Long departmentId) {
        this.departmentId = departmentId;
    }

    public String getDesigner() {
        return designer;
    }

    public void setDesigner(String designer) {
        this.designer = designer;
    }

    public String getVoipAccount() {
        return voipAccount;
    }

    public void setVoipAccount(String voipAccount) {
        this.voipAccount = voipAccount;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getParentDepId() {
        return parentDepId;
    }

    public void setParentDepId(String parentDepId) {
        this.parentDepId = parentDepId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(String isDelete) {
        this.isDelete = isDelete;
    }

    public boolean getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

}
