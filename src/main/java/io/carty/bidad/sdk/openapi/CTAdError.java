/*
 * Carries an ad error as an immutable code and message pair. The code constants are grouped by
 * range: 10000s for SDK setup, 20000s for requesting and loading ads, and 30000s for showing.
 */
package io.carty.bidad.sdk.openapi;

import io.carty.bidad.sdk.StringUtils;

public class CTAdError {

    //默认值
    public static final int CODE_DEFAULT = 0;

    //SDK Error
    public static final int CODE_CONTEXT_NULL = 10000;
    public static final int CODE_INVALID_CONFIG = 10001;

    //广告/请求
    public static final int CODE_AD_REQUEST_IS_NULL = 20000;
    public static final int CODE_PID_IS_EMPTY = 20001;
    public static final int CODE_NO_AD = 20002;
    public static final int CODE_NETWORK_DISCONNECT = 20003;
    public static final int CODE_LOAD_TIME_OUT = 20004;
    public static final int CODE_RESOURCE_DOWNLOAD_FAIL = 20005;
    public static final int CODE_AD_EXPIRED = 20006;
    public static final int CODE_AD_PARSE_ERROR = 20007;
    public static final int CODE_REQUEST_LIMIT = 20008;

    public static final int CODE_SHOW_FAILED = 30001;

    /**
     * The fields are public and final, so the getters and direct reads always agree.
     */
    public final int errorCode;
    public final String errorMsg;

    public CTAdError (int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode () {
        return errorCode;
    }

    public String getErrorMsg () {
        return errorMsg;
    }

    @Override
    public String toString () {
        // The code is appended to the builder first; the message and closing text are then handed
        // to StringUtils.concat.
        return StringUtils.joinStrings (new StringBuilder ("CTAdError{errorCode=").append (errorCode).append (", errorMsg='"), errorMsg, "'}");
    }
}
