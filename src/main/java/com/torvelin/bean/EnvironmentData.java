/*
 * Turns a JSON payload into a list of daily environment records. Each record holds a date together
 * with the time and value of that day's maximum and minimum. resolveEnviromentDataList is the only
 * logic in the class: it reads the "record" array through UtilJson and copies each row into a new
 * bean.
 */
package com.torvelin.bean;

import com.torvelin.util.UtilJson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EnvironmentData implements Serializable {

    /**
     * 日期 时间 值
     *
     */
    private String date;// 日期
    private String timeMax;// 最大时间
    private int valueMax;// 最大值
    private String timeMin;// 最小时间
    private int valueMin;// 最小值

    /**
     * Decodes the bytes to a JSON string, collects each element of "record" as a map over the five
     * keys, then builds one bean per map in the same order; it returns null instead of an empty
     * list when no rows are collected.
     */
    public static ArrayList<EnvironmentData> resolveEnviromentDataList(byte[] jsonp) {
        String json = UtilJson.getJsonString(jsonp);

        List<HashMap<String, Object>> data = new ArrayList<>();
        String[] keys = {"date", "timeMax", "valueMax", "timeMin", "valueMin"};
        UtilJson.getJsonArrayToList(json, "record", data, keys);

        if (data.size() == 0)
            return null;

        ArrayList<EnvironmentData> environmentDataList = new ArrayList<>();

        for (HashMap<String, Object> row : data) {
            EnvironmentData environmentData = new EnvironmentData();
            // If a key is absent from the row map, get returns null and toString throws a
            // NullPointerException, which aborts the whole list.
            environmentData.setDate(row.get("date").toString());
            environmentData.setTimeMax(row.get("timeMax").toString());
            // The value must be an integer string: "23" becomes 23, while "23.5" throws a
            // NumberFormatException.
            environmentData.setValueMax(Integer.parseInt(row.get("valueMax").toString()));
            environmentData.setTimeMin(row.get("timeMin").toString());
            environmentData.setValueMin(Integer.parseInt(row.get("valueMin").toString()));

            environmentDataList.add(environmentData);
        }

        return environmentDataList;

    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTimeMax() {
        return timeMax;
    }

    public void setTimeMax(String timeMax) {
        this.timeMax = timeMax;
    }

    public int getValueMax() {
        return valueMax;
    }

    public void setValueMax(int valueMax) {
        this.valueMax = valueMax;
    }

    public String getTimeMin() {
        return timeMin;
    }

    public void setTimeMin(String timeMin) {
        this.timeMin = timeMin;
    }

    public int getValueMin() {
        return valueMin;
    }

    public void setValueMin(int valueMin) {
        this.valueMin = valueMin;
    }
}
