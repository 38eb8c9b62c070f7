/*
 * Callback taking a result code and a pair of search total and matching artists.
 */
package com.selvanix.sdk.callback;

import android.util.Pair;

import com.selvanix.sdk.OnlineArtist;
import com.selvanix.sdk.QueryInfo;

import java.util.List;

public interface SearchArtistsCallback {
    void onResponse(int code, Pair<QueryInfo, List<OnlineArtist>> result);
}
