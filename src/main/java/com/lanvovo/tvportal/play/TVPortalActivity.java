/*
 * Activity that runs start-up once per process: it registers two class mappings, calls n.a with
 * itself, builds the shared TVPortalApp and posts a LifecycleEvent. Each later resume, pause and
 * destroy posts a further LifecycleEvent through n.b().
 */
package com.lanvovo.tvportal.play;

import android.os.Bundle;

import com.tvportal.app.TVPortalApp;
import com.codename1.impl.android.av;
import com.codename1.impl.android.b_2;
import com.codename1.impl.android.bl;
import com.codename1.impl.android.bm;
import com.codename1.impl.android.c;
import com.codename1.l.n;

public class TVPortalActivity extends av {
    /**
     * Static, so it outlives a single activity instance; null means start-up has not yet run.
     */
    static TVPortalApp application;

    private void registerClassMappings() {
        com.codename1.k.a_2.a(b_2.class, c.class);
        com.codename1.k.a_2.a(bl.class, bm.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null == application) {
            //initialize the class mappings
            registerClassMappings();

            // Runs after the mappings are registered and before the application is built and the
            // first event is posted.
            n.a(this);
            application = new TVPortalApp();
            n.b().a(new LifecycleEvent(this, 1));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        n.b().a(new LifecycleEvent(this, 2));
    }

    @Override
    protected void onPause() {
        super.onPause();
        n.b().a(new LifecycleEvent(this, 3));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        n.b().a(new LifecycleEvent(this, 4));
    }

    @Override
    protected Object b() {
        return application;
    }

    @Override
    protected boolean c() {
        return true;
    }

}
