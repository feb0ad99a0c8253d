/*
 * Collects counters and string events from any thread and groups them, per purpose string, into
 * records on a dedicated looper thread. It then posts each record over HTTP as encoded JSON. A
 * caller runs init once with a context: it fills the static device fields, starts this thread,
 * blocks until the handler exists, queues an update report and hands a delayed reload of saved
 * reports to the executor. Static add and log methods wrap each event in a ReportItem inside a
 * message with code 88, with the purpose in its bundle. The looper replays that item into the
 * record for its purpose and arms a delayed message 66 that flushes every record. When a record
 * can't be sent, because there is no network or all three posts fail, its serialized bytes go to a
 * private file that loadOffline reads back later.
 */
package com.velvitra.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single instance is both the worker thread and the owner of recordMap. recordMap is read and
 * written only inside handler callbacks that run on this thread.
 */
public class ReportKit extends Thread {
    private static boolean testHost = false;
    private static boolean debugEnabled = false;
    /**
     * Delay before the flush message fires; the value 10 becomes a 10000 ms delay in
     * scheduleFlush.
     */
    private static int flushIntervalSeconds = 10;
    private static String guid = "";
    private static String license = "";
    private static String proName = "";
    private static String channel = "";
    private static String hostPacket = "";
    private static String version = "";
    private static String country = "";
    private static String language = "";
    private static String osVersion = "";
    private static String osSdkVersion = "";
    private static String extraInfo = "";
    private static String brand = "";
    private static String model = "";
    private static String screen = "";
    private static String ram = "";
    private static String mccmmc = "";
    private static String cpu = "";
    private static String imei = "";
    private static String extraParam = "";
    private static String sdkNameOverride = "";
    /**
     * Runs network posts and the offline reload off the looper thread, with at most 10 tasks at a
     * time.
     */
    private static Executor executor = Executors.newFixedThreadPool(10);
    /**
     * Stays null until run executes, and every add or log method checks it, so events sent before
     * init are dropped rather than queued.
     */
    private static Handler handler = null;
    /**
     * Bundle keys under which sendMessage stores the purpose and code 99 messages carry a
     * parameter name and value.
     */
    private static String purposeKey = "purpose";
    private static String paramNameKey = "MsgParamName";
    private static String paramValueKey = "MsgParamValue";
    private static Context appContext = null;
    /**
     * When false, the add and log methods drop new events; messages already queued are still
     * processed and flushed.
     */
    public static AtomicBoolean enabled = new AtomicBoolean(true);
    /**
     * Supplies the random suffix of offline file names, so two saves in the same millisecond get
     * different names.
     */
    public static Random random = new Random(System.currentTimeMillis());
    private ReportListener listener = null;
    public static long startTime = System.currentTimeMillis();
    private static String sdkName = "mbt";
    private HashMap<String, ReportRecord> recordMap = new HashMap<>();
    /**
     * Created when the class loads, but the thread only starts inside init.
     */
    private static ReportKit instance = new ReportKit();

    static {
        // Marker files in the storage directory switch to the test host and enable debug logging.
        String deviceDir = DeviceInfo.getStorageDir();
        // Only the presence of these files is checked, never their contents, and only once, when
        // the class loads.
        String testFlagPath = deviceDir + File.separator + "55555555";
        String debugFlagPath = deviceDir + File.separator + "00000000";
        File testFlagFile = new File(testFlagPath);
        File debugFlagFile = new File(debugFlagPath);
        if (testFlagFile.exists()) {
            testHost = true;
        }
        if (debugFlagFile.exists()) {
            debugEnabled = true;
        }
    }

    /**
     * Debug output appears only when the marker file turned debugEnabled on; warnings in
     * logWarning are always written.
     */
    private static void logDebug(String tag, String message) {
        if (debugEnabled) {
            Log.d(tag, message);
        }
    }

    // Events are appended, "^" between them, to this item of the record named by their tag.
    private static final int EVENT_ITEM_ID = 1;

    public static void logInfo(String tag, String message) {
        logTagged(tag, message, null);
    }

