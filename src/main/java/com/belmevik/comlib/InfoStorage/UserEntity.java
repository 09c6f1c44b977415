/*
 * Serializable holder for two string settings, UISet and BxComList, each read and written only
 * through its plain getter and setter.
 */
package com.belmevik.comlib.InfoStorage;

import java.io.Serializable;

public class UserEntity implements Serializable {
    private String UISet;
    private String BxComList;

    public String getUISet(){return UISet;}
    public void setUISet(String uiSet){UISet = uiSet;}

    public String getBxComList() {
        return BxComList;
    }

    public void setBxComList(String bxComList) {
        BxComList = bxComList;
    }

}
