/*
 * Playlist record from the music API, filled by gson from collect_id, collect_name and user_name;
 * a missing key leaves id at 0 or a name null.
 */
package com.selvanix.sdk;

import com.google.gson.annotations.SerializedName;

/**
 * 精选集（歌单）。
 */
public class OnlineCollect {

    @SerializedName("collect_id")
    private long id;
    @SerializedName("collect_name")
    private String collectName;
    @SerializedName("user_name")
    private String userName;

    public long getId() {
        return id;
    }

    public String getCollectName() {
        return collectName;
    }

    public String getUserName() {
        return userName;
    }
}
