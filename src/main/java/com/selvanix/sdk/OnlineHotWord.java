/*
 * One hot search word, read by gson from the reply key named key.
 */
package com.selvanix.sdk;

import com.google.gson.annotations.SerializedName;

public class OnlineHotWord {

    @SerializedName("key")
    private String word;

    public String getWord() {
        return word;
    }
}
