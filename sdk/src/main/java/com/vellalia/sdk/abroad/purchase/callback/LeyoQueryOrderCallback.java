package com.vellalia.sdk.abroad.purchase.callback;

import com.vellalia.sdk.callback.QueryOrderCallback;

/**
 * onResult(String) receives {"data":[...]} with the orders the server lists.
 */
public interface LeyoQueryOrderCallback extends QueryOrderCallback {
}