    /**
     * Joins message and value with "|" (message "open", value "cam" gives "open|cam"). The tag
     * doubles as the purpose, so each tag gets its own record. As a kind 3 item, repeated events
     * are appended with "^" rather than replaced. An empty message is only logged, not reported.
     */
    public static void logTagged(String tag, String message, String value) {
        String event = TextUtils.isEmpty(value) ? message : message + "|" + value;
        logDebug(tag, event);
        if (isEnabled() && handler != null && !TextUtils.isEmpty(message)) {
            sendMessage(handler.obtainMessage(88, new ReportItem(EVENT_ITEM_ID, event, 3)), tag);
        }
    }

    /**
     * Goes to the generic record as a kind 3 item under EVENT_ITEM_ID; an empty message is dropped
     * by addGenericString.
     */
    public static void logMessage(String message) {
        addGenericString(EVENT_ITEM_ID, message);
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, message);
    }

    /**
     * The override wins when non-empty, otherwise the name given to init is used. The result
     * prefixes offline file names, so loadOffline only finds files saved under the same name.
     */
    private static String getSdkName() {
        String name = sdkNameOverride;
        return TextUtils.isEmpty(name) ? getDefaultSdkName() : name;
    }

    private static String getDefaultSdkName() {
        return sdkName;
    }

    private static boolean isEnabled() {
        return enabled.get();
    }

    private ReportKit() {
    }

    public static ReportKit getInstance() {
        return instance;
    }

    @Override
    public void run() {
        // prepare must come before the Handler is built so that the handler binds to this thread's
        // looper.
        Looper.prepare();
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                ReportKit.this.dispatchMessage(message);
            }
        };
        // Wakes waitForThreadStart. handler is assigned first, so init resumes with a usable
        // handler.
        synchronized (this) {
            notifyAll();
        }
        // Blocks for the life of the thread, dispatching every queued message to dispatchMessage.
        Looper.loop();
    }

    /**
     * Code 66 flushes all records, 88 adds an item and 99 sets a record parameter; any other code
     * is ignored.
     */
    private void dispatchMessage(Message message) {
        switch (message.what) {
            case 66:
                flushAllRecords(message);
                break;
            case 88:
                handleRecordMessage(message);
                break;
            case 99:
                handleParamMessage(message);
                break;
        }
    }

    /**
     * The record is created on first use, and the parameter appears in every later JSON report of
     * that record.
     */
    private void handleParamMessage(Message message) {
        if (message != null) {
            String purpose = message.getData().getString(purposeKey);
            String paramName = message.getData().getString(paramNameKey);
            String paramValue = message.getData().getString(paramValueKey);
            getRecord(purpose).putParam(paramName, paramValue);
        }
    }

    /**
     * Records stay in the map after a flush: only their items are cleared, so params and purpose
     * carry over to the next batch.
     */
    private void flushAllRecords(Message message) {
        if (message != null) {
            Iterator<Map.Entry<String, ReportRecord>> iterator = recordMap.entrySet().iterator();
            logDebug("DataReportKit-Camera", "handlerList size = " + recordMap.size());
            while (iterator.hasNext()) {
                iterator.next().getValue().flush();
            }
        }
    }

    /**
     * The first event after a quiet period starts the 10-second timer; later events join that
     * batch without moving it.
     */
    private void handleRecordMessage(Message message) {
        if (message != null) {
            getRecord(message.getData().getString(purposeKey)).replay((ReportItem) message.obj);
            scheduleFlushIfIdle();
        }
    }

    private void scheduleFlushIfIdle() {
        if (handler != null && !handler.hasMessages(66)) {
            scheduleFlush();
        }
    }

    /**
     * The hasMessages check keeps at most one pending flush, so a burst of events produces one
     * flush per interval.
     */
    public static void scheduleFlush() {
        if (handler != null && !handler.hasMessages(66)) {
            handler.sendMessageDelayed(handler.obtainMessage(66), flushIntervalSeconds * 1000);
        }
    }

    /**
     * The count travels as a decimal string in a kind 1 item; the record adds it to any earlier
     * count with the same id.
     */
    public static ReportKit addCount(int id, int count, String purpose) {
        if (isEnabled() && handler != null) {
            sendMessage(handler.obtainMessage(88, new ReportItem(id, count + "", 1)), purpose);
        }
        return instance;
    }

    /**
     * Adds 1 to counter id in the generic record.
     */
    public static ReportKit addGenericCount(int id) {
        addCount(id, 1, "generic");
        return instance;
    }

    /**
     * A kind 2 item replaces any earlier value with the same id in that record. An empty value is
     * dropped, and an empty purpose lands in the generic record through getRecord.
     */
    public static ReportKit addStringItem(int id, String value, String purpose) {
        if (isEnabled() && handler != null && !TextUtils.isEmpty(value)) {
            sendMessage(handler.obtainMessage(88, new ReportItem(id, value, 2)), purpose);
        }
        return instance;
    }

    /**
     * A kind 3 item: repeated values for the same id are joined with "^" and sent as a JSON array.
     */
    public static ReportKit addGenericString(int id, String value) {
        if (isEnabled() && handler != null && !TextUtils.isEmpty(value)) {
            sendMessage(handler.obtainMessage(88, new ReportItem(id, value, 3)), "generic");
        }
        return instance;
    }

    /**
     * message.obj already holds the item; the purpose rides in a fresh bundle. Callers must have
     * checked that handler is non-null.
     */
    private static void sendMessage(Message message, String purpose) {
        Bundle bundle = new Bundle();
        bundle.putString(purposeKey, purpose);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * A null or empty key maps to "generic"; a new record is created on the first event for each
     * purpose.
     */
    private ReportRecord getRecord(String key) {
        ReportRecord record;
        if (TextUtils.isEmpty(key)) {
            key = "generic";
        }
        if (recordMap.containsKey(key)) {
            record = recordMap.get(key);
        } else {
            if (recordMap.containsKey(key)) {
                record = recordMap.get(key);
            } else {
                record = createRecord(key);
                recordMap.put(key, record);
            }
        }
        return record;
    }

    /**
     * Only the first call with a non-null context does any work, because it sets appContext; later
     * calls, even with another listener or name, are ignored.
     */
    public synchronized void init(final Context context, String guidValue, ReportListener reportListener, String name) {
        Log.d("DataReportKit-Camera", "enter init");
        if (appContext == null && context != null) {
            Log.d("DataReportKit-Camera", "==do init==");
            appContext = context.getApplicationContext();
            sdkName = name;
            listener = reportListener;
            // Device fields are filled before any record exists, because the ReportRecord
            // constructor copies them.
            initDeviceParams(guidValue);
            start();
            // Must finish before sendUpdateReport, since addStringItem drops items while handler
            // is null.
            waitForThreadStart();
            sendUpdateReport();
            reportOfflineData(context);
        }
    }

    /**
     * init holds this monitor, so run cannot enter its synchronized block until wait releases it,
     * and the notifyAll cannot arrive before the wait.
     */
    private synchronized void waitForThreadStart() {
        try {
            wait();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        Log.d("devuser", "waitThreadStart : " + System.currentTimeMillis());
    }

    /**
     * Each field is set only while still empty, so values already present are kept.
     */
    private void initDeviceParams(String guidValue) {
        if (TextUtils.isEmpty(guid)) {
            guid = guidValue;
        }
        if (TextUtils.isEmpty(hostPacket)) {
            hostPacket = appContext.getPackageName();
        }
        try {
            appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        if (TextUtils.isEmpty(version)) {
            try {
                PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                // The version code becomes a decimal string; "unknown" is used if the package
                // lookup fails.
                version = packageInfo.versionCode + "";
            } catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
                version = "unknown";
            }
        }
        if (TextUtils.isEmpty(country)) {
            country = DeviceInfo.getCountry(appContext);
        }
        if (TextUtils.isEmpty(language)) {
            language = DeviceInfo.getLanguage(appContext);
        }
        if (TextUtils.isEmpty(osVersion)) {
            osVersion = Build.VERSION.RELEASE;
        }
        if (TextUtils.isEmpty(osSdkVersion)) {
            osSdkVersion = Build.VERSION.SDK;
        }
        if (TextUtils.isEmpty(brand)) {
            brand = Build.BRAND;
        }
        if (TextUtils.isEmpty(model)) {
            model = Build.MODEL;
        }
        if (TextUtils.isEmpty(screen)) {
            screen = DeviceInfo.getScreenSize(appContext);
        }
        if (TextUtils.isEmpty(ram)) {
            ram = DeviceInfo.getRamSize(appContext);
        }
        if (TextUtils.isEmpty(mccmmc)) {
            mccmmc = DeviceInfo.getMccMnc(appContext);
        }
        if (TextUtils.isEmpty(cpu)) {
            cpu = DeviceInfo.getCpuInfo();
        }
        if (TextUtils.isEmpty(imei)) {
            imei = DeviceInfo.getImei(appContext);
        }
    }

    /**
     * Item updateItemId with "uu" goes to the generic record. addString flushes it as a report of
     * its own with updateFlag set, which selects the update query in buildUrl.
     */
    private void sendUpdateReport() {
        addStringItem(ReportRecord.updateItemId, "uu", "");
        scheduleFlush();
    }

    /**
     * testHost picks one of two hosts; the update flag picks one of two query strings for the same
     * script.
     */
    private static String buildUrl(boolean updateReport) {
        String urlStr;
        if (testHost) {
            urlStr = "http://dev-server.example:8888/cgi-bin-py/ad_sdk.cgi";
        } else {
            urlStr = "http://sync.example/cgi-bin-py/ad_sdk.cgi";
        }
        urlStr = updateReport ? (urlStr + "?ty=uu&enc=2&bt=1") : (urlStr + "?ty=act&enc=2&bt=1");
        return urlStr;
    }

    /**
     * Sleeps 15 s on an executor thread, then resends saved records only if the network is up. A
     * resend that fails again is saved under a new file name, and loadOffline deletes the files it
     * read, so each saved report is retried once per load.
     */
    private static void reportOfflineData(final Context context) {
        logDebug("DataReportKit-Camera", "enter report offline data");
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(15000);
                        if (DeviceInfo.isNetworkAvailable(context)) {
                            ReportRecord[] records = ReportRecord.loadOffline(context);
                            logDebug("DataReportKit-Camera", "offline report count = " + records.length);
                            if (records != null && records.length > 0) {
                                for (ReportRecord record : records) {
                                    record.flush();
                                }
                            }
                        }
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The listener sees each new record once. SDKName is added only when a listener is set, and
     * putParam overrides any value the listener set for that key.
     */
    private ReportRecord createRecord(String purpose) {
        ReportRecord record = new ReportRecord(purpose);
        if (listener != null) {
            listener.onRecordCreated(record, purpose);
            record.putParam("SDKName", sdkName);
        }
        return record;
    }

    /**
     * Kind 1 is a counter, 2 a single string and 3 a "^"-joined list; being Serializable lets
     * items travel inside saved records.
     */
    public static class ReportItem implements Serializable {
        private String value;
        private int id;
        private int kind;

        ReportItem(int id, String value, int kind) {
            this.id = id;
            this.value = value;
            this.kind = kind;
        }

        /**
         * Produces {"t": kind, "v": value}; for kind 3, "a^b" becomes ["a","b"]. A JSONException
         * is printed and the object is returned as far as it was filled.
         */
        public JSONObject toJson() {
            JSONObject object = null;
            try {
                object = new JSONObject();
                object.put("t", kind);
                if (kind == 3) {
                    String[] savedValues = value.split("\\^");
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < savedValues.length; i++) {
                        array.put(i, savedValues[i]);
                    }
                    object.put("v", array);
                } else {
                    object.put("v", value);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            return object;
        }

        public void append(String value) {
            this.value = this.value + "^" + value;
        }
    }

    /**
     * One batch per purpose: params hold the device fields and putParam values, and items are
     * keyed "T" plus the id. The whole record is serialized when it has to be saved offline.
     */
    public static class ReportRecord implements Serializable {
        private HashMap<String, String> params = new HashMap<>(20);
        /**
         * Adding a string with this id sends it as a separate update report rather than as part of
         * the batch.
         */
        private static int updateItemId = 10000;
        /**
         * True only during the inner flush in addString; send copies it before the post runs.
         */
        private boolean updateFlag = false;
        private HashMap<String, ReportItem> items = new HashMap<>();
        /**
         * Sent as rpt_pps; setPps ignores empty values, so this default stays unless a purpose is
         * given.
         */
        private String pps = "generic";

        /**
         * The static values are copied at construction, so later changes to the statics don't
         * reach existing records.
         */
        public ReportRecord(String purpose) {
            setPps(purpose);
            params.put("GUID", guid);
            params.put("License", license);
            params.put("ProName", proName);
            params.put("Cha", channel);
            params.put("HostPacket", hostPacket);
            params.put("Ver", version);
            params.put("Country", country);
            params.put("Language", language);
            params.put("OsVersion", osVersion);
            params.put("OsSDKVersion", osSdkVersion);
            params.put("Brand", brand);
            params.put("Model", model);
            params.put("Screen", screen);
            params.put("Ram", ram);
            params.put("Mccmmc", mccmmc);
            params.put("Cpu", cpu);
            params.put("IMEI", imei);
        }

        /**
         * The name has the form L-, SDK name, current millis, a random number and ".log"; the
         * loadOffline filter matches this prefix and ending.
         */
        private String newLogFileName() {
            return "L-" + getSdkName() + "-" + System.currentTimeMillis() + "-" + Math.abs(random.nextInt()) + ".log";
        }

        public ReportRecord setPps(String value) {
            if (!TextUtils.isEmpty(value)) {
                pps = value;
            }
            return this;
        }

        /**
         * An empty record sends nothing. Items are cleared right after send, which has already
         * taken a serialized snapshot for the post and the offline copy.
         */
        public ReportRecord flush() {
            if (items.size() > 0) {
                send();
                items.clear();
            }
            return this;
        }

        private void send() {
            // Serializing before the post gives a byte snapshot that flush can clear and addString
            // can change without affecting the saved copy. An update report is serialized while
            // updateFlag is true, so a reloaded copy is sent again as an update.
            final ByteArrayOutputStream serialized = serialize();
            String strJson = buildJson();
            if (!TextUtils.isEmpty(strJson)) {
                logDebug("DataReportKit-Camera", "will report : " + strJson);
                // Copied because addString resets updateFlag right after flush returns, while the
                // post runs later on the executor.
                final boolean updateReport = updateFlag;
                final byte[] postData = DeviceInfo.encodeData(strJson);
                // Without network the post is skipped and the snapshot is written to a file at
                // once.
                if (DeviceInfo.isNetworkAvailable(appContext)) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            postData(serialized, postData, updateReport);
                        }
                    });
                } else {
                    try {
                        saveOffline(serialized);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        logDebug("DataReportKit-Camera", "saveStreamData failed");
                    }
                }
            } else {
                logDebug("DataReportKit-Camera", "report failed, strJson is empty");
            }
        }

        // Posts the report up to three times; on failure the serialized record is saved for a later retry.
        private void postData(ByteArrayOutputStream serialized, byte[] postData, boolean updateReport) {
            DataOutputStream dos = null;
            boolean postSuccess = false;
            try {
                // Because the check is retry-- > 0, the loop runs with retry logging 2, 1 and 0,
                // which makes three attempts.
                int retry = 3;
                if (postData != null) {
                    logDebug("DataReportKit-Camera", "buu = " + updateReport);
                    String urlStr = buildUrl(updateReport);
                    while (retry-- > 0) {
                        logDebug("DataReportKit-Camera", "send data tryTimes = " + retry);
                        URL url = new URL(urlStr);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        conn.setUseCaches(false);
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("encoding", "UTF-8");
                        dos = new DataOutputStream(conn.getOutputStream());
                        if (dos == null) {
                            break;
                        } else {
                            dos.write(postData, 0, postData.length);
                            dos.flush();
                            int responseCode = conn.getResponseCode();
                            dos.close();
                            conn.disconnect();
                            // A non-200 code loops again. An exception leaves the loop for the
                            // catch blocks, so one exception ends all attempts.
                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                postSuccess = true;
                                logDebug("DataReportKit-Camera", "post data success");
                                break;
                            }
                        }
                    }
                } else {
                    logDebug("DataReportKit-Camera", "reportImpl data is null");
                }
            } catch (ProtocolException ex) {
                ex.printStackTrace();
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if (dos != null) {
                        dos.close();
                    }
                    // Any outcome other than a 200 saves the snapshot, including a null body or an
                    // exception before the loop.
                    if (!postSuccess) {
                        saveOffline(serialized);
                        logDebug("DataReportKit-Camera", "post data failed");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    logDebug("DataReportKit-Camera", "finally exception");
                }
            }
        }

        /**
         * Writes the snapshot to a new private app file; errors are printed and the report is
         * lost.
         */
        private void saveOffline(ByteArrayOutputStream serialized) throws IOException {
            if (serialized != null) {
                try {
                    String fileName = newLogFileName();
                    FileOutputStream out = appContext.openFileOutput(fileName, Context.MODE_PRIVATE);
                    if (out != null) {
                        serialized.writeTo(out);
                        out.close();
                    }
                    serialized.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Writes the record's instance fields (params, items, pps, updateFlag); the static
         * updateItemId is not part of it. After an IOException the buffer holds whatever was
         * written.
         */
        private ByteArrayOutputStream serialize() {
            ByteArrayOutputStream dest = new ByteArrayOutputStream(8192);
            ObjectOutputStream out = null;
            try {
                out = new ObjectOutputStream(dest);
                out.writeObject(this);
                out.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            return dest;
        }

        /**
         * Sums into the existing item: counts 1 then 2 for the same id give "3". If the stored
         * value doesn't parse, it is left unchanged.
         */
        public void addCount(int idx, int v) {
            String key = "T" + idx;
            if (items.containsKey(key)) {
                ReportItem item = items.get(key);
                try {
                    int value = Integer.parseInt(item.value);
                    value += v;
                    item.value = "" + value;
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                    logDebug("DataReportKit-Camera", "addCountItem exception");
                }
            } else {
                items.put("T" + idx, new ReportItem(idx, v + "", 1));
            }
        }

        /**
         * For the update id, the first flush sends pending items so the update report holds only
         * this item, and the second flush sends it with updateFlag set.
         */
        public void addString(int idx, String str) {
            if (idx == updateItemId) {
                flush();
                updateFlag = true;
                items.put("T" + idx, new ReportItem(idx, str, 2));
                flush();
                updateFlag = false;
            } else {
                items.put("T" + idx, new ReportItem(idx, str, 2));
            }
        }

        /**
         * An existing item with this key is extended with "^" whatever its kind, so an id first
         * set through addString stays kind 2 and is sent as one plain string.
         */
        public void appendString(int idx, String str) {
            String key = "T" + idx;
            ReportItem item;
            if (items.containsKey(key)) {
                item = items.get(key);
                if (item != null) {
                    item.append(str);
                }
                items.put("T" + idx, item);
            } else {
                items.put("T" + idx, new ReportItem(idx, str, 3));
            }
        }

        // Reads the saved offline reports; each file that was read back is deleted.
        private static synchronized ReportRecord[] loadOffline(Context context) {
            // Lists files in the app's files directory whose names start with "L-" plus the
            // current SDK name and end in "log".
            String dir = context.getFilesDir().getAbsolutePath();
            File docDir = new File(dir);
            String[] files = docDir.list(new FilenameFilter() {
                @Override
                public boolean accept(File file, String str) {
                    return str.startsWith("L-" + getSdkName()) && str.endsWith("log");
                }
            });
            ObjectInputStream ois = null;
            List<ReportRecord> logItems = new ArrayList<>();
            for (String file : files) {
                boolean deleteImmdediate = false;
                FileInputStream fis = null;
                try {
                    fis = context.openFileInput(file);
                    ois = new ObjectInputStream(fis);
                    Object obj = ois.readObject();
                    if (obj instanceof ReportRecord) {
                        logItems.add((ReportRecord) obj);
                        // A file is deleted only when a ReportRecord was read from it, or in the
                        // StreamCorruptedException case below. Other failures keep the file for
                        // the next load.
                        deleteImmdediate = true;
                    }
                } catch (ClassNotFoundException ex) {
                    ex.printStackTrace();
                } catch (OptionalDataException ex) {
                    ex.printStackTrace();
                } catch (FileNotFoundException ex) {
                    ex.printStackTrace();
                } catch (StreamCorruptedException ex) {
                    ex.printStackTrace();
                    // a corrupt file can never be read back
                    deleteImmdediate = true;
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    try {
                        if (ois != null) {
                            ois.close();
                        }
                        if (fis != null) {
                            fis.close();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }

                if (deleteImmdediate) {
                    String filePath = context.getFilesDir().getAbsolutePath() + File.separator + file;
                    File okFile = new File(filePath);
                    okFile.delete();
                }
            }

            // Returns an empty array rather than null when nothing was read.
            if (logItems != null && logItems.size() > 0) {
                ReportRecord[] records = new ReportRecord[logItems.size()];
                logItems.toArray(records);
                return records;
            } else {
                return new ReportRecord[0];
            }
        }

        /**
         * Without a non-empty HostPacket param the method returns "" and send drops the report.
         * Otherwise params become top-level strings, followed by rpt_pps and each item under its
         * "T" key; counter id 5 with total 3 gives "T5":{"t":1,"v":"3"}.
         */
        private String buildJson() {
            String strJson = "";
            JSONObject jsonObject = new JSONObject();
            try {
                boolean containsHostPacket = params.keySet().contains("HostPacket");
                boolean validateGuid = true;
                if (!containsHostPacket || TextUtils.isEmpty(params.get("HostPacket"))) {
                    validateGuid = false;
                }

                if (validateGuid) {
                    Set<Map.Entry<String, String>> reportValues = params.entrySet();
                    Iterator<Map.Entry<String, String>> iterator = reportValues.iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        String name = entry.getKey();
                        String value = entry.getValue();
                        jsonObject.put(name, value);
                    }
                    if (!TextUtils.isEmpty(pps)) {
                        jsonObject.put("rpt_pps", pps);
                    }

                    Set<Map.Entry<String, ReportItem>> reportItems = items.entrySet();
                    Iterator<Map.Entry<String, ReportItem>> itemIterator = reportItems.iterator();
                    while (itemIterator.hasNext()) {
                        Map.Entry<String, ReportItem> entry = itemIterator.next();
                        ReportItem value = entry.getValue();
                        String name = entry.getKey();
                        JSONObject saveObj = value.toJson();
                        jsonObject.put(name, saveObj);
                        logDebug("DPK_QA", name + " : " + saveObj.toString());
                    }
                    strJson = jsonObject.toString();
                } else {
                    throw new Exception("HostPacket must be contained in report param list");
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                logDebug("DataReportKit-Camera", ex.getMessage());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return strJson;
        }

        /**
         * Can override any field copied by the constructor; setting HostPacket to an empty string
         * stops every later report of this record in buildJson.
         */
        public ReportRecord putParam(String name, String value) {
            params.put(name, value);
            return this;
        }

        /**
         * Kind 1 values are parsed back into int and summed, kind 2 replaces the stored value and
         * kind 3 appends; any other kind is ignored.
         */
        public void replay(ReportItem item) {
            switch (item.kind) {
                case 1:
                    addCount(item.id, Integer.parseInt(item.value));
                    break;
                case 2:
                    addString(item.id, item.value);
                    break;
                case 3:
                    appendString(item.id, item.value);
                    break;
            }
        }
    }
}
