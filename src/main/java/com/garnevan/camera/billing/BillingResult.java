package com.garnevan.camera.billing;

/**
 * Outcome of a billing operation: the service's response code (0 is success) and a message.
 */
public class BillingResult {
    final int response;
    final String message;

    BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response " + response + ")";
    }
}
