package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/** 
 *    
 *  * @Description:    单位管理 - 统计单位数据

 */

public class DeptKindResult implements Serializable{
    public List<Depart> kindCollect;

    public class Depart  implements Serializable{
        public String KindName;// 单位名称
        /**
         * Kind is a String code, so compare it with "1", "2" or "3".
         */
        public String Kind;// 单位性质 1:建设单位 2：施工单位 3：监理单位
        public int count;// 单位数量
    }
}
