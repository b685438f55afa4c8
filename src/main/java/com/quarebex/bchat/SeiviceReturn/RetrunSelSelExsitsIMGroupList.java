/*
 * JSON-RPC response envelope for a group list lookup. It holds id and jsonrpc at the top level and
 * a result that wraps selExsitsIMGroupList, a list of QxUserGroupEntity that compare by groupId.
 * All fields are public and filled directly from the JSON.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.util.List;

public class RetrunSelSelExsitsIMGroupList {

    /**
     * id : 1
     * jsonrpc : 2.0
     * result : {"selExsitsIMGroupList":[{"groupId":"000000000000000000000000","groupName":"空群","groupIconUrl":"空群Url","type":"空群Type","imGroupId":"空群imGroupId"},{"groupId":"11111111111111111","groupName":"群甲","groupIconUrl":"v1群Url","type":"v1群Type","imGroupId":"v1群imGroupId"},{"groupId":"22222222222222222","groupName":"群乙","groupIconUrl":"","type":"群Type","imGroupId":"群imGroupId"},{"groupId":"33333333333333333","groupName":"群丙","groupIconUrl":"","type":"群Type","imGroupId":"群imGroupId"}]}
     */

    public int id;
    public int jsonrpc;
    public Result result;

    /**
     * Declared static so it can be created without an enclosing response instance. A group's
     * memberList stays null when the payload omits it, as in the sample.
     */
    public static class Result {
        /**
         * groupId : 000000000000000000000000
         * groupName : 空群
         * groupIconUrl : 空群Url
         * type : 空群Type
         * imGroupId : 空群imGroupId
         */
		public List<QxUserGroupEntity> selExsitsIMGroupList;
    }
}
