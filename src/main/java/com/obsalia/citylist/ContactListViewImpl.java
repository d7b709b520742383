/*
 * Ties fast scrolling to search mode: setInSearchMode(true) turns the fast-scroll thumb off, and
 * false turns it back on.
 */
package com.obsalia.citylist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 城市搜索列表。搜索模式下结果很少，关掉快速滚动条。
 */
public class ContactListViewImpl extends ListView {

    public ContactListViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInSearchMode(boolean inSearchMode) {
        setFastScrollEnabled(!inSearchMode);
    }
}
