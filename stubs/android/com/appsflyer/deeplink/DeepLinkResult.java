// Stand-in for the AppsFlyer SDK's deep link result: the outcome of resolving a deep link.
package com.appsflyer.deeplink;

public class DeepLinkResult {
    private final String status;
    private final String deepLinkValue;

    public DeepLinkResult(String status, String deepLinkValue) {
        this.status = status;
        this.deepLinkValue = deepLinkValue;
    }

    @Override
    public String toString() {
        return "DeepLinkResult{status=" + status + ", deepLinkValue=" + deepLinkValue + "}";
    }
}
