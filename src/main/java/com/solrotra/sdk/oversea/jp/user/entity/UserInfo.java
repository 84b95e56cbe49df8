/*
 * Parcelable user profile: id, name, a second name and two maps from string keys to bound flags,
 * of which isBound consults only bind_info. The Parcel constructor reads the fields in the exact
 * order writeToParcel writes them: three strings, then bind_vinfo, then bind_info. toString
 * renders every field as JSON through Gson.
 */
package com.solrotra.sdk.oversea.jp.user.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.HashMap;

public class UserInfo implements Parcelable {
    private String uid;
    private String uname;
    private String vname;
    private HashMap<String, Boolean> bind_vinfo;
    private HashMap<String, Boolean> bind_info;


    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        public UserInfo createFromParcel(Parcel parcel) {
            return new UserInfo(parcel);
        }

        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public UserInfo() {
        this.bind_vinfo = new HashMap<>(0);
        this.bind_info = new HashMap<>(0);
    }

    /**
     * The empty maps set first are replaced by what the parcel holds, so a map written as null is
     * read back as null.
     */
    protected UserInfo(Parcel parcel) {
        this.bind_vinfo = new HashMap<>(0);
        this.bind_info = new HashMap<>(0);
        this.uid = parcel.readString();
        this.uname = parcel.readString();
        this.vname = parcel.readString();
        // readHashMap uses this class's loader for the map values.
        this.bind_vinfo = parcel.readHashMap(UserInfo.class.getClassLoader());
        this.bind_info = parcel.readHashMap(UserInfo.class.getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.uid);
        parcel.writeString(this.uname);
        parcel.writeString(this.vname);
        parcel.writeMap(bind_vinfo);
        parcel.writeMap(bind_info);
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setVname(String vname) {
        this.vname = vname;
    }

    public String getUid() {
        return this.uid;
    }

    public String getUname() {
        return this.uname;
    }

    public String getVname() {
        return this.vname;
    }

    public void setBindVinfo(HashMap<String, Boolean> bindMap) {
        this.bind_vinfo = bindMap;
    }

    public HashMap<String, Boolean> getBindVinfo() {
        // Returns the held map itself, not a copy, so changes made through it alter this object.
        return this.bind_vinfo;
    }

    /**
     * Accepts null, which isBound treats as having no bindings.
     */
    public void setBindInfo(HashMap<String, Boolean> bindMap) {
        this.bind_info = bindMap;
    }

    public HashMap<String, Boolean> getBindInfo() {
        return this.bind_info;
    }

    /**
     * True only when the key maps to Boolean.TRUE; a missing key, a null value, a false value or a
     * null map all give false.
     */
    public boolean isBound(String type) {
        boolean result = false;
        if (this.bind_info != null) {
            Boolean value = this.bind_info.get(type);
            result = value != null && value;
        }
        return result;
    }
}
