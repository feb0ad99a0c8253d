/*
 * Sends referral broadcasts and package-added events through the app's manifest receivers. It then
 * checks what ends up in preferences, in the channel tracker and in the broadcasts the app itself
 * sends. A referral that offers this app stores its referrer and sets the current channel. A store
 * click recorded for a theme lets that theme's next install send one referrer broadcast back,
 * after which the recorded channel is cleared. Each broadcast is delivered by idling the main
 * looper after sending.
 */
package com.velvitra.receiver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.velvitra.analytics.ReferrerTracker;
import com.velvitra.analytics.StoreTracker;
import com.velvitra.utils.ChannelResolver;
import com.velvitra.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The referrer hand-over between this app and the theme apps it promotes, through both receivers. */
@RunWith(RobolectricTestRunner.class)
public class PackageAddedReceiverTest {

    private static final String SELF = "com.camera.funny.face";
    private static final String THEME = "com.example.facetheme.pirate";
    /**
     * Incoming referrals and the referrer this app sends share this action; orgPkg tells them
     * apart.
     */
    private static final String REFERRER_ACTION = "faceswap.intent.action.INSTALL_REFERRER";

    private final Application app = RuntimeEnvironment.getApplication();

    private void send(Intent intent) {
        // The idle runs the receivers, which Robolectric delivers through the main looper.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Plays the system's part: Robolectric registers the manifest's receivers by their actions
     * alone, so a broadcast with data reaches none; the package manager finds them by the whole filter.
     */
    private void installed(String pkg) throws Exception {
        // The package travels as the intent's data, as in the system's own event, and the query
        // must match exactly one receiver.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(added, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, added);
        // onReceive runs on the test thread; the idle then runs whatever it posted to the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * orgPkg is the sender, offer is the app being promoted, and referrer is a utm string naming
     * the sender.
     */
    private static Intent referral(String orgPkg, String offer) {
        return new Intent(REFERRER_ACTION).putExtra("orgPkg", orgPkg).putExtra("offer", offer)
                .putExtra("referrer", "utm_source=" + orgPkg);
    }

    /**
     * Out of all broadcasts the application has sent so far, keeps only referrer broadcasts whose
     * orgPkg is this app's own package.
     */
    private List<Intent> referrersSent() {
        List<Intent> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (REFERRER_ACTION.equals(intent.getAction()) && SELF.equals(intent.getStringExtra("orgPkg"))) {
                sent.add(intent);
            }
        }
        return sent;
    }

    @Test
    public void aPromotedInstallSendsTheReferrerAndAReferralToThisAppIsStored() throws Exception {
        // this app was installed through another app's referral
        send(referral(THEME, SELF));
        // The channel becomes inner, and the sender's utm string is stored under key_referrer.
        assertEquals("inner", ReferrerTracker.getCurrentChannel());
        assertEquals("utm_source=" + THEME, PrefUtils.getString("key_referrer", ""));

        // The recorded store click is what makes the later install count as promoted; the resolver
        // returns the click's channel, market.
        StoreTracker.logStoreClick("market", THEME);
        assertEquals("market", ChannelResolver.getInstance().resolveChannel(THEME));
        installed(THEME);

        List<Intent> sent = referrersSent();
        assertEquals(1, sent.size());
        Intent referrer = sent.get(0);
        assertEquals(SELF, referrer.getStringExtra("orgPkg"));
        assertEquals(THEME, referrer.getStringExtra("offer"));
        assertEquals("inner", referrer.getStringExtra("channel"));
        // The referrer joins this app's package as source, the click channel as medium, the stored
        // channel as campaign and the theme as content.
        assertEquals("utm_source=" + SELF + "&utm_medium=market&utm_campaign=inner&utm_content=" + THEME,
                referrer.getStringExtra("referrer"));
        // The flag lets the broadcast reach packages in the stopped state, such as a theme app
        // never launched.
        assertTrue((referrer.getFlags() & Intent.FLAG_INCLUDE_STOPPED_PACKAGES) != 0);
        // the promotion is used once
        assertEquals("", ChannelResolver.getInstance().resolveChannel(THEME));
        // A second install of the same theme sends nothing more, so the count stays at 1.
        installed(THEME);
        assertEquals(1, referrersSent().size());
    }

    @Test
    public void installsNotPromotedAndReferralsNotForThisAppChangeNothing() throws Exception {
        // No store click was recorded for this package, so its install sends no referrer.
        installed("com.example.other");
        assertEquals(0, referrersSent().size());

        // its own referral (it hears what it sends) and one that offers another app
        send(referral(SELF, SELF));
        send(referral(THEME, "com.example.other"));
        // A different action, ignored even though it offers this app.
        send(new Intent("faceswap.intent.action.OTHER").putExtra("orgPkg", THEME).putExtra("offer", SELF));
        // None of the three broadcasts changed the channel or the stored referrer.
        assertEquals("", ReferrerTracker.getCurrentChannel());
        assertEquals("", PrefUtils.getString("key_referrer", ""));
    }
}
