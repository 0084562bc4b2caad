/*
 * Mutable record for one probe: identity (id, icon, degreeName), the set upper and lower
 * temperatures, the current temp, timer values and a group of alarm and state flags. It does no
 * validation or derivation; every setter just stores its argument. Comparable lets lists of probes
 * be sorted by tempSort first and id second, and toString dumps most fields for logging.
 */
package com.ky.bbqwireless.bean;

public class ProbeDevBean implements Comparable<ProbeDevBean> {

    public int getTimer() {
        return timer;
    }

    public void setTimer(int timer) {
        this.timer = timer;
    }


    /**
     * Explicitly initialised to 0, as is timerRunningTime; the other numeric fields get Java's
     * default 0 and the flags default to false.
     */
    private int isBarHasTempOrTimer = 0;
    private int timer;
    private int timerRunningTime = 0;

    public int getIsBarHasTempOrTimer() {
        return isBarHasTempOrTimer;
    }

    public void setIsBarHasTempOrTimer(int isBarHasTempOrTimer) {
        this.isBarHasTempOrTimer = isBarHasTempOrTimer;
    }

    public int getTimerRunningTime() {
        return timerRunningTime;
    }

    public void setTimerRunningTime(int timerRunningTime) {
        this.timerRunningTime = timerRunningTime;
    }

    private int degreeIcon;

    public int getDegreeIcon() {
        return degreeIcon;
    }

    public void setDegreeIcon(int degreeIcon) {
        this.degreeIcon = degreeIcon;
    }

    //默认是否处于报警时间内
    private boolean isAlarmTime;

    /**
     * Boolean accessors follow the JavaBeans is/set pattern, so this pair exposes a property named
     * alarmTime; the same holds for alarmDegree, defaultDegree, minTemp, start, alarming and
     * timerAlarming.
     */
    public boolean isAlarmTime() {
        return isAlarmTime;
    }

    public void setAlarmTime(boolean alarmTime) {
        isAlarmTime = alarmTime;
    }


    private int tempSort;

    public int getTempSort() {
        return tempSort;
    }

    public void setTempSort(int tempSort) {
        this.tempSort = tempSort;
    }

    //默认是否处于报警温度
    private boolean isAlarmDegree;

    public boolean isAlarmDegree() {
        return isAlarmDegree;
    }

    public void setAlarmDegree(boolean alarmDegree) {
        isAlarmDegree = alarmDegree;
    }

    private boolean isDefaultDegree;

    public boolean isDefaultDegree() {
        return isDefaultDegree;
    }

    public void setDefaultDegree(boolean defaultDegree) {
        isDefaultDegree = defaultDegree;
    }

    //默认使用最小还是最大
    private boolean isMinTemp;

    public boolean isMinTemp() {
        return isMinTemp;
    }

    public void setMinTemp(boolean minTemp) {
        isMinTemp = minTemp;
    }

    private int id;
    private int icon;
    private String degreeName;
    /**
     * The field names start with set, so their setters read setSetMaxTemp and setSetMinTemp; no
     * ordering between the two, or against temp, is enforced here.
     */
    private int setMaxTemp;
    private int setMinTemp;
    private int temp;

    private boolean isStart;

    public boolean isStart() {
        return isStart;
    }

    public void setStart(boolean start) {
        isStart = start;
    }

    private int setStatus;

    public int getSetStatus() {
        return setStatus;
    }

    public void setSetStatus(int setStatus) {
        this.setStatus = setStatus;
    }

    private boolean isAlarming;

    public boolean isAlarming() {
        return isAlarming;
    }

    public void setAlarming(boolean alarming) {
        this.isAlarming = alarming;
    }

    private boolean isTimerAlarming;

    public boolean isTimerAlarming() {
        return isTimerAlarming;
    }

    public void setTimerAlarming(boolean isTimerAlarming) {
        this.isTimerAlarming = isTimerAlarming;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getDegreeName() {
        return degreeName;
    }

    public void setDegreeName(String degreeName) {
        this.degreeName = degreeName;
    }

    public int getSetMaxTemp() {
        return setMaxTemp;
    }

    public void setSetMaxTemp(int setMaxTemp) {
        this.setMaxTemp = setMaxTemp;
    }

    public int getSetMinTemp() {
        return setMinTemp;
    }

    public void setSetMinTemp(int setMinTemp) {
        this.setMinTemp = setMinTemp;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    /**
     * Uses comparisons instead of subtraction, so extreme values cannot overflow:
     * Integer.MIN_VALUE against Integer.MAX_VALUE still gives -1. A null argument throws
     * NullPointerException, and a sorted set would treat two beans with equal tempSort and id as
     * the same element.
     */
    @Override
    public int compareTo(ProbeDevBean another) {
        // Orders by tempSort, then by id. Example: (tempSort 3, id 1) against (3, 4) gives -1,
        // (3, 4) against (3, 4) gives 0, and (2, any) against (5, any) gives -1.
        return getTempSort() < another.getTempSort() ? -1 : (getTempSort() == another.getTempSort() ? Integer.compare(getId(), another.getId()) : 1);
    }

    @Override
    public String toString() {
        // The label reads ProbeBean; isAlarming and isTimerAlarming are the only fields left out
        // of the output.
        return "ProbeBean{" +
                "isDefaultDegree=" + isDefaultDegree +
                ", isMinTemp=" + isMinTemp +
                ", id=" + id +
                ", icon=" + icon +
                ", degreeName='" + degreeName + '\'' +
                ", setMaxTemp=" + setMaxTemp +
                ", setMinTemp=" + setMinTemp +
                ", temp=" + temp +
                ", tempSort=" + tempSort +
                ", isAlarmDegree=" + isAlarmDegree +
                ", isAlarmTime=" + isAlarmTime +
                ", isBarHasTempOrTimer=" + isBarHasTempOrTimer +
                ", setStatus=" + setStatus +
                ", degreeIcon=" + degreeIcon +
                ", isStart=" + isStart +
                ", timer=" + timer +
                ", timerRunningTime=" + timerRunningTime + '}';
    }
}
