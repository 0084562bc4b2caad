/*
 * Plain data holder for a config with an enable value and a list of Config entries, each carrying
 * appid, v, n, upurl and vftext; only getters, setters and toString are defined, with no checks.
 */
package com.ky.bbqwireless.bean;

import java.util.List;

public class FirmwareConfig {

    private int enable;
    /**
     * Null until setLs is called; toString then prints ls=null.
     */
    private List<Config> ls;

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public List<Config> getLs() {
        return ls;
    }

    public void setLs(List<Config> ls) {
        this.ls = ls;
    }

    @Override
    public String toString() {
        return "FirmwareConfig{" +
                "enable=" + enable +
                ", ls=" + ls +
                '}';
    }

    /**
     * Inner, not static, so each Config needs an enclosing FirmwareConfig instance, as in
     * outer.new Config(); its fields are likewise only stored and returned.
     */
    public class Config {

        private String appid;
        private int v;
        private int n;
        private String upurl;
        private String vftext;

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public int getV() {
            return v;
        }

        public void setV(int v) {
            this.v = v;
        }

        public int getN() {
            return n;
        }

        public void setN(int n) {
            this.n = n;
        }

        public String getUpurl() {
            return upurl;
        }

        public void setUpurl(String upurl) {
            this.upurl = upurl;
        }

        public String getVftext() {
            return vftext;
        }

        public void setVftext(String vftext) {
            this.vftext = vftext;
        }

        @Override
        public String toString() {
            // String fields are wrapped in single quotes, e.g. appid='x', while the int fields v
            // and n are printed bare.
            return "Config{" +
                    "appid='" + appid + '\'' +
                    ", v=" + v +
                    ", n=" + n +
                    ", upurl='" + upurl + '\'' +
                    ", vftext='" + vftext + '\'' +
                    '}';
        }
    }
}
