/*
 * Holds a list of file search results, each with a file_id and file_name.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

public class SearchSmFile implements Serializable {

    public List<Result> results;

    public class Result implements Serializable {

        public String file_id;
        public String file_name;
    }
}
