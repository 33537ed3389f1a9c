/*
 * Parses a JSON response body and keeps its externalTransactionToken value as a string.
 */
package com.ixriza.sdk.user.facebook;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public final class TransactionToken {
  public final String token;

  public TransactionToken(String responseBody) throws JSONException {
    JSONObject tokenJson = new JSONObject(responseBody);
    // optString does not throw for a missing key, so only malformed JSON raises JSONException.
    token = tokenJson.optString("externalTransactionToken");
  }

  public @NonNull String getToken() {
    return token;
  }
}
