package com.jc.self;

/**
 * Asked by CjListView for the next page of rows.
 */
public interface ILoadListener {
    /**
     * @param viewId the id of the list that asks, so one listener can serve several lists
     */
    void loadData(int viewId);
}
