/*
 * Callback taking a result code and a list of songs.
 */
package com.selvanix.sdk.callback;

import com.selvanix.sdk.OnlineSong;

import java.util.List;

public interface OnlineSongsCallback {
    void onResponse(int code, List<OnlineSong> result);
}
