/*
 * Holds a list of file summaries; each FileListBean's fields are public Strings, task_count
 * included, so a count must be parsed before any arithmetic.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

public class SmFileListBean implements Serializable {

    public List<FileListBean> fileLists;

    public static class FileListBean implements Serializable {
        public String end_date;
        public String user_name;
        public String start_date;
        public String user_id;
        public String task_count;
        public String file_name;
        public String file_id;
    }
}
