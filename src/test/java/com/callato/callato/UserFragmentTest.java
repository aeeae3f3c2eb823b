/*
 * Opens the profile of a signed-in user and checks the name, address, phone and community that
 * appear there. It then checks that the administrator's and doorman's phone numbers are cached as
 * ints in shared preferences, and that each call button starts a dial intent with the matching
 * "tel:" number.
 */
package com.callato.callato;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;

public class UserFragmentTest extends AppTest {

    @Test
    public void theProfileFetchesAndDialsTheAdministratorAndTheDoorman() {
        MainActivity main = signIn("ana@callato.test", "ana123");
        shadowOf(main).clickMenuItem(R.id.action_profile);
        // The buttons may exist before the phones arrive; waiting until both are enabled ensures
        // the profile fetches have finished before anything is read.
        waitFor(() -> main.findViewById(R.id.buttonCallDoorman) != null
                && main.findViewById(R.id.buttonCallDoorman).isEnabled()
                && main.findViewById(R.id.buttonCallAdministrator).isEnabled());
        assertEquals("Ana Ruiz", ((TextView) main.findViewById(R.id.userName)).getText().toString());
        assertEquals("Calle Mayor 10 3º B", ((TextView) main.findViewById(R.id.userAddress)).getText().toString());
        assertEquals("612345678", ((TextView) main.findViewById(R.id.userPhone)).getText().toString());
        assertEquals("Residencial Los Almendros", ((TextView) main.findViewById(R.id.textViewCommunity)).getText().toString());
        SharedPreferences cache = main.getSharedPreferences("callatoSharedPreferences", Context.MODE_PRIVATE);
        assertEquals(934567890, cache.getInt("administratorPhone", 0));
        assertEquals(945678901, cache.getInt("doormanPhone", 0));

        main.findViewById(R.id.buttonCallAdministrator).performClick();
        // ACTION_DIAL only opens the dialer with the number filled in, and each
        // getNextStartedActivity call takes the next intent started, in order.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:934567890", dial.getDataString());
        main.findViewById(R.id.buttonCallDoorman).performClick();
        assertEquals("tel:945678901", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
