package com.ky.bbqwireless.bean;

/**
 * One doneness level in PreferenceAct. degreeId is the food index, level the doneness-scale value,
 * icon the row position and temp the target in tenths of a degree Celsius.
 */
public class PreferenceBean {

    private int degreeId;
    private int level;
    private int icon;
    private int temp;
    private boolean isSelect;

    public int getDegreeId() {
        return degreeId;
    }

    public void setDegreeId(int degreeId) {
        this.degreeId = degreeId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
