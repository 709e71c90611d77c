package com.calterex.braecowaiter.UIs;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A pager page that loads its data only once it is shown: lazyLoad runs whenever the page becomes
 * visible, and once its view exists if it is visible from the start.
 */
public abstract class LazyFragment extends Fragment {

    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isVisible = getUserVisibleHint();
        lazyLoad();
    }

    protected abstract void lazyLoad();
}
