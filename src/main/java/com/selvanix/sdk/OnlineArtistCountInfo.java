/*
 * Song and album counts for an artist, filled by gson by field name and left at 0 when absent.
 */
package com.selvanix.sdk;

/**
 * 艺人的统计（接口 Artist.count 的 counts，gson 按字段名映射）。
 */
public class OnlineArtistCountInfo {

    private int songs;
    private int albums;

    public int getSongs() {
        return songs;
    }

    public int getAlbums() {
        return albums;
    }
}
