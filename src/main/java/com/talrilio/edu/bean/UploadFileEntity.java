/*
 * Upload response: a success flag, a message, and a list of FileBean items that each expose only
 * an id.
 */
package com.talrilio.edu.bean;

import java.util.List;

public class UploadFileEntity {
    private boolean success;
    private String message;
    private List<FileBean> result;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Null when the result key is absent, so check it before iterating.
     */
    public List<FileBean> getResult() {
        return result;
    }

    public static class FileBean {
        private String id;

        public String getId() {
            return id;
        }
    }
}
