/*
 * Callback taking a result code and an artist's song and album counts.
 */
package com.selvanix.sdk.callback;

import com.selvanix.sdk.OnlineArtistCountInfo;

public interface ArtistCountInfoCallback {
    void onResponse(int code, OnlineArtistCountInfo result);
}
