// Stand-in for the marsdaemon library's configuration: the two daemon processes and a listener.
package com.marswin89.marsdaemon;

import android.content.Context;

public class DaemonConfigurations {

    public DaemonConfigurations(DaemonConfiguration configuration1,
                                DaemonConfiguration configuration2,
                                DaemonListener listener) {
    }

    public static class DaemonConfiguration {

        public DaemonConfiguration(String processName, String serviceName, String receiverName) {
        }
    }

    public interface DaemonListener {
        void a();

        void a(Context context);

        void b(Context context);
    }
}
