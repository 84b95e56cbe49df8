package com.solrotra.sdk.oversea.jp.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the SDK's activities: shows fragments in one container and reports orientation changes.
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Id of the view that holds the fragments; set by the subclass after setContentView.
     */
    private int containerId;

    /**
     * Last orientation seen, so the hook fires only on a real change.
     */
    private int orientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken in onCreate, so the first configuration change is compared with the starting
        // orientation.
        orientation = getResources().getConfiguration().orientation;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    /**
     * Adds the first fragment to the container. It is not put on the back stack, so popping never
     * leaves the container empty.
     */
    public void addFragmentToStackWithoutAnimation(Fragment fragment) {
        // setContainerId must have been called before this.
        getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment)
                .commit();
    }

    /**
     * Replaces the fragment in the container; the back stack keeps the one it replaced.
     */
    public void openNewFragmentWithoutAnimation(Fragment fragment) {
        // back() pops this transaction and brings the replaced fragment back.
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment)
                .addToBackStack(null)
                .commit();
    }

    public void exit() {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Changes that keep the orientation, such as keyboard or locale, do not reach the hook.
        if (newConfig.orientation != orientation) {
            int oldOrientation = orientation;
            // Updated before the hook runs, so the hook sees the new value as current.
            orientation = newConfig.orientation;
            onScreenOrientationChanged(oldOrientation, newConfig.orientation);
        }
    }

    /**
     * Called when the screen turns between portrait and landscape.
     */
    protected void onScreenOrientationChanged(int oldOrientation, int newOrientation) {
    }
}
