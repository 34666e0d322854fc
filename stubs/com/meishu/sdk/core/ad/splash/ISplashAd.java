package com.meishu.sdk.core.ad.splash;

// Stand-in for the Meishu ad SDK (not served): a loaded splash ad (none in this build).

import com.meishu.sdk.core.loader.InteractionListener;

public interface ISplashAd {
    void setInteractionListener(InteractionListener listener);
}
