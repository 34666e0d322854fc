package com.meishu.sdk.core.loader;

// Stand-in for the Meishu ad SDK (not served): told when the shown ad is clicked.
public interface InteractionListener {
    void onAdClicked();
}
