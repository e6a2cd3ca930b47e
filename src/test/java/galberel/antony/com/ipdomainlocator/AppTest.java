/*
 * Robolectric tests for the splash and home screens. Each test builds an activity, runs the main
 * looper by hand, and checks what the screens, toasts, ShadowLog tags and the in-memory Firebase
 * tree hold. Lookups go through Start.search, which types a query, clicks submit and idles until
 * the wait dialog closes. Tests that need answers first create an IpApiServer, which makes itself
 * the JVM's HTTP proxy, and stop it afterwards. openHome initializes Firebase and clears the
 * static HomeActivity.loaddialog before each Home is built.
 */
package galberel.antony.com.ipdomainlocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import host.Start;
import ipapi.IpApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Tests mask the decor view's flags with both bits, so other visibility bits set on the view
     * do not affect the check.
     */
    private static final int FULL_SCREEN = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    /**
     * Messages logged under one tag, in the order they were logged.
     */
    private static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Runs the tasks already due on the main looper, such as posted sign-in callbacks or an ad's
     * load failure, without moving its clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Creates, starts and resumes a splash screen and returns it.
     */
    private LaunchScreenActivity splash() {
        return Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a second call sees the next start;
     * with no start it is null and this throws NullPointerException.
     */
    private String nextScreen(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Opens Home as the splash leaves it: Firebase initialized, signed in or not. */
    private void openHome() {
        // FirebaseAuth and FirebaseDatabase getInstance throw IllegalStateException until this has
        // run for the current application.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        // The field is static, so it is cleared first; emptyInputAsksForAnAddressAndSendsNothing
        // relies on it staying null when no request goes out.
        HomeActivity.loaddialog = null;
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
    }

    /**
     * Gives the latest toast shown during the lookup, or null when none was shown.
     */
    private String search(String query) throws InterruptedException {
        return Start.search(home, query);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void splashOpensFullScreenAndLogsItsExtras() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LaunchScreenActivity.class);
        ActivityController<LaunchScreenActivity> splash =
                Robolectric.buildActivity(LaunchScreenActivity.class, intent.putExtra("campaign", "winter")).setup();
        // The test never initializes Firebase itself, so this passes only if the splash did it
        // with this test's application.
        assertSame(RuntimeEnvironment.getApplication(), FirebaseApp.getInstance().getApplicationContext());
        // Each intent extra is expected in the log as "Key: name Value: value" under the
        // AnonymousAuth tag.
        assertTrue(logged("AnonymousAuth").contains("Key: campaign Value: winter"));
        View decor = splash.get().getWindow().getDecorView();
        assertEquals(FULL_SCREEN, decor.getSystemUiVisibility() & FULL_SCREEN);
        // Clearing the flags and pausing and resuming shows that full screen is set again on
        // resume, not only at creation.
        decor.setSystemUiVisibility(0);
        splash.pause().resume();
        assertEquals(FULL_SCREEN, decor.getSystemUiVisibility() & FULL_SCREEN);
    }

    @Test
    public void splashSignsInAndLogsTheToken() {
        splash();
        // Runs the posted sign-in and token callbacks so that their log lines exist before they
        // are read.
        idle();
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertTrue(logged("AnonymousAuth").containsAll(Arrays.asList(
                "signInAnonymously:success", "InstanceID Token: " + token)));
    }

    @Test
    public void offlineSignInShowsAToastAndTheTokenFailureIsLogged() {
        // With no active network, FirebaseApp.isOnline is false, so the anonymous sign-in task
        // fails.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        splash();
        idle();
        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());
        assertTrue(logged("AnonymousAuth").contains("getInstanceId failed"));
    }

    @Test
    public void splashOpensHomeThreeSecondsAfterTheAdFailsOrWhenItIsClosed() {
        LaunchScreenActivity splash = splash();
        // Two seconds in, nothing has started yet; one more second reaches three, when Home must
        // be started and the splash finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(HomeActivity.class.getName(), nextScreen(splash));
        assertTrue(splash.isFinishing());

        splash = splash();
        // Calling the splash's listener directly acts as the user closing the ad; Home must open
        // at once, with no looper idling.
        splash.interstitalAd.getAdListener().onAdClosed();
        assertEquals(HomeActivity.class.getName(), nextScreen(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homeOpensForTheSignedInUserOrAFreshKey() {
        // A fixed ANDROID_ID lets the analytics user id that Home logs be checked.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-7");
        openHome();
        assertNotSame(((TextView) home.findViewById(R.id.txtip)).getTypeface(),
                ((TextView) home.findViewById(R.id.txtipresult)).getTypeface());
        assertTrue(logged("Ads").contains("Banner requested; no ad network, nothing to show"));
        assertTrue(logged("FA").contains("Setting user ID to device-7"));
        // With no signed-in user, each stop and start of Home must pick a new key, so two keys in
        // a row differ.
        String key = home.firebaseDBuserId;
        controller.stop().start();
        assertNotEquals(key, home.firebaseDBuserId);

        // The network is up by default, so this sign-in succeeds and its uid becomes the key on
        // the next start.
        FirebaseAuth.getInstance().signInAnonymously();
        controller.stop().start();
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), home.firebaseDBuserId);
    }

    @Test
    public void aPublicIpFillsTheCardAndIsStored() throws Exception {
        // Created before Home so the proxy properties already point at this server when the lookup
        // goes out.
        IpApiServer server = new IpApiServer();
        openHome();
        // The spaces around the address are expected to be trimmed; a null result means no toast,
        // so the lookup succeeded.
        assertNull(search(" 8.8.8.8 "));
        server.stop();
        assertFalse(HomeActivity.loaddialog.isShowing());
        assertEquals(View.VISIBLE, home.findViewById(R.id.cardresult).getVisibility());
        assertEquals("8.8.8.8 United States AS15169 Google LLC",
                text(R.id.txtipresult) + " " + text(R.id.txtcountry) + " " + text(R.id.txtispas));
        final Object[] stored = new Object[1];
        FirebaseDatabase.getInstance().getReference().child("SearchedIPS/8,8,8,8")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        stored[0] = dataSnapshot.getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
        // The city is read from the card rather than fixed, so only its match with the stored
        // record is checked.
        assertEquals("{ip=8.8.8.8, country=United States, city=" + text(R.id.txtcity) + "}", String.valueOf(stored[0]));
    }

    @Test
    public void emptyInputAsksForAnAddressAndSendsNothing() throws Exception {
        openHome();
        // An empty query must toast and leave loaddialog null, showing that no request was
        // started.
        assertEquals("Kindly Type the IP Address or Domain Name", search(""));
        assertNull(HomeActivity.loaddialog);
    }

    @Test
    public void aPrivateAddressHidesTheCard() throws Exception {
        IpApiServer server = new IpApiServer();
        openHome();
        // A good lookup shows the card first, so the GONE checked below proves the private address
        // hid it.
        search("8.8.8.8");
        assertEquals("Invalid IP/Domain Address", search("192.168.1.1"));
        server.stop();
        assertEquals(View.GONE, home.findViewById(R.id.cardresult).getVisibility());
    }

    @Test
    public void noConnectionIsToldAndTheDialogDismissed() throws Exception {
        // Port 0 picks a free port and the socket is closed when the try ends, so nothing listens
        // there and proxied requests are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        }
        openHome();
        assertEquals("Internet connection not found.!", search("8.8.8.8"));
        // The dialog must be dismissed even though the request failed.
        assertFalse(HomeActivity.loaddialog.isShowing());
    }

    @Test
    public void theImageAtTheRightOpensTokenPurchase() {
        openHome();
        home.findViewById(R.id.imgright).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Token_Purchase.class.getName(), next.getComponent().getClassName());
        // Building Token_Purchase from the intent Home started checks that its layout inflates.
        Robolectric.buildActivity(Token_Purchase.class, next).setup();
    }

    @Test
    public void backAsksBeforeLeaving() {
        openHome();
        home.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You want to Leave ?", shadowOf(dialog).getMessage().toString());
        // The negative button must keep Home open; idling lets the dialog's click handling run
        // before the check.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        // Only the positive button finishes Home.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void bannersPauseResumeAndAreDestroyedWithEachScreen() {
        openHome();
        ActivityController<LaunchScreenActivity> splash = Robolectric.buildActivity(LaunchScreenActivity.class).setup();
        // Drops the lines logged while both screens were set up, so only the lifecycle calls below
        // count, splash first and then Home.
        ShadowLog.clear();
        splash.pause().resume().destroy();
        controller.pause().resume().destroy();
        assertEquals(Arrays.asList("Banner paused", "Banner resumed", "Banner destroyed",
                "Banner paused", "Banner resumed", "Banner destroyed"), logged("Ads"));
    }

    @Test
    public void closingHomesInterstitialFinishesHome() {
        openHome();
        // Idling delivers the posted load failure of Home's interstitial, after which Home must
        // still be open; only closing the ad finishes it.
        home.loadad();
        idle();
        assertFalse(home.isFinishing());
        home.interstitalAd.getAdListener().onAdClosed();
        assertTrue(home.isFinishing());
    }
}
