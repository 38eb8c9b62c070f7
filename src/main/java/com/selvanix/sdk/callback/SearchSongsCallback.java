/*
 * Callback taking a result code and a pair of search total and songs.
 */
package com.selvanix.sdk.callback;

import android.util.Pair;

import com.selvanix.sdk.OnlineSong;
import com.selvanix.sdk.QueryInfo;

import java.util.List;

public interface SearchSongsCallback {
    void onResponse(int code, Pair<QueryInfo, List<OnlineSong>> result);
}
