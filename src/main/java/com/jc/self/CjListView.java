package com.jc.self;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks its ILoadListener for more rows when scrolling comes within
 * preFooterLoadnum rows of the end while fewer rows than dataTotal are shown. It has no header or
 * footer views, so positions index the adapter's data directly.
 */
public class CjListView extends ListView implements AbsListView.OnScrollListener {
    private ILoadListener iLoadListener;
    /**
     * 距底部多少行时加载下一页
     */
    private int preFooterLoadnum;
    /**
     * 数据总条数
     */
    private int dataTotal;
    /**
     * The row count for which loadData was last asked, so one page is asked once.
     */
    private int loadedCount = -1;

    public CjListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list is its own scroll listener. Another setOnScrollListener call replaces it and
        // stops paging.
        setOnScrollListener(this);
    }

    public void setOnILoadListener(ILoadListener iLoadListener) {
        this.iLoadListener = iLoadListener;
    }

    public void setpreFooterLoadnum(int preFooterLoadnum) {
        this.preFooterLoadnum = preFooterLoadnum;
    }

    /**
     * Callers set the total each time they rebuild the list, so the guard starts again.
     */
    public void setDataTotal(int dataTotal) {
        this.dataTotal = dataTotal;
        // -1 never equals a row count, so the next page can be asked again.
        this.loadedCount = -1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A dataTotal of 0 (never set) makes totalItemCount >= dataTotal always true, so nothing
        // is ever loaded.
        if (iLoadListener == null || totalItemCount >= dataTotal || totalItemCount == loadedCount) {
            return;
        }
        // Example: 20 rows with preFooterLoadnum 3 load once the last visible position reaches 16
        // (first + visible >= 17).
        if (firstVisibleItem + visibleItemCount >= totalItemCount - preFooterLoadnum) {
            // This is recorded before the call, so scroll events during the load do not ask again.
            // The guard lifts once the adapter grows.
            loadedCount = totalItemCount;
            iLoadListener.loadData(getId());
        }
    }
}
