/*
 * Holds the country, province and city lists, with one Area type used for all three levels. Ids
 * are strings here. Both classes implement Serializable so they can be put in an Intent or Bundle.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 国家、省份、城市列表
 * msg : {"countries":[{"country_id":"1","name":"中国"}]}，{"provinces":[{"province_id":"1","name":"湖北"}]}，
 * {"cities":[{"city_id":"1","name":"武汉"}]}
 */
public class AreaListInfo implements Serializable {
    public List<Area> countries;
    public List<Area> provinces;
    public List<Area> cities;

    /**
     * An Area has one id field for each level plus a name.
     */
    public static class Area implements Serializable {
        public String country_id;
        public String province_id;
        public String city_id;
        public String name;
    }
}
