package com.scwang.smartrefresh.layout.constant;

// Stand-in for SmartRefreshLayout 1.x (not served): what a refresh layout is doing.
public enum RefreshState {
    None,
    PullDownToRefresh,
    PullUpToLoad,
    Refreshing,
    Loading
}
