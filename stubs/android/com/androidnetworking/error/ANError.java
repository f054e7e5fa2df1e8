// Stand-in for Fast Android Networking's ANError (not served here): why a request failed.
package com.androidnetworking.error;

public class ANError extends Exception {

    /**
     * Only a message here; the library's ANError has getErrorDetail, getErrorCode and
     * getErrorBody.
     */
    public ANError(String errorDetail, Throwable cause) {
        super(errorDetail, cause);
    }
}
