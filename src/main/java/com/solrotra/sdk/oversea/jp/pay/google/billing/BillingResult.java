/*
 * Pairs a numeric billing response code with a readable message. Code 0 alone counts as success,
 * and any other value counts as failure.
 */
package com.solrotra.sdk.oversea.jp.pay.google.billing;

public class BillingResult {
    int responseCode;
    String message;

    public BillingResult(int response, String text) {
        this.responseCode = response;
        // Blank or whitespace-only text falls back to BillingHelper.getResponseDesc(response). Any
        // other text gets that description appended, so "Timeout" with code 6 becomes "Timeout
        // (response: " + the description of 6 + ")".
        boolean noText = (text == null) || (text.trim().length() == 0);
        if (noText) {
            this.message = BillingHelper.getResponseDesc(response);
            return;
        }
        this.message = (text + " (response: " + BillingHelper.getResponseDesc(response) + ")");
    }

    public String getMessage() {
        return this.message;
    }

    public int getResponse() {
        return this.responseCode;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public boolean isSuccess() {
        return (this.responseCode == 0);
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
