/*
 * Read-only holder of one error message; nothing here sets it.
 */
package com.talrilio.edu.bean;

public class AuthRequestError {
    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }
}
