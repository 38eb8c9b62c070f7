/*
 * Callback taking a result code and a pair of search total and matching playlists.
 */
package com.selvanix.sdk.callback;

import android.util.Pair;

import com.selvanix.sdk.OnlineCollect;
import com.selvanix.sdk.QueryInfo;

import java.util.List;

public interface SearchCollectsCallback {
    void onResponse(int code, Pair<QueryInfo, List<OnlineCollect>> result);
}
