/*
 * Base for an object that tracks one tool's enabled flag and calls onUpdateState when that flag is
 * first checked or later flips. checkInitialState always reports the state, while updateState
 * reports it only when the recomputed value differs from the stored one.
 */
package com.cynevia.darioandroid.utils.disabler;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.resource.DarioResources;

public abstract class ToolStateUpdater {

    private boolean isEnabled;
    private final String flagKey;

    public ToolStateUpdater() {
        this(null);
    }

    public ToolStateUpdater(String flagKey) {
        this(flagKey, true);
    }

    public ToolStateUpdater(String flagKey, boolean isEnabled) {
        this.flagKey = flagKey;
        this.isEnabled = isEnabled;
    }

    public void onUpdateState(boolean isEnable) {
    }

    public boolean isEnabled(DarioResources res) {
        return ToolStateUtils.isEnabled(res, flagKey);
    }

    /**
     * Example: the stored value is true and the flag now reads "1", so onUpdateState(false) runs
     * once and repeated calls stay silent.
     */
    public void updateState(DarioResources res, String oldRegion, String newRegion) {
        boolean isEnableNew = isEnabled(res);
        if (isEnabled != isEnableNew) {
            isEnabled = isEnableNew;
            onUpdateState(isEnableNew);
        }
    }

    public void checkInitialState() {
        isEnabled = isEnabled(Dario.getInstance().getDarioResources());
        onUpdateState(isEnabled);
    }
}
