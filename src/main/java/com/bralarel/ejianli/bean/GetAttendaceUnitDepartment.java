/*
 * Holds the departments of an attendance unit, each with its manager and status. personnel_number
 * is kept as a String, so it must be parsed before arithmetic.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/**
 *  * @Description:    获取考勤单位部门
 */

public class GetAttendaceUnitDepartment implements Serializable {
    public List<DepartmentBean> departments;

    public class DepartmentBean implements Serializable {
        public String department_name;
        public String department_id;
        public String manager_id;
        public String manager_name;
        public String status;
        public String personnel_number;
    }
}
