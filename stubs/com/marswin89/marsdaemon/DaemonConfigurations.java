// Stand-in for the marsdaemon library's configuration: the two daemon processes and a listener.
package com.marswin89.marsdaemon;

import android.content.Context;

public class DaemonConfigurations {
    public final DaemonConfiguration configuration1;
    public final DaemonConfiguration configuration2;
    public final DaemonListener listener;

    public DaemonConfigurations(DaemonConfiguration configuration1,
                                DaemonConfiguration configuration2,
                                DaemonListener listener) {
        this.configuration1 = configuration1;
        this.configuration2 = configuration2;
        this.listener = listener;
    }

    public static class DaemonConfiguration {
        public final String processName;
        public final String serviceName;
        public final String receiverName;

        public DaemonConfiguration(String processName, String serviceName, String receiverName) {
            this.processName = processName;
            this.serviceName = serviceName;
            this.receiverName = receiverName;
        }
    }

    public interface DaemonListener {
        void a();

        void a(Context context);

        void b(Context context);
    }
}
