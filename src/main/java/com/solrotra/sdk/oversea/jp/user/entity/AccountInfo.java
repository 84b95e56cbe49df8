/*
 * Parcelable carrier for a logged-in account: access token, nested UserInfo, a visitor flag and a
 * login-type code, with accessors and two flag checks. writeToParcel and the private Parcel
 * constructor must keep the same field order (token, user info, login type, visitor flag), or
 * values land in the wrong fields.
 */
package com.solrotra.sdk.oversea.jp.user.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountInfo implements Parcelable {
    private String access_token;
    private UserInfo uinfo;
    /**
     * Read as a flag by isVisitor, where only 1 means visitor.
     */
    private int is_visitor;
    private int user_login_type;

    public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
        public AccountInfo createFromParcel(Parcel parcel) {
            return new AccountInfo(parcel);
        }

        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };

    public int getIsVisitor() {
        return is_visitor;
    }

    public void setIsVisitor(int is_visitor) {
        this.is_visitor = is_visitor;
    }

    public AccountInfo() {

    }

    private AccountInfo(Parcel parcel) {
        this.access_token = parcel.readString();
        // A null UserInfo written by writeParcelable comes back as null here.
        this.uinfo = parcel.readParcelable(AccountInfo.class.getClassLoader());
        this.user_login_type = parcel.readInt();
        this.is_visitor = parcel.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.access_token);
        parcel.writeParcelable(this.uinfo, flags);
        parcel.writeInt(this.user_login_type);
        parcel.writeInt(this.is_visitor);
    }

    public boolean isVisitor() {
        // Any value other than 1, including the default 0, counts as not a visitor.
        return this.is_visitor == 1;
    }

    public void setAccessToken(String access_token) {
        this.access_token = access_token;
    }

    public String getAccessToken() {
        return this.access_token;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.uinfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return this.uinfo;
    }

    public void setUserLoginType(int type){
        this.user_login_type = type;
    }

    public int getUserLoginType(){
        return user_login_type;
    }

    public boolean isRegularLogin(){
        // Type 0 is regular; any other code, such as 1, is not.
        return user_login_type == 0;
    }
}
