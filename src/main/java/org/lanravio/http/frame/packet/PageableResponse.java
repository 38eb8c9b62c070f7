/*
 * Response with paging totals; LazyLoadListViewFiller stops once its item count reaches
 * getTotalCount.
 */
package org.lanravio.http.frame.packet;

public interface PageableResponse<T> extends ApiResponse<T> {

    public boolean isReachEnd();

    public int getTotalCount();

    public int getPageCount();
}
