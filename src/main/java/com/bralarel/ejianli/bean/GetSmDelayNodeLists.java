/*
 * Holds one page of delayed task nodes with its paging counts. Unlike the other beans here it is
 * not Serializable, and both of its classes override toString to print every field.
 */
package com.bralarel.ejianli.bean;

import java.util.List;

public class GetSmDelayNodeLists {

    /**
     * totalPage : 0
     * totalRecorder : 5
     * curPage : 1
     * nodes : [{"end_date":1492244070000,"delayed_day":5,"sm_id":15964,"file_name":"A第3标段01_副本","node_name":"dl","file_id":28257,"number":"1.1"}]
     */

    public int totalPage;
    public int totalRecorder;
    public int curPage;
    public List<node> nodes;

    /**
     * Builds the text from the fields in declaration order. The nodes list prints through
     * List.toString, which calls each node's own toString, or it prints null when no list is set.
     */
    @Override
    public String toString() {
        return "GetSmDelayNodeLists{" +
                "totalPage=" + totalPage +
                ", totalRecorder=" + totalRecorder +
                ", curPage=" + curPage +
                ", nodes=" + nodes +
                '}';
    }

    /**
     * A non-static inner class that is not Serializable. end_date is a long because values like
     * the sample's 1492244070000 exceed the int maximum of 2147483647.
     */
    public class node {
        /**
         * end_date : 1492244070000
         * delayed_day : 5
         * sm_id : 15964
         * file_name : A第3标段01_副本
         * node_name : dl
         * file_id : 28257
         * number : 1.1
         */

        public long end_date;
        public int delayed_day;
        public int sm_id;
        public String file_name;
        public String node_name;
        public int file_id;
        public String number;

        /**
         * String fields are wrapped in single quotes and numbers are not, which gives output such
         * as number='1.1'.
         */
        @Override
        public String toString() {
            return "node{" +
                    "end_date=" + end_date +
                    ", delayed_day=" + delayed_day +
                    ", sm_id=" + sm_id +
                    ", file_name='" + file_name + '\'' +
                    ", node_name='" + node_name + '\'' +
                    ", file_id=" + file_id +
                    ", number='" + number + '\'' +
                    '}';
        }
    }
}
