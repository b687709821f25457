/*
 * Holds one page of project groups: paging counters beside a list of Project entries.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

public class ProjectGroupResut implements Serializable{
    /**
     * A non-static inner class, so each Project keeps a hidden reference to its enclosing object.
     * Serializing a Project therefore needs the outer type to be Serializable too, which it is.
     */
    public class Project implements Serializable{
        public String icon;
        public String project_group_id;
        public String name;
        public int admin;

        public int start_time;
        public String city_name;
        public String address1;
        public String address2;

    }

    public int curPage;

    public int totalPage;

    public int totalRecorder;

    public List<Project> projects;



}
