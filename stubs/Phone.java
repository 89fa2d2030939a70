/*
 * The phone, the host's part of the start (not part of this project): starts the admin panel and payment gateway
 * stand-ins on loopback, points AppConstent at them, leaves a signed-in user in the preferences as the app's login
 * would, opens PointAddActivity under Robolectric and prints what the screen shows. The README's start command runs
 * screen(); the tests start the same way through start(), open() and until().
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rendaza.milangames.PointAddActivity;
import com.rendaza.milangames.R;
import com.rendaza.milangames.Utility.AppConstent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class Phone {
    public AdminPanel panel;
    public Gateway gateway;

    @Before
    public void start() throws IOException {
        panel = new AdminPanel(Paths.get("stubs/panel.json"));
        gateway = new Gateway();
        AppConstent.baseUrl = panel.url();
        AppConstent.createOrderUrl = gateway.url() + "/api/create-order";
    }

    @After
    public void stop() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // shown Snackbars time out, as they would
        panel.stop();
        gateway.stop();
    }

    /** Signs userId in as the login would (an unknown id too) and opens the screen, online. */
    public PointAddActivity open(String userId) {
        JsonObject user = panel.user(userId);
        RuntimeEnvironment.getApplication().getSharedPreferences("MilnGMMEsNSharePrfs", Context.MODE_PRIVATE).edit()
                .putString("userid", userId)
                .putString("mobile", user == null ? "9000000000" : user.get("mobile").getAsString())
                .putString("mail", user == null ? "" : user.get("mail").getAsString())
                .commit();
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PointAddActivity activity;
        synchronized (panel) { // the panel answers once the screen is up, as it does on a phone
            activity = Robolectric.buildActivity(PointAddActivity.class).setup().get();
        }
        shadowOf(activity).setCurrentFocus(activity.findViewById(R.id.edtpoint));
        return activity;
    }

    /** Lets the main looper's time pass with the real one, until done holds (10 s at most). */
    public static void until(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void screen() {
        PointAddActivity activity = open("1");
        TextView balance = activity.findViewById(R.id.walletBalance);
        until(() -> balance.length() > 0);
        System.out.println("\n" + ((TextView) activity.findViewById(R.id.userdetails)).getText() + "\n" + balance.getText() + "\n");
    }
}
