// Stand-in for the ADSuyi ad SDK's load error.
package cn.zalretro.adsuyi.ad.error;

public class ADSuyiError {
    private final int code;
    private final String message;

    public ADSuyiError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "ADSuyiError{code=" + code + ", message=" + message + "}";
    }
}
