/*
 * A checked exception that carries a BillingResult. Every constructor builds or takes a
 * BillingResult and uses its composed message as the exception message, so getResult exposes the
 * response code behind the failure.
 */
package com.solrotra.sdk.oversea.jp.pay.google.billing;

public class IabException extends Exception {

    BillingResult mResult;

    public IabException(int response, String message) {
        this(new BillingResult(response, message));
    }

    public IabException(BillingResult response) {
        this(response, null);
    }

    /**
     * The cause may be null, which is what the single-argument constructor passes.
     */
    public IabException(BillingResult response, Exception cause) {
        super(response.getMessage(), cause);
        mResult = response;
    }

    public IabException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }

    /** Returns the IAB result (error) that this exception signals. */
    public BillingResult getResult() { return mResult; }
}
