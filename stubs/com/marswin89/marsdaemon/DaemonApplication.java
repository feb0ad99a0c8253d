// Stand-in for the marsdaemon library's Application base: it takes the daemon configuration of
// its subclass and otherwise behaves as a plain Application (no daemon processes are forked).
package com.marswin89.marsdaemon;

import android.app.Application;
import android.content.Context;

public abstract class DaemonApplication extends Application {

    protected abstract DaemonConfigurations getDaemonConfigurations();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        getDaemonConfigurations();
    }
}
