/*
 * Pairs a result code with a message, where code 0 means success and every other code means
 * failure. The text always includes BillingClient.getMessage for the code, with a non-blank caller
 * message placed in front of it.
 */
package com.zenrevan.call.billing;

import util.text.codec.StringDecoder;

/**
 * 结果码及其提示信息
 */
public class LicenseStatus2 {
    int code;
    String message;

    /**
     * @param code    错误码 参考 {@link BillingClient#getMessage(int)}
     * @param message 错误提示
     */
    public LicenseStatus2(int code, String message) {
        this.code = code;
        // A null, empty or whitespace-only message leaves only the text looked up for the code.
        if (message == null || message.trim().length() == 0) {
            this.message = BillingClient.getMessage(code);
        } else {
            this.message = message + StringDecoder.decode("") + BillingClient.getMessage(code) + StringDecoder.decode("");
        }
    }

    public String getMessage() {
        return message;
    }

    /**
     * 返回错误码
     *
     * @return 错误码 参考 {@link BillingClient#getMessage(int)}
     */
    public int getCode() {
        return code;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public boolean isSuccess() {
        // Only exactly zero counts as success, so negative codes are failures too.
        return code == 0;
    }

    @Override
    public String toString() {
        return StringDecoder.decode("") + getMessage();
    }
}
