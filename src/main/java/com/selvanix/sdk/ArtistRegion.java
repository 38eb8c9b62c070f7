package com.selvanix.sdk;

/**
 * 艺人所在区域，getRegionId 是接口 Artist.chartlets 的 region。
 */
public enum ArtistRegion {
    CHINESE("chinese"),     //华语
    WESTERN("western"),     //欧美
    JAPANESE_KOREAN("jk");  //日韩

    private final String regionId;

    /**
     * regionId is the value the API uses, not the enum name; JAPANESE_KOREAN uses "jk".
     */
    ArtistRegion(String regionId) {
        this.regionId = regionId;
    }

    public String getRegionId() {
        return regionId;
    }
}
