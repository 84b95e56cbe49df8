/*
 * Helpers that SDK fragments use to act through their host activity: toasts, opening another
 * fragment in the host's container, going back and closing. Each helper first checks that there is
 * a host, so calling one after the fragment is detached does nothing instead of throwing.
 */
package com.solrotra.sdk.oversea.jp.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Toast;

/**
 * Base of the SDK's fragments, hosted by a BaseActivity.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    public void showShortToast(int resId) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
        }
    }

    public void showShortToast(String text) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        }
    }

    public void openNewFragmentWithoutAnimation(Fragment fragment) {
        FragmentActivity activity = getActivity();
        // Only BaseActivity knows the container id, so under any other host this call is ignored.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).openNewFragmentWithoutAnimation(fragment);
        }
    }

    /**
     * Returns to the previous fragment.
     */
    public void back() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            // Undoes the last replace made by openNewFragmentWithoutAnimation. On the first
            // fragment the back stack is empty and nothing happens.
            fragmentManager.popBackStack();
        }
    }

    /**
     * Closes the hosting activity through its own exit().
     */
    public void exit() {
        FragmentActivity activity = getActivity();
        // BaseActivity.exit is used so that a subclass's override runs; a plain activity is simply
        // finished.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).exit();
        } else if (activity != null) {
            activity.finish();
        }
    }
}
