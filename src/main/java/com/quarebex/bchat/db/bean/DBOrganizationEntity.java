/*
 * Holds one department: a Long id, a name and a parent reference. Departments link to their parent
 * only through parentDepId, which the class holds as text and never resolves or checks.
 */
package com.quarebex.bchat.db.bean;

/**
 * A department of the company; sub-departments carry the parent's id in parentDepId.
 */
public class DBOrganizationEntity {

    private Long departmentId;
    private String departmentName;
    /**
     * A String while departmentId is a Long, so matching a child to its parent means converting
     * one side, for example comparing String.valueOf(departmentId) with parentDepId.
     */
    private String parentDepId;

    public DBOrganizationEntity() {
    }

    public DBOrganizationEntity(Long departmentId) {
        this.departmentId = departmentId;
    }

    /**
     * Sets all three fields; none of them are checked.
     */
    public DBOrganizationEntity(Long departmentId, String departmentName, String parentDepId) {
        this.departmentId = departmentId;
        this.departmentName = departmentName;
        this.parentDepId = parentDepId;
    }

    public Long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(Long departmentId) {
        this.departmentId = departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getParentDepId() {
        return parentDepId;
    }

    public void setParentDepId(String parentDepId) {
        this.parentDepId = parentDepId;
    }

}
