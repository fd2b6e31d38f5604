/*
 * Holds one saved measurement row through LitePal. It stores a timestamp string, the mode, three
 * temperatures in degrees and the owning user id. TemperatureService fills it from raw
 * tenth-degree readings and calls save().
 */
package com.belvivel.bletemperature.data;

import org.litepal.crud.LitePalSupport;

public class TRecord extends LitePalSupport {
    /**
     * LitePal maps these package-private fields to table columns, so renaming one changes the
     * stored column.
     */
    String date;//测量日期
    int tMode;//模式
    double temperatureE;//耳温
    double temperatureO;//环境温
    double temperatureB;//天幕额温
    int userId;//所属用户

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int gettMode() {
        return tMode;
    }

    public void settMode(int tMode) {
        this.tMode = tMode;
    }

    public double getTemperatureE() {
        return temperatureE;
    }

    public void setTemperatureE(double temperatureE) {
        this.temperatureE = temperatureE;
    }

    public double getTemperatureO() {
        return temperatureO;
    }

    public void setTemperatureO(double temperatureO) {
        this.temperatureO = temperatureO;
    }

    public double getTemperatureB() {
        return temperatureB;
    }

    public void setTemperatureB(double temperatureB) {
        this.temperatureB = temperatureB;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "TRecord{" +
                "date='" + date + '\'' +
                ", tMode=" + tMode +
                ", temperatureE=" + temperatureE +
                ", temperatureO=" + temperatureO +
                ", temperatureB=" + temperatureB +
                ", userId=" + userId +
                '}';
    }
}
