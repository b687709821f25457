/*
 * Groups to-do counts: unfinished and delayed totals plus a per-kind breakdown for notices,
 * meetings and progress tasks.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;

public class JobTaskBean implements Serializable {
    public String unfinishCount; //未办结
    public String delayCount; //延期
    public EachCount eachCount; //显示每一项的对象

    /**
     * Every count is a String, so callers must parse it before any arithmetic or comparison.
     */
    public static class EachCount implements Serializable {
        public String noticeCount; //协调通知
        public String meetingCount; //会议
        public String smTaskCount; //进度分析
    }
}
