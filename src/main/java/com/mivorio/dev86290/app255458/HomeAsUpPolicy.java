/*
 * Decides once whether to show home-as-up: true unless mode is "none", or when a parent activity
 * is found; later calls return the stored answer whatever their arguments.
 */
package com.mivorio.dev86290.app255458;

import android.app.Activity;

public final class HomeAsUpPolicy {
    private boolean useHomeAsUp;
    private boolean resolved;

    public final boolean shouldUseHomeAsUp(Activity activity, String mode) {
        if (!this.resolved) {
            String message = "shouldUseHomeAsUp called from " + activity;
            this.useHomeAsUp = !"none".equals(mode) || ActionBarHelper.findParent(activity) != null;
            this.resolved = true;
        }
        return this.useHomeAsUp;
    }
}
