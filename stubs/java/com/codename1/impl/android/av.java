// Stand-in for the Codename One Android port, which is not available here: only the members
// that TVPortalActivity calls.
package com.codename1.impl.android;

import android.app.Activity;

public abstract class av extends Activity {
    protected abstract Object b();

    protected abstract boolean c();
}
