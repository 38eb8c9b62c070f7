/*
 * Album record from the music API, filled by gson from the album_id, album_name, artist_id and
 * artist_name keys and read through getters.
 */
package com.selvanix.sdk;

import com.google.gson.annotations.SerializedName;

public class OnlineAlbum {

    /**
     * Left at 0 when the reply has no album_id.
     */
    @SerializedName("album_id")
    private long id;
    @SerializedName("album_name")
    private String albumName;
    @SerializedName("artist_id")
    private long artistId;
    @SerializedName("artist_name")
    private String artistName;

    public long getId() {
        return id;
    }

    public String getAlbumName() {
        return albumName;
    }

    public long getArtistId() {
        return artistId;
    }

    public String getArtistName() {
        return artistName;
    }
}
