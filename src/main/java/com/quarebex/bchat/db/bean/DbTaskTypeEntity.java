/*
 * Holds one record with its own id, a taskid, role, status and level strings, an update time, a
 * disable value and four custom strings. Values go in through constructors or setters and come
 * back unchanged through getters.
 */
package com.quarebex.bchat.db.bean;

public class DbTaskTypeEntity {

    /**
     * id and taskid are two independent Long values, and setting one never changes the other. Both
     * are null until set.
     */
    private Long id;
    private String taskrole;
    private String taskstatus;
    private String tasklevel;
    private Long updatetime;
    private Long taskid;
    /**
     * disable is a String here, not the Boolean used in DBTaskTodayEntity, so its values compare
     * as text.
     */
    private String disable;
    private String custom1;
    private String custom2;
    private String custom3;
    private String custom4;

    public DbTaskTypeEntity() {
    }

    public DbTaskTypeEntity(Long id) {
        this.id = id;
    }

    /**
     * The 11 parameters follow the field order. custom1 to custom4 are all Strings in a row, so
     * swapping two of them still compiles.
     */
    public DbTaskTypeEntity(Long id, String taskrole, String taskstatus, String tasklevel, Long updatetime, Long taskid, String disable, String custom1, String custom2, String custom3, String custom4) {
        this.id = id;
        this.taskrole = taskrole;
        this.taskstatus = taskstatus;
        this.tasklevel = tasklevel;
        this.updatetime = updatetime;
        this.taskid = taskid;
        this.disable = disable;
        this.custom1 = custom1;
        this.custom2 = custom2;
        this.custom3 = custom3;
        this.custom4 = custom4;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTaskrole() {
        return taskrole;
    }

    public void setTaskrole(String taskrole) {
        this.taskrole = taskrole;
    }

    public String getTaskstatus() {
        return taskstatus;
    }

    public void setTaskstatus(String taskstatus) {
        this.taskstatus = taskstatus;
    }

    public String getTasklevel() {
        return tasklevel;
    }

    public void setTasklevel(String tasklevel) {
        this.tasklevel = tasklevel;
    }

    public Long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(Long updatetime) {
        this.updatetime = updatetime;
    }

    public Long getTaskid() {
        return taskid;
    }

    public void setTaskid(Long taskid) {
        this.taskid = taskid;
    }

    public String getDisable() {
        return disable;
    }

    public void setDisable(String disable) {
        this.disable = disable;
    }

    public String getCustom1() {
        return custom1;
    }

    public void setCustom1(String custom1) {
        this.custom1 = custom1;
    }

    public String getCustom2() {
        return custom2;
    }

    public void setCustom2(String custom2) {
        this.custom2 = custom2;
    }

    public String getCustom3() {
        return custom3;
    }

    public void setCustom3(String custom3) {
        this.custom3 = custom3;
    }

    public String getCustom4() {
        return custom4;
    }

    public void setCustom4(String custom4) {
        this.custom4 = custom4;
    }

}
