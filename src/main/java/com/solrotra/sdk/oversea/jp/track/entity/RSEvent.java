/*
 * Holds one tracking event: a name, an optional label, a string-keyed parameter map and a local
 * counter. Instances are made through Builder, which collects the fields and copies its parameters
 * into the event's own map, or are rebuilt from a Parcel. Parcelling carries only the name and
 * parameters, so an event read back has a null label and a count of zero.
 */
package com.solrotra.sdk.oversea.jp.track.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class RSEvent implements Parcelable {

    private String name;
    private String label;
    private int count = 0; //计数
    /**
     * Owned by the event and filled once at construction; getParams hands out this same map, so
     * changes made through it alter the event.
     */
    private final HashMap<String,Object> params = new HashMap<>(1);

    /**
     * 获取事件Label
     */
    public String getLabel() {
        return label;
    }

    /**
     * 获取事件参数
     */

    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * 获取事件计数
     */
    public int getCount() {
        return count;
    }

    /**
     * 获取事件名称
     */
    public String getName() {
        return name;
    }

    /**
     * 自增事件计数
     */
    public RSEvent increment() {
        // Only changes this in-memory count; it is not written to the Parcel.
        count += 1;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order, name then map, must match the read order in the Parcel constructor.
        parcel.writeString(name);
        parcel.writeMap(params);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    private RSEvent(Builder builder) {
        name = builder.name;
        label = builder.label;
        // Copies the builder's entries, so later putParam calls on the same builder do not reach
        // an event already built.
        params.putAll(builder.params);
    }

    private RSEvent(Parcel in) {
        name = in.readString();
        HashMap<String, Object> data = in.readHashMap(RSEvent.class.getClassLoader());
        if(data != null) {
            params.putAll(data);
        }
    }

    public static final Parcelable.Creator<RSEvent> CREATOR
            = new Parcelable.Creator<RSEvent>() {
        public RSEvent createFromParcel(Parcel in) {
            return new RSEvent(in);
        }

        public RSEvent[] newArray(int size) {
            return new RSEvent[size];
        }
    };

    /**
     * Build {@link RSEvent}
     */
    public static final class Builder {
        private String name;
        private String label;
        private Map<String, Object> params = new HashMap<>(1);

        /**
         * 设置Event Label
         */
        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        /**
         * 设置Event Name
         */
        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        /**
         * 添加Event 参数
         */
        public Builder putParam(String key, Object value) {
            params.put(key, value);
            return this;
        }

        /**
         * 添加参数
         */
        public Builder putAllParams(Map<String, Object> params) {
            if(params == null || params.isEmpty()) {
                return this;
            }
            this.params.putAll(params);
            return this;
        }

        public RSEvent build() {
            return new RSEvent(this);
        }
    }
}
