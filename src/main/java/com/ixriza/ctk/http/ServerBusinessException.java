/*
 * Carries the backend's error code beside the message; toString joins them, e.g. code "E1" and
 * message "bad" give ServerBusinessException{E1: bad}.
 */
package com.ixriza.ctk.http;

/** The CTK backend answered with isSuccess false. */
public class ServerBusinessException extends Exception {

    private final String errorCode;

    public ServerBusinessException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ServerBusinessException{" + errorCode + ": " + getMessage() + "}";
    }
}
