/*
 * The outer class only hosts ResultBean, which holds read-only version details.
 */
package com.talrilio.edu.bean;

public class UpdateVersionBean {

    public static class ResultBean {
        private String versionName;
        private String description;
        private String downloadLink;
        /**
         * Held as a string, not a boolean, so callers must compare its text rather than test it as
         * a flag.
         */
        private String isMustInstall;

        public String getVersionName() {
            return versionName;
        }

        public String getDescription() {
            return description;
        }

        public String getDownloadLink() {
            return downloadLink;
        }

        public String getIsMustInstall() {
            return isMustInstall;
        }
    }
}
