/*
 * Extracts one page's items; a null or empty result ends loading in LazyLoadListViewFiller.
 */
package org.lanravio.http.frame.toolbox;

import java.util.Collection;

import org.lanravio.http.frame.packet.ApiResponse;

/**
 * 从一页的响应中取出该页的条目
 */
public interface CollectionFetcher {

    Collection<?> fetch(ApiResponse<?> response);
}
