/*
 * Callback taking a result code and a pair of search total and albums.
 */
package com.selvanix.sdk.callback;

import android.util.Pair;

import com.selvanix.sdk.OnlineAlbum;
import com.selvanix.sdk.QueryInfo;

import java.util.List;

public interface SearchAlbumsCallback {
    void onResponse(int code, Pair<QueryInfo, List<OnlineAlbum>> result);
}
