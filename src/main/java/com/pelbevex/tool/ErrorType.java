/*
 * Holds negative integer error codes as interface constants, which are implicitly public static
 * final. The values are not contiguous: -2, -6, -10 to -12 and -15 are absent.
 */
package com.pelbevex.tool;

public interface ErrorType {
    int UNKNOWN_ERROR       = -1;
    int SESSION_START_FAIL  = -3;
    int INVALID_TOKEN       = -4;
    int REACH_MAX_CLNT      = -5;
    int JSON_PACKAGE_ERROR  = -7;
    int JSON_PACKAGE_TIMEOUT= -8;
    int JSON_SYNTAX_ERROR   = -9;
    int INVALID_OPTION_VALUE= -13;
    int INVALID_OPERATION   = -14;
    int HDMI_INSERTED       = -16;
    int NO_MORE_SPACE       = -17;
    int CARD_PROTECTED      = -18;
    int NO_MORE_MEMORY      = -19;
    int PIV_NOT_ALLOWED     = -20;
    int SYSTEM_BUSY         = -21;
    int APP_NOT_READY       = -22;
    int OPERATION_UNSUPPORTED   = -23;
    int INVALID_TYPE        = -24;
    int INVALID_PARAM       = -25;
    int INVALID_PATH        = -26;
}
