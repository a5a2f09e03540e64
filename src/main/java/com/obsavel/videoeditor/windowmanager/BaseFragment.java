/*
 * Combines resumed, user-visible-hint and not-hidden into one visibility flag. The flag is
 * re-checked after each of those four callbacks, and onVisibilityChanged is called only when the
 * result flips.
 */
package com.obsavel.videoeditor.windowmanager;

import androidx.fragment.app.Fragment;

/** A fragment told when it comes into and goes out of the user's view (resumed, hint visible, not hidden). */
public class BaseFragment extends Fragment {
    /**
     * Last reported state. It starts false, so the first resume while visible reports true.
     */
    private boolean visible;

    private void updateVisibility() {
        boolean now = isResumed() && getUserVisibleHint() && !isHidden();
        if (now != visible) {
            visible = now;
            onVisibilityChanged(now);
        }
    }

    /**
     * Runs once per change, never twice in a row with the same value.
     */
    protected void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateVisibility();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisibility();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisibility();
    }
}
