/*
 * Fragment base requiring every subclass to report readiness via isReady.
 */
package com.obsavel.videoeditor.fragment;

import androidx.fragment.app.Fragment;

public abstract class BaseVisibilityFragment extends Fragment {
    public interface Callback {
    }

    abstract public boolean isReady();
}
