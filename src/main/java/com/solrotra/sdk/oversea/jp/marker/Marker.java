package com.solrotra.sdk.oversea.jp.marker;

/**
 * Empty marker interface.
 */
public interface Marker {
}
