/*
 * Holds one search total, 0 until the code that reads the reply calls setResultCount.
 */
package com.selvanix.sdk;

/**
 * 搜索的总结果数（接口的 total_number），不分页。
 */
public class QueryInfo {

    private int resultCount;

    public int getResultCount() {
        return resultCount;
    }

    public void setResultCount(int resultCount) {
        this.resultCount = resultCount;
    }
}
