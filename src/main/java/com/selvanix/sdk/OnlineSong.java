/*
 * Song record from the music API, one class for list, detail and file replies: gson fills
 * whichever mapped keys a reply carries and leaves the rest at 0 or null, so the same getter can
 * return a value or null depending on which call produced the object.
 */
package com.selvanix.sdk;

import com.google.gson.annotations.SerializedName;

/**
 * 接口的歌曲。列表只带 song_id 和 song_name，详情（SongDetail）另有艺人、唱片和歌词文件，
 * 歌曲文件（SongFile）再有 listen_file。
 */
public class OnlineSong {

    /** 音质，按 ordinal 发给接口 */
    public enum Quality {
        /**
         * L is the only constant, so the ordinal sent is 0; inserting a constant before it would
         * change what the API receives.
         */
        L   //标准音质
    }

    /**
     * The long ids are 0 when a reply omits them, so 0 is not a real id.
     */
    @SerializedName("song_id")
    private long id;
    @SerializedName("song_name")
    private String songName;
    @SerializedName("artist_id")
    private long artistId;
    @SerializedName("artist_name")
    private String artistName;
    @SerializedName("album_id")
    private long albumId;
    @SerializedName("album_name")
    private String albumName;
    @SerializedName("lyric_file")
    private String lyricFile;
    @SerializedName("listen_file")
    private String listenFile;

    public long getId() {
        return id;
    }

    public String getSongName() {
        return songName;
    }

    public long getArtistId() {
        return artistId;
    }

    public String getArtistName() {
        return artistName;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getLyricFile() {
        return lyricFile;
    }

    public String getListenFile() {
        return listenFile;
    }
}
