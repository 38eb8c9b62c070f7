package com.android.volley;

/**
 * Stand-in for the modified Volley's HttpError (the app's own Volley build, which can't be had):
 * the one error type of a request. Its code is an HTTP status code (100-599), one of Volley's own
 * client codes below, or else the error code that the server answered in its response head.
 */
public class HttpError extends Exception {

    /** No connection could be made (refused, unknown host, nothing answered). */
    public static final int NO_CONNECTION = -28673;
    /** The connection or the answer timed out. */
    public static final int TIMEOUT = -28674;
    /** The request failed in the client before or after the exchange. */
    public static final int CLIENT_ERROR = -28675;
    /** Any other I/O failure of the exchange. */
    public static final int NETWORK_ERROR = -28678;

    // Volley's own codes lie in -28687..-28673 (PojoRequest uses -28676 for an unparseable body).
    private static final int CLIENT_CODE_MAX = -28673;
    private static final int CLIENT_CODE_MIN = -28687;

    private final int errorCode;

    private final String causeMessage;

    public HttpError(int errorCode) {
        this(errorCode, null);
    }

    public HttpError(int errorCode, String causeMessage) {
        super(errorCode + (causeMessage != null ? ": " + causeMessage : ""));
        this.errorCode = errorCode;
        this.causeMessage = causeMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCauseMessage() {
        return causeMessage;
    }

    /** The server answered and its answer reported this error (neither an HTTP status nor a client code). */
    public boolean isServerRespondedError() {
        return !isHttpStateCode(errorCode) && !(errorCode >= CLIENT_CODE_MIN && errorCode <= CLIENT_CODE_MAX);
    }

    public static boolean isHttpStateCode(int code) {
        return code >= 100 && code <= 599;
    }
}
