/*
 * Reads ID3 data from an MP3 path through mp3agic; open() builds an Mp3File and turns parse
 * failures into null after logging. readFileTags fills a map from the v1 tag and then the v2 tag,
 * so v2 values overwrite v1 values for the same key, while v1 values stay where v2 has none.
 * readAPIC decodes the v2 album image with the caller's BitmapFactory options.
 */
package com.selvanix.audio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * MP3 文件的 ID3 标签，由 mp3agic 读取。
 */
public class TagReader {

    private static final String TAG = "TagReader";

    /**
     * ID3v2 APIC 帧中的图片；没有图片或读不了文件时返回 null。
     */
    public static Bitmap readAPIC(String path, BitmapFactory.Options options) {
        Mp3File mp3File = open(path);
        if (mp3File == null || !mp3File.hasId3v2Tag()) {
            return null;
        }
        byte[] image = mp3File.getId3v2Tag().getAlbumImage();
        // decodeByteArray can still return null for image data it cannot decode, or when the
        // options ask only for bounds.
        return image == null ? null : BitmapFactory.decodeByteArray(image, 0, image.length, options);
    }

    /**
     * ID3v1 和 ID3v2 标签（两者都有时 ID3v2 的值优先）：title, artist, album, year, track, genre,
     * comment，没有值的不放；读不了文件时返回 null。
     */
    public static Map<String, String> readFileTags(String path) {
        Mp3File mp3File = open(path);
        if (mp3File == null) {
            return null;
        }
        Map<String, String> tags = new HashMap<>();
        if (mp3File.hasId3v1Tag()) {
            putTags(tags, mp3File.getId3v1Tag());
        }
        if (mp3File.hasId3v2Tag()) {
            putTags(tags, mp3File.getId3v2Tag());
        }
        return tags;
    }

    private static void putTags(Map<String, String> tags, ID3v1 tag) {
        put(tags, "title", tag.getTitle());
        put(tags, "artist", tag.getArtist());
        put(tags, "album", tag.getAlbum());
        put(tags, "year", tag.getYear());
        put(tags, "track", tag.getTrack());
        // mp3agic 说 "Unknown" 时标签里没有流派
        if (!"Unknown".equals(tag.getGenreDescription())) {
            put(tags, "genre", tag.getGenreDescription());
        }
        put(tags, "comment", tag.getComment());
    }

    private static void put(Map<String, String> tags, String name, String value) {
        // Null and empty strings are skipped, so an empty v2 field never overwrites a filled v1
        // value.
        if (value != null && !value.isEmpty()) {
            tags.put(name, value);
        }
    }

    private static Mp3File open(String path) {
        try {
            return new Mp3File(path);
        } catch (IOException | UnsupportedTagException | InvalidDataException e) {
            // Only the exception's string form is logged; the stack trace is not.
            Log.e(TAG, path + ": " + e);
            return null;
        }
    }
}
