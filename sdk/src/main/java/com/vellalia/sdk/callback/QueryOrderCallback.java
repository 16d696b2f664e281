/*
 * Receives the result of an order query as one JSON string.
 */
package com.vellalia.sdk.callback;

public interface QueryOrderCallback {
     void onResult(String json);
}
