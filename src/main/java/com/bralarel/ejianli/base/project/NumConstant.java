package com.bralarel.ejianli.base.project;

/**
 * Report type codes sent as the "type" value; WEEK is 1 and MONTH is 2.
 */
public class NumConstant {
    public static int MONTH = 2;//月

    public static int WEEK = 1;//周

    public static int DAY = 3;//日

    public static int QUARTER = 4;//季

    public static int YEAR = 5;//年

}
