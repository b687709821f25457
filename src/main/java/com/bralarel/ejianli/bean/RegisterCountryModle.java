/*
 * Holds one country entry as a name, an area code and sort letters, all public strings.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;

public class RegisterCountryModle implements Serializable{

    public String name;
    public String areaCode;
    public String sortLetters;  //显示数据拼音的首字母

}
