package app.ads.sdk.core.api.common.net;

/**
 * Stand-in for the ad SDK core's server answer (outside code that can't be had): code, msg and data.
 */
public class ApiResponse<T> {
    private final int code;
    private final String msg;
    private final T data;

    public ApiResponse(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
