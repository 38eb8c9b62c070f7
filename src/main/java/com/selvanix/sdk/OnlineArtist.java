/*
 * Artist record from the music API, filled by gson from artist_id, artist_name and region; region
 * is kept as the raw string the reply carries.
 */
package com.selvanix.sdk;

import com.google.gson.annotations.SerializedName;

public class OnlineArtist {

    @SerializedName("artist_id")
    private long id;
    @SerializedName("artist_name")
    private String artistName;
    /** ArtistRegion 的 regionId */
    @SerializedName("region")
    private String region;

    public long getId() {
        return id;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getRegion() {
        return region;
    }
}
