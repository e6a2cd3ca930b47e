/*
 * The start command's host (README), with Robolectric for the phone: it starts the ip-api.com
 * stand-in, runs the splash until HomeActivity opens, types each query of -Dqueries (comma
 * separated) and prints what the screens show.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import galberel.antony.com.ipdomainlocator.HomeActivity;
import galberel.antony.com.ipdomainlocator.LaunchScreenActivity;
import galberel.antony.com.ipdomainlocator.R;

import ipapi.IpApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        IpApiServer server = new IpApiServer();
        LaunchScreenActivity splash = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        show(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        show(home);
        String queries = System.getProperty("queries");
        for (String query : queries == null ? new String[0] : queries.split(",", -1)) {
            String toast = search(home, query);
            System.out.println("> " + query);
            if (toast != null) {
                System.out.println("  toast: " + toast);
            }
            print(home.findViewById(R.id.cardresult));
        }
        server.stop();
    }

    /**
     * Types a query into Home, clicks btnsubmit and runs the main looper until the lookup's
     * "Please Wait ..." dialog is gone; returns the toast shown meanwhile, if any.
     */
    public static String search(HomeActivity home, String query) throws InterruptedException {
        ShadowToast.reset();
        ((TextView) home.findViewById(R.id.txtip)).setText(query);
        home.findViewById(R.id.btnsubmit).performClick();
        long end = System.currentTimeMillis() + 60000;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (HomeActivity.loaddialog != null && HomeActivity.loaddialog.isShowing()
                && System.currentTimeMillis() < end);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        print(activity.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView) {
            System.out.println("  " + id + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else {
            System.out.println("  " + id + ": " + view.getClass().getSimpleName());
        }
    }
}
