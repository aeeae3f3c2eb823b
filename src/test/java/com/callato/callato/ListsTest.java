/*
 * Drives the three list screens against the test server's seed data. Each test signs in, reads the
 * rows the list binds, taps one and checks the DetailsActivity that the tap starts. Some tests
 * change the seed or the stored session first, to cover a photo, a one-letter title and a refused
 * call.
 */
package com.callato.callato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Notices, incidents and residents: each list, a tap on a row and the detail it opens. */
public class ListsTest extends AppTest {

    @Test
    public void aNoticeOpensItsDetail() {
        MainActivity main = signIn("ana@callato.test", "ana123");
        // The notices list is the first screen after sign-in, so no menu click is needed.
        RecyclerView notices = list(main, R.id.rv_notices);
        assertEquals("Junta de vecinos", text(notices.getChildAt(0), R.id.tv_title));
        assertEquals("2026-12-10", text(notices.getChildAt(1), R.id.tv_date));

        // Tapping the second row must open the detail of that same notice, not the first one.
        notices.getChildAt(1).performClick();
        DetailsActivity details = opened(main, DetailsActivity.class);
        assertEquals("Corte de agua", text(details.getWindow().getDecorView(), R.id.textViewTitle));
        assertEquals("El lunes de 9:00 a 12:00 no habrá agua.", text(details.getWindow().getDecorView(), R.id.textViewComment));
        assertEquals("2026-12-10", text(details.getWindow().getDecorView(), R.id.textViewDate));
    }

    @Test
    public void anIncidentOpensItsDetailWithThePhoto() throws Exception {
        // Gives a photo to incident 2 only, so the first row, which has none, keeps its
        // TextDrawable placeholder.
        server.incidentPhotos.put("2", Files.readAllBytes(Paths.get("src/main/res/drawable/pool.png")));
        MainActivity main = signIn("ana@callato.test", "ana123");
        shadowOf(main).clickMenuItem(R.id.action_incidents);
        RecyclerView incidents = list(main, R.id.rv_incidents);
        assertEquals(2, incidents.getChildCount());
        assertEquals("Luz del portal", text(incidents.getChildAt(0), R.id.tv_title));
        ImageView noPhoto = incidents.getChildAt(0).findViewById(R.id.img_incident);
        assertTrue(noPhoto.getDrawable() instanceof TextDrawable);

        incidents.getChildAt(1).performClick();
        DetailsActivity details = opened(main, DetailsActivity.class);
        View view = details.getWindow().getDecorView();
        assertEquals("Puerta del garaje", text(view, R.id.incidentTitle));
        assertEquals("2026-12-12", text(view, R.id.incidentDate));
        assertEquals("La puerta tarda en abrirse.", text(view, R.id.incidentComment));
        ImageView photo = view.findViewById(R.id.imageIncident);
        // The photo arrives after the detail is shown, so the test waits until a drawable other
        // than the placeholder replaces it.
        waitFor(() -> photo.getDrawable() != null && !(photo.getDrawable() instanceof TextDrawable));
    }

    @Test
    public void anIncidentWithAOneLetterTitleShowsInTheListAndItsDetail() {
        // Edits the first seeded incident before sign-in so that both the list and the detail show
        // a single-character title.
        server.table("incidents").get(0).getAsJsonObject().addProperty("title", "X");
        MainActivity main = signIn("ana@callato.test", "ana123");
        shadowOf(main).clickMenuItem(R.id.action_incidents);
        RecyclerView incidents = list(main, R.id.rv_incidents);
        assertEquals("X", text(incidents.getChildAt(0), R.id.tv_title));

        incidents.getChildAt(0).performClick();
        DetailsActivity details = opened(main, DetailsActivity.class);
        assertEquals("X", text(details.getWindow().getDecorView(), R.id.incidentTitle));
    }

    @Test
    public void aResidentOpensItsDetailAndDials() {
        MainActivity main = signIn("ana@callato.test", "ana123");
        shadowOf(main).clickMenuItem(R.id.action_residents);
        RecyclerView residents = list(main, R.id.rv_residents);
        assertEquals(4, residents.getChildCount());
        assertEquals("Ana Ruiz", text(residents.getChildAt(0), R.id.tv_name_surname));
        // Floor and letter are shown as the floor number, "º", a space and the letter.
        assertEquals("3º B", text(residents.getChildAt(0), R.id.tv_floor_letter));

        residents.getChildAt(1).performClick();
        DetailsActivity details = opened(main, DetailsActivity.class);
        View view = details.getWindow().getDecorView();
        assertEquals("Luis Gómez", text(view, R.id.userName));
        // The detail joins address, floor and letter, with no space between the floor's "º" and
        // the letter.
        assertEquals("Calle Mayor 10 1ºA", text(view, R.id.userAddress));
        assertEquals("623456789", text(view, R.id.userPhone));
        assertEquals("luis@callato.test", text(view, R.id.textViewEmail));

        // The call button starts the dialer through ACTION_DIAL with a tel: URI; it does not place
        // the call itself.
        view.findViewById(R.id.buttonCallResident).performClick();
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:623456789", dial.getDataString());
    }

    @Test
    public void aRefusedListCallShowsTheToastAndKeepsLoading() {
        MainActivity main = signIn("ana@callato.test", "ana123");
        // Overwrites the stored token after sign-in so that the next list request is refused with
        // 401.
        main.getSharedPreferences("callatoSharedPreferences", Context.MODE_PRIVATE).edit().putString("auth", "expired").commit();
        shadowOf(main).clickMenuItem(R.id.action_residents);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("401"));
        // A refused answer leaves the progress bar visible and attaches no adapter, so the list
        // stays empty.
        assertEquals(View.VISIBLE, main.findViewById(R.id.progressBar).getVisibility());
        assertFalse(((RecyclerView) main.findViewById(R.id.rv_residents)).getAdapter() != null);
    }
}
