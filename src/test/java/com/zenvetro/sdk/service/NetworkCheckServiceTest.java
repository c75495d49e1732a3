/*
 * Tests that NetworkCheckService fills the nine static latency lists in Constant while it runs and
 * stops its background work once destroyed. It also tests that NetWorkActivity shows connectivity,
 * success counts and latency shares built from those lists. The helpers look at live thread
 * stacks, read TextView text and seed lists with NetworkCheck entries. The lists are static and
 * shared, so their contents carry from the service or from fill into the screen.
 */
package com.zenvetro.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.zenvetro.sdk.R;
import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.net.NetworkCheck;
import com.zenvetro.sdk.view.NetWorkActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.GameRun;

public class NetworkCheckServiceTest extends GameRun {

    /**
     * True while any thread's stack holds a frame from a nested or anonymous class of
     * NetworkCheckService, so it shows that the service's background work is still running.
     */
    private static boolean pinging() {
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(frame -> frame.getClassName().startsWith(NetworkCheckService.class.getName() + "$"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each negative delay becomes a failed entry (suc 0, delay kept as given) and any other delay
     * a successful one (suc 1). For example, fill(list, 20, -1) adds (1, 20) then (0, -1).
     */
    private static void fill(List<NetworkCheck> list, long... delays) {
        for (long delay : delays) {
            list.add(new NetworkCheck(delay < 0 ? 0 : 1, delay));
        }
    }

    @Test
    public void hostsArePingedIntoTheListsUntilDestroyed() {
        startGame();
        ServiceController<NetworkCheckService> service = Robolectric.buildService(NetworkCheckService.class).create();
        List<List<NetworkCheck>> lists = List.of(Constant.BR_60_LIST, Constant.BR_300_LIST, Constant.BR_600_LIST,
                Constant.US_60_LIST, Constant.US_300_LIST, Constant.US_600_LIST,
                Constant.GO_60_LIST, Constant.GO_300_LIST, Constant.GO_600_LIST);
        // Destroys the service only after every one of the nine lists has at least one result.
        assertTrue(await(() -> lists.stream().allMatch(list -> !list.isEmpty())));
        service.destroy();
        assertTrue(await(() -> !pinging()));
        for (List<NetworkCheck> list : lists) {
            // The first result in each list must be a success with a non-negative delay.
            assertEquals(1, list.get(0).getSuc());
            assertTrue(list.get(0).getDelay() >= 0);
        }
    }

    @Test
    public void screenShowsAvailabilityCountsAndLatencies() {
        fill(Constant.BR_60_LIST, 20, -1);
        // Worked example: BR 600 gets -1, 50, 51 and 201, which is three successes of four
        // ("3/4"). Each entry then counts for 25%: -1 is a timeout, 50 falls under 50ms, 51 under
        // 100ms, none under 200ms and 201 above 200ms. BR 60 gets 20 and -1, one success of two.
        fill(Constant.BR_600_LIST, -1, 50, 51, 201);
        Activity screen = Robolectric.buildActivity(NetWorkActivity.class).setup().get();
        assertEquals("isNetworkAvailable: Availabel", text(screen, R.id.tv_network_status));
        assertEquals("BR 60 : 1/2", text(screen, R.id.tv_br60));
        assertEquals("BR 600 : 3/4", text(screen, R.id.tv_br600));
        // The shares are over four entries, so they come from the BR 600 list and not from BR 60's
        // two.
        assertEquals("timeout: 25.00%\n50ms: 25.00%\n100ms: 25.00%\n200ms: 0.00%\n>200ms: 25.00%", text(screen, R.id.tv_bryc));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a freshly built screen must report the network as unavailable.
        shadowOf(cm).setActiveNetworkInfo(null);
        screen = Robolectric.buildActivity(NetWorkActivity.class).setup().get();
        assertEquals("isNetworkAvailable: Unavailabel", text(screen, R.id.tv_network_status));
    }
}
