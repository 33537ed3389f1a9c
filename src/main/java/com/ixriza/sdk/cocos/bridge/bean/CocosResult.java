package com.ixriza.sdk.cocos.bridge.bean;

import java.util.HashMap;

/** A reply to a script listener that serves several actions: which action, and its data. */
public class CocosResult {
    private String action;
    private HashMap<String, Object> data;

    public void setAction(String action) {
        this.action = action;
    }

    public void setData(HashMap<String, Object> data) {
        this.data = data;
    }
}
