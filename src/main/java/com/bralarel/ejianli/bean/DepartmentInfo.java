/*
 * Holds the department list response: an int errcode and a msg containing the departments, each
 * with an int id and a name. It uses plain getters and setters with no logic. Fields stay null or
 * zero until their setters are called.
 */
package com.bralarel.ejianli.bean;

import java.util.List;

/**
 * 项目部门列表
 * msg : {"departments":[{"department_id":289,"department_name":"科技二部"}]}
 */
public class DepartmentInfo {
    private MsgEntity msg;
    private int errcode;

    public void setMsg(MsgEntity msg) {
        this.msg = msg;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public MsgEntity getMsg() {
        return msg;
    }

    public int getErrcode() {
        return errcode;
    }

    public static class MsgEntity {
        /**
         * Null unless set, so callers should check it before iterating.
         */
        private List<DepartmentEntity> departments;

        public void setDepartments(List<DepartmentEntity> departments) {
            this.departments = departments;
        }

        public List<DepartmentEntity> getDepartments() {
            return departments;
        }

        public static class DepartmentEntity {
            /**
             * The id is an int here, unlike the string ids in AreaListInfo.
             */
            private int department_id;
            private String department_name;

            public void setDepartment_id(int department_id) {
                this.department_id = department_id;
            }

            public void setDepartment_name(String department_name) {
                this.department_name = department_name;
            }

            public int getDepartment_id() {
                return department_id;
            }

            public String getDepartment_name() {
                return department_name;
            }
        }
    }
}
