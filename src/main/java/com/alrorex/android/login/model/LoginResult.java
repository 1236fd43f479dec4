/*
 * Gson target for the log in reply: a success flag and, under data, a device_id string. Absent
 * keys leave false or null.
 */
package com.alrorex.android.login.model;

import com.google.gson.annotations.SerializedName;

public class LoginResult {
    @SerializedName("success")
    private boolean mSuccess;
    @SerializedName("data")
    private Data mData;

    public boolean getSuccess() {
        return mSuccess;
    }

    public Data getData() {
        return mData;
    }

    public static class Data {
        @SerializedName("device_id")
        private String mDeviceId;

        public String getDeviceId() {
            return mDeviceId;
        }
    }
}
