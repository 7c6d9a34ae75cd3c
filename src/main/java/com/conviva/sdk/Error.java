/*
 * Holds an error message and its ErrorSeverity, both set only in the constructor and read back
 * through package-private getters.
 */
package com.conviva.sdk;

import com.conviva.api.ConvivaConstants;

class Error {
    private String errorMsg;
    private ConvivaConstants.ErrorSeverity errorSeverity;

    Error(String errorMsg, ConvivaConstants.ErrorSeverity errorSeverity) {
        this.errorMsg = errorMsg;
        this.errorSeverity = errorSeverity;
    }

    String getErrorMsg() {
        return errorMsg;
    }

    ConvivaConstants.ErrorSeverity getErrorSeverity() {
        return errorSeverity;
    }
}
