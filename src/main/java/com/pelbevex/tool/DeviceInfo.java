/*
 * Stores device settings read from JSON as strings, kept in the order of DeviceInfoType.PARAMS so
 * the DeviceInfoType constants work as list indices.
 */
package com.pelbevex.tool;

import java.util.ArrayList;
import java.util.List;

import velbetor.lib.MyLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    private List<String> settingList = new ArrayList<String>();

    /**
     * Keys are read in PARAMS order. A missing key throws, is caught, and leaves only the earlier
     * values, so getValue returns null from that index on.
     */
    public void parseJSON(JSONObject jObject) {
        try {
            if (settingList != null)
                settingList.clear();
            else
                settingList = new ArrayList<String>();

            for (int i = 0; i < DeviceInfoType.PARAMS.length; i ++) {
                settingList.add(jObject.getString(DeviceInfoType.PARAMS[i]));
                MyLogger.e("Test","key: " + DeviceInfoType.PARAMS[i] + " value: " + jObject.getString(DeviceInfoType.PARAMS[i]));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setValue(int type, String val) {
        if (type < settingList.size())
            settingList.set(type, val);
    }

    /**
     * Returns null for an index at or past the list size, including before any parse.
     */
    public String getValue(int type) {
        String val = null;
        if (type < settingList.size())
            val = settingList.get(type);

        return val;
    }
}
