/*
 * Wraps a list of IMGroup entries that starts empty, so callers can add to it without a null
 * check.
 */
package com.quarebex.bchat.Message.model;

import java.util.ArrayList;

/**
 * 用于保存绑定了VOIP账号的群组信息
 */
public class IMGroupList {

    private static final long serialVersionUID = -4170604618701147049L;

    public ArrayList<IMGroup> iMGroups = new ArrayList<IMGroup>();

}
