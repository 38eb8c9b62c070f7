/*
 * Request with a page number and size; LazyLoadListViewFiller sets the page before each fetch.
 */
package org.lanravio.http.frame.packet;

public interface PageableRequest extends ApiRequest {

    public int getCurrentPage();

    public int getPageSize();

    public void setCurrentPage(int currentPage);

    public void setPageSize(int pageSize);
}
