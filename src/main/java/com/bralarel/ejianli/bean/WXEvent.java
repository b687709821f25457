/*
 * Serializable holder of an openId and nickname; the only constructor sets both, and they stay
 * public and writable afterwards.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;

public class WXEvent implements Serializable {
    public WXEvent(String openId,String nickname){
        this.openId = openId;
        this.nickname = nickname;
    }
    public String openId;
    public String nickname;
}
