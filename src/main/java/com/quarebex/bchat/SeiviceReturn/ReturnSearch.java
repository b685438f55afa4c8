/*
 * JSON-RPC response envelope for a summary query. result groups counts for schedules (Schedule),
 * tasks (TaskCenter), news (WorkWorld), a reply request's date and type (WorkConfirm), and today's
 * per-module counts (todayCountResult). Each group is a separate nested class that is filled from
 * its own JSON object and stays null when that object is missing.
 */
package com.quarebex.bchat.SeiviceReturn;

public class ReturnSearch {

    /**
     * id : 1
     * jsonrpc : 2.0
     * result : {"schedule":{"totalNum":"2","unReadCount":"2"},"taskCenter":{"deadNum":"6","doingNum":"4","unReadCount":"1"},"workWorld":{"iconUrl":"https://微世界图标.png","newsNumber":5},"workConfirm":{"dateSec":"0","type":"要求回复类型"}}
     */

    public int id;
    public int jsonrpc;
    public Result result;

    public static class Result {

        /**
         * totalNum : 2
         * unReadCount : 2
         */

        public Schedule schedule;

        /**
         * deadNum : 6
         * doingNum : 4
         * unReadCount : 1
         */
        public TaskCenter taskCenter;

        /**
         * iconUrl : https://微世界图标.png
         * newsNumber : 5
         */
        public WorkWorld workWorld;

        /**
         * dateSec : 0
         * type : 要求回复类型
         */
        public WorkConfirm workConfirm;

        //今日数量
        public ToadyCount todayCountResult;

        /**
         * The counts are Strings, for example "2", and need parsing before any arithmetic.
         */
        public static class Schedule {
            public String totalNum;
            public String unReadCount;
        }

        /**
         * deadNum, doingNum and unReadCount are separate string counts, as in the sample "6", "4"
         * and "1".
         */
        public static class TaskCenter {
            public String deadNum;
            public String doingNum;
            public String unReadCount;
        }

        /**
         * newsNumber is an int, unlike the string counts in the other groups.
         */
        public static class WorkWorld {
            public String iconUrl;
            public int newsNumber;
        }

        /**
         * dateSec is kept as a String, for example "0", not as a number.
         */
        public static class WorkConfirm {
            public String dateSec;
            public String type;
        }

        /**
         * ToadyCount is a non-static inner class, so it can only be created through an enclosing
         * Result instance, unlike the four static siblings.
         */
        public class ToadyCount {

            /**
             * 要求回复查询结果
             */
            public String reqRespNum;

            /**
             * 计划查询结果
             */
            public String scheduleNum;

            /**
             * 任务查询结果
             */
            public String taskNum;
        }
    }
}
