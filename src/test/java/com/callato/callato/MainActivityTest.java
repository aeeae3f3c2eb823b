package com.callato.callato;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.callato.callato.fragments.IncidentsFragment;
import com.callato.callato.fragments.NoticesFragment;
import com.callato.callato.fragments.ReservationsFragment;
import com.callato.callato.fragments.ResidentsFragment;
import com.callato.callato.fragments.ServicesFragment;
import com.callato.callato.fragments.UserFragment;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void eachMenuEntryShowsItsScreen() {
        MainActivity main = signIn("ana@callato.test", "ana123");
        assertEquals(NoticesFragment.class, shown(main).getClass());
        int[] entries = {R.id.action_incidents, R.id.action_reservations, R.id.action_residents,
                R.id.action_services, R.id.action_profile, R.id.action_notices};
        Class<?>[] screens = {IncidentsFragment.class, ReservationsFragment.class, ResidentsFragment.class,
                ServicesFragment.class, UserFragment.class, NoticesFragment.class};
        for (int i = 0; i < entries.length; i++) {
            shadowOf(main).clickMenuItem(entries[i]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i], shown(main).getClass());
        }
    }

    private static Object shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }
}
