package com.selvanix.sdk;

/**
 * 排行榜，getId 是接口 Ranking.index 的 id。
 */
public enum RankType {
    /**
     * The strings are what Ranking.index receives. Renaming a constant leaves the sent id
     * unchanged.
     */
    NEW_SONGS("new"),   //新歌榜
    HOT_SONGS("hot");   //热歌榜

    private final String id;

    RankType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
