/*
 * Radio category from the music API together with its radios; gson fills both levels, the category
 * from category_id, category_name, type and radios, and each Radio from radio_id and radio_name.
 */
package com.selvanix.sdk;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 电台分类和它的子电台；子电台的歌曲用 XiamiSDK.fetchRadioDetail(type, 子电台 id) 取。
 */
public class OnlineRadioCategory {

    /**
     * One radio inside a category; its id is what is passed on to fetch that radio's songs.
     */
    public static class Radio {
        @SerializedName("radio_id")
        private long id;
        @SerializedName("radio_name")
        private String radioName;

        public long getId() {
            return id;
        }

        public String getRadioName() {
            return radioName;
        }
    }

    @SerializedName("category_id")
    private long id;
    @SerializedName("category_name")
    private String categoryName;
    @SerializedName("type")
    private int type;
    /**
     * Null when the reply has no radios key, so check it before iterating.
     */
    @SerializedName("radios")
    private List<Radio> radios;

    public long getId() {
        return id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getType() {
        return type;
    }

    public List<Radio> getRadios() {
        return radios;
    }
}
