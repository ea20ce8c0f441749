package com.sellalia.common.view.internal;

import android.graphics.drawable.Drawable;

/**
 * Texts and icon of the header or footer that a pull reveals.
 */
public interface ILoadingLayout {

    /** Shown while pulling, before the pull is far enough to refresh. */
    void setPullLabel(CharSequence pullLabel);

    /** Shown while the refresh runs. */
    void setRefreshingLabel(CharSequence refreshingLabel);

    /** Shown once releasing would start the refresh. */
    void setReleaseLabel(CharSequence releaseLabel);

    /** Icon beside the label while pulling; null shows none. */
    void setLoadingDrawable(Drawable drawable);
}
