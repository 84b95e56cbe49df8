/*
 * Flattened login result built from an AccountInfo and its UserInfo, turned into JSON by Gson in
 * toString, so the field names become the JSON keys.
 */
package com.solrotra.sdk.oversea.jp.user.entity;

import com.google.gson.Gson;

import java.util.HashMap;

public class LoginResultData {
    private HashMap<String, Boolean> bindInfo;
    private String accessToken;
    private String uid;
    private String uname;
    private int is_visitor;

    public LoginResultData() {
        this.bindInfo = new HashMap<>(0);
    }

    /**
     * A null account leaves token, uid and uname null and is_visitor 0.
     */
    public LoginResultData(AccountInfo accountInfo) {
        this.bindInfo = new HashMap<>(0);
        if (accountInfo != null) {
            this.accessToken = accountInfo.getAccessToken();
            this.is_visitor = accountInfo.getIsVisitor();
            UserInfo uinfo = accountInfo.getUserInfo();
            // Without UserInfo, uid and uname stay null and the bind map empty.
            if (uinfo != null) {
                this.uid = uinfo.getUid();
                this.uname = uinfo.getUname();
                if (uinfo.getBindInfo() != null) {
                    // Entries are copied into this object's own map, so later changes to the
                    // UserInfo map do not show here.
                    this.bindInfo.putAll(uinfo.getBindInfo());
                }
            }
        }
    }

    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
