package com.ky.bbqwireless.bean;

import java.io.Serializable;

/**
 * One recipe, custom temperature or timer entry. Stored through DBManage and passed between
 * screens as the "data" extra. DBManage makes a column of every declared field and takes the first
 * field whose name contains "id" as primary key, so id must stay first and no static field (not
 * even serialVersionUID) may be added.
 */
public class TempMenuBean implements Serializable {

    private long id;
    /**
     * True for the built-in foods and for one-off settings without a name.
     */
    private boolean isDefault;
    private String degreeName;
    /**
     * True for a temperature entry, false for a timer.
     */
    private boolean isTempOrTimer;
    private int icon;
    /**
     * True when both a minimum and a maximum temperature are set.
     */
    private boolean isRange;
    /**
     * Temperatures in tenths of a degree Celsius.
     */
    private int maxTemp;
    private int minTemp;
    private int level;
    /**
     * Timer duration in seconds.
     */
    private int timer;
    private boolean isSelect;

    public TempMenuBean() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public String getDegreeName() {
        return degreeName;
    }

    public void setDegreeName(String degreeName) {
        this.degreeName = degreeName;
    }

    public boolean isTempOrTimer() {
        return isTempOrTimer;
    }

    public void setTempOrTimer(boolean tempOrTimer) {
        isTempOrTimer = tempOrTimer;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public boolean isRange() {
        return isRange;
    }

    public void setRange(boolean range) {
        isRange = range;
    }

    public int getMaxTemp() {
        return maxTemp;
    }

    public void setMaxTemp(int maxTemp) {
        this.maxTemp = maxTemp;
    }

    public int getMinTemp() {
        return minTemp;
    }

    public void setMinTemp(int minTemp) {
        this.minTemp = minTemp;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getTimer() {
        return timer;
    }

    public void setTimer(int timer) {
        this.timer = timer;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    @Override
    public String toString() {
        return "TempMenuBean{" +
                "id=" + id +
                ", isDefault=" + isDefault +
                ", degreeName='" + degreeName + '\'' +
                ", isTempOrTimer=" + isTempOrTimer +
                ", icon=" + icon +
                ", isRange=" + isRange +
                ", maxTemp=" + maxTemp +
                ", minTemp=" + minTemp +
                ", level=" + level +
                ", timer=" + timer +
                ", isSelect=" + isSelect +
                '}';
    }
}
