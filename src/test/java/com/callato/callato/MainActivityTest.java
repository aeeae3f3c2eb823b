/*
 * Checks that each options menu entry shows its fragment. It also checks that answers arriving
 * after their screen has been left raise neither an extra toast nor a crash. The second test
 * spoils the stored token so that every screen's request is refused.
 */
package com.callato.callato;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.callato.callato.fragments.IncidentsFragment;
import com.callato.callato.fragments.NoticesFragment;
import com.callato.callato.fragments.ReservationsFragment;
import com.callato.callato.fragments.ResidentsFragment;
import com.callato.callato.fragments.ServicesFragment;
import com.callato.callato.fragments.UserFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    /**
     * Notices comes last, so a loop over the entries ends back on the first screen and shows that
     * it can be reached again.
     */
    private static final int[] entries = {R.id.action_incidents, R.id.action_reservations, R.id.action_residents,
            R.id.action_services, R.id.action_profile, R.id.action_notices};

    @Test
    public void eachMenuEntryShowsItsScreen() {
        MainActivity main = signIn("ana@callato.test", "ana123");
        assertEquals(NoticesFragment.class, shown(main).getClass());
        Class<?>[] screens = {IncidentsFragment.class, ReservationsFragment.class, ResidentsFragment.class,
                ServicesFragment.class, UserFragment.class, NoticesFragment.class};
        for (int i = 0; i < entries.length; i++) {
            shadowOf(main).clickMenuItem(entries[i]);
            // Fragment transactions commit asynchronously, so the looper is idled before the shown
            // fragment is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i], shown(main).getClass());
        }
    }

    @Test
    public void aScreenLeftBeforeItsAnswerComesDoesNotCrash() {
        MainActivity main = signIn("ana@callato.test", "ana123");
        main.getSharedPreferences("callatoSharedPreferences", Context.MODE_PRIVATE).edit().putString("auth", "expired").commit();
        synchronized (server) { // the server answers nothing until every screen below has been left
            for (int entry : entries) {
                shadowOf(main).clickMenuItem(entry);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Intent booking = new Intent(main, DetailsActivity.class).putExtra("className", "ReservationsFragment");
            // The booking form is created and destroyed at once, so its request is also answered
            // after the form is gone.
            Robolectric.buildActivity(DetailsActivity.class, booking).setup().destroy();
        }
        waitForAnswers();
        assertEquals("Ups, something is wrong. try it later no response.401", ShadowToast.getTextOfLatestToast());
        // Only the notices list, which is still shown, is expected to toast. A count of one means
        // the five screens that were left and the destroyed form showed nothing.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    private static Object shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }
}
