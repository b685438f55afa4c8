/*
 * Serializable link between one user and a task, holding the user's alias, icon, and handler and
 * auditor flags. The ids start at 0L and the strings start empty.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;

public class QxTaskUserEntity implements Serializable {

    // 用户当前的任务id
    public Long taskId = 0L;

    // 用户id
    public Long userId = 0L;

    // 用户名称
    public String userAlias = "";

    // 用户头像url
    public String userIcon = "";
    
    // 是否负责人
    public String isHander="";
    
    //是否是审核人
    public String isAuditor="";
}
