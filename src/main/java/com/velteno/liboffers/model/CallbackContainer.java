package com.velteno.liboffers.model;

/**
 * The outcome of a blocking call: success, the reason of a failure, and the result.
 */
public class CallbackContainer<T> {
    private boolean success;
    private String reason;
    private T result;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
