/*
 * Lists attendance units. is_apply is a String in which 0 means the unit has no attendance record
 * and any other value means it has one.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/**   
 *  * @Description:    获取考勤单位

 */

public class GetAttendanceProjectGroupUnits implements Serializable {
    public List<Unit> units;

    public class Unit  implements Serializable{
        public String unit_id;
        public String name;
        public String is_apply;//是否有考勤记录 0 否 !0 是
    }
}
