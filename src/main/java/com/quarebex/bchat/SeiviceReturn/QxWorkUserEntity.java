/*
 * Serializable link between one user and a work item, holding the user's alias and icon. The ids
 * start at 0L, and voipAccount starts null.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;

public class QxWorkUserEntity implements Serializable {

    // 用户当前的任务id
    public Long workId = 0L;

    // 用户id
    public Long userId = 0L;

    // 用户名称
    public String userAlias = "";

    // 用户头像url
    public String userIcon = "";
    
    public String voipAccount;
}
