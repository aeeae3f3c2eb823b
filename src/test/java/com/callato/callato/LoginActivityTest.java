/*
 * Checks sign-in both ways against the test server. The right password stores the session and
 * profile in the shared preferences and opens the notices list. A wrong one leaves the login
 * screen open with a 401 toast and no stored token.
 */
package com.callato.callato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    @Test
    public void signInStoresTheSessionAndOpensNotices() {
        MainActivity main = signIn("ana@callato.test", "ana123");

        SharedPreferences preferences = main.getSharedPreferences("callatoSharedPreferences", Context.MODE_PRIVATE);
        assertEquals("1", preferences.getString("userId", null));
        assertEquals("1", preferences.getString("communityId", null));
        // The token is checked only for its length, not for a set value.
        assertTrue(preferences.getString("auth", "").length() > 10);
        assertEquals("Ruiz", preferences.getString("userSurname", null));
        assertEquals("Calle Mayor 10", preferences.getString("userAddress", null));
        assertEquals("B", preferences.getString("userLetter", null));
        // Floor and phone were stored with putInt, so they are read back with getInt.
        assertEquals(3, preferences.getInt("userFloor", 0));
        assertEquals(612345678, preferences.getInt("userPhone", 0));
        assertEquals("Residencial Los Almendros", preferences.getString("communityName", null));

        RecyclerView notices = list(main, R.id.rv_notices);
        // Prints the first screen's title and rows to the test output before counting them.
        System.out.println("First screen, " + main.getTitle() + ":");
        for (int i = 0; i < notices.getChildCount(); i++) {
            System.out.println("  " + ((TextView) notices.getChildAt(i).findViewById(R.id.tv_title)).getText()
                    + " (" + ((TextView) notices.getChildAt(i).findViewById(R.id.tv_date)).getText() + ")");
        }
        assertEquals(2, notices.getChildCount());
    }

    @Test
    public void wrongPasswordStaysOnLoginWithAToast() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextEmail)).setText("ana@callato.test");
        ((EditText) login.findViewById(R.id.editTextPassword)).setText("wrong");
        login.findViewById(R.id.buttonLogin).performClick();
        // The toast comes only once the answer reaches the main looper, so the test waits for it.
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertTrue(ShadowToast.getTextOfLatestToast().contains("401"));
        // No started activity and no finishing show that a refused sign-in stays on this screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(!login.isFinishing());
        assertTrue(!login.getSharedPreferences("callatoSharedPreferences", Context.MODE_PRIVATE).contains("auth"));
    }
}
