package com.scwang.smartrefresh.layout.listener;

// Stand-in for SmartRefreshLayout 1.x (not served).

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(@NonNull RefreshLayout refreshLayout);
}
