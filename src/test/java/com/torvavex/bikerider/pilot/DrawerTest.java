/*
 * Checks the navigation drawer of MainActivity for a signed-in pilot: each of its three rows
 * starts a different intent, opening the drawer once records the learned-drawer preference, and
 * the drawer header opens the profile.
 */
package com.torvavex.bikerider.pilot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DrawerTest extends AppTest {

    @Test
    public void drawerRowsOpenWhatTheySay() {
        logIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears anything started during setup, so each nextStarted below returns only what a
        // click started.
        shadowOf(app).clearNextStartedActivities();
        RecyclerView rows = activity.findViewById(R.id.recyclerViewNavigationBar);
        assertEquals(3, rows.getAdapter().getItemCount());

        // Positions 0, 1 and 2 open the history list, dial the support number and open the store
        // page for the app's package id.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(BookingHistoryListActivity.class.getName(), nextStarted().getComponent().getClassName());
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1800 555 0100", dial.getDataString());
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.torvavex.bikerider.pilot", store.getDataString());

        // The preference stays "false" until the drawer opens. The looper is idled so the open
        // callbacks run and write "true".
        assertEquals("false", NavigationFragment.myreadPreferences(app, NavigationFragment.KEY_USER_LEARNED_DRAWER, "false"));
        ((DrawerLayout) activity.findViewById(R.id.drawerLayoutMain)).openDrawer(Gravity.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("true", NavigationFragment.myreadPreferences(app, NavigationFragment.KEY_USER_LEARNED_DRAWER, "false"));
        // The drawer header is a separate view from the RecyclerView rows, and clicking it opens
        // ProfileActivity.
        activity.findViewById(R.id.relativeLayoutNavigation).performClick();
        assertEquals(ProfileActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
