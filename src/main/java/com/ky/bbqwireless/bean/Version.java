package com.ky.bbqwireless.bean;

import java.util.List;

/**
 * Answer of the update server, filled by Gson, e.g.
 * {"error_code":0,"data":[{"version":2,"update_log":"...","is_update":0,"upurl":"http://..."}]}.
 * Field names must match the JSON keys.
 */
public class Version {

    /**
     * 0 on success.
     */
    private int error_code;
    private List<VersionData> data;

    public int getError_code() {
        return error_code;
    }

    public List<VersionData> getData() {
        return data;
    }

    public static class VersionData {

        /**
         * versionCode of the offered app.
         */
        private int version;
        private String update_log;
        /**
         * 0: the update may be skipped.
         */
        private int is_update;
        /**
         * Download address of the apk.
         */
        private String upurl;

        public int getVersion() {
            return version;
        }

        public String getUpdate_log() {
            return update_log;
        }

        public int getIs_update() {
            return is_update;
        }

        public String getUpurl() {
            return upurl;
        }
    }
}
