package com.dorratra.EasyN;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's own stand-ins that let the app's tab host run as on a phone. Listed in
 * robolectric.properties, so the start and every test use them.
 */
public class HostShadows {

    /** LocalActivityManager's starts ask this; Robolectric's package manager cannot answer. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
            isInAndroidSdk = false)
    public static class SdkSandboxActivityAuthority {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            // Answering false keeps every intent on the normal activity start path.
            return false;
        }
    }

    /** Gives back the real TabHost, which starts each tab's activity. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /**
     * An activity embedded in a group (LocalActivityManager) has that group as its parent, and
     * finish() hands it to the parent's finishFromChild, as on a phone.
     */
    @Implements(Activity.class)
    public static class EmbeddedActivity extends ShadowActivity {
        @Implementation
        @Override
        protected Activity getParent() {
            // mParent is set when LocalActivityManager attaches the activity. It is null for an
            // activity started on its own.
            return ReflectionHelpers.getField(realActivity, "mParent");
        }

        @Implementation
        @Override
        protected void finish() {
            // An embedded activity lets its group finish it. An activity with no parent finishes
            // as usual.
            Activity parent = getParent();
            if (parent != null)
                parent.finishFromChild(realActivity);
            else
                super.finish();
        }
    }

    /** Gives back the real TabSpec. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
