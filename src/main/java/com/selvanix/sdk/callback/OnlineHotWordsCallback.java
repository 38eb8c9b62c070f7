/*
 * Callback taking a result code and a list of hot words.
 */
package com.selvanix.sdk.callback;

import com.selvanix.sdk.OnlineHotWord;

import java.util.List;

public interface OnlineHotWordsCallback {
    void onResponse(int code, List<OnlineHotWord> result);
}
