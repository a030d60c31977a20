package com.mivorio.dev86290.app255458;

import android.app.Activity;

public final class HomeAsUpPolicy {
    private boolean useHomeAsUp;
    private boolean resolved;

    /**
     * Computed on the first call and cached, so later arguments are ignored. The result is false
     * only for "none" with no parent activity.
     */
    public final boolean shouldUseHomeAsUp(Activity activity, String string) {
        if (!this.resolved) {
            String message = "shouldUseHomeAsUp called from " + activity;
            this.useHomeAsUp = !"none".equals(string) || ActionBarHelper.findParent(activity) != null;
            this.resolved = true;
        }
        return this.useHomeAsUp;
    }
    /** The name some screens call shouldUseHomeAsUp by. */
    public final boolean isEnabled(Activity activity, String string) {
        return shouldUseHomeAsUp(activity, string);
    }
}
