/*
 * Fills the new incident form reached from the incidents screen and checks what the test server
 * stores. A photo is picked through a shadowed chooser that returns a content URI whose bytes the
 * test supplies, so the stored photo can be compared byte for byte. The tests cover a full send, a
 * send without a photo, a send that fails and is repeated, and a blank comment.
 */
package com.callato.callato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

public class NewIncidentTest extends AppTest {

    @Test
    public void reportingSendsThePickedPhotoWithTheText() throws Exception {
        DetailsActivity details = openForm(R.id.action_incidents, R.id.rv_incidents);
        View form = details.getWindow().getDecorView();
        byte[] photo = pickPhoto(details);
        ((EditText) form.findViewById(R.id.editTextTitle)).setText("Grifo roto");
        ((EditText) form.findViewById(R.id.editTextComment)).setText("Gotea el grifo del jardín.");
        form.findViewById(R.id.button_send_incident).performClick();

        waitFor(() -> "Incidencia registrada".equals(ShadowToast.getTextOfLatestToast()));
        // The seed holds three incidents, so the new one is the fourth, at index 3, and its photo
        // is keyed "4".
        assertEquals(4, server.table("incidents").size());
        JsonObject stored = server.table("incidents").get(3).getAsJsonObject();
        assertEquals("Grifo roto", stored.get("title").getAsString());
        assertEquals("Gotea el grifo del jardín.", stored.get("comment").getAsString());
        assertEquals("1", stored.get("community_id").getAsString());
        assertEquals("1", stored.get("user_id").getAsString());
        assertArrayEquals(photo, server.incidentPhotos.get("4"));
        // After a successful send, the form's send button, photo picker and title field are
        // disabled.
        assertFalse(form.findViewById(R.id.button_send_incident).isEnabled());
        assertFalse(form.findViewById(R.id.button_get_image).isEnabled());
        assertFalse(form.findViewById(R.id.editTextTitle).isEnabled());
    }

    /** Picks a photo through the form's button, as the chooser hands it back. */
    private static byte[] pickPhoto(DetailsActivity details) throws Exception {
        byte[] photo = Files.readAllBytes(Paths.get("src/main/res/drawable/local.png"));
        Uri picked = Uri.parse("content://com.callato.test/photo.jpg");
        // The shadowed resolver hands these bytes to whatever opens the URI, as the picked file
        // would.
        shadowOf(details.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(photo));

        details.findViewById(R.id.button_get_image).performClick();
        Intent chooser = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Returns the URI as the chooser's result, as the photo picker would on success.
        shadowOf(details).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // Lets the form handle the result before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return photo;
    }

    @Test
    public void aPhotoIsNeededAndIsSentAgainAfterAFailedSend() throws Exception {
        DetailsActivity details = openForm(R.id.action_incidents, R.id.rv_incidents);
        ((EditText) details.findViewById(R.id.editTextTitle)).setText("Grifo roto");
        ((EditText) details.findViewById(R.id.editTextComment)).setText("Gotea.");
        details.findViewById(R.id.button_send_incident).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without a picked photo, the send stops at this toast.
        assertEquals("Seleccione una imagen antes de enviar.", ShadowToast.getTextOfLatestToast());

        byte[] photo = pickPhoto(details);
        // Stopping the server makes the next send fail with no answer; waitForAnswers lets its
        // failure callback run.
        server.stop();
        details.findViewById(R.id.button_send_incident).performClick();
        waitForAnswers();
        // The restarted server is built from the seed again, so the old server's tokens are copied
        // into it to keep the session accepted.
        Map<String, String> signedIn = server.tokens;
        startServer();
        server.tokens.putAll(signedIn);
        details.findViewById(R.id.button_send_incident).performClick();
        waitFor(() -> "Incidencia registrada".equals(ShadowToast.getTextOfLatestToast()));
        // The second send carries the same photo, so the picked image survives a failed send.
        assertArrayEquals(photo, server.incidentPhotos.get("4"));
    }

    @Test
    public void aBlankCommentIsNotSent() {
        View form = openForm(R.id.action_incidents, R.id.rv_incidents).getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.editTextTitle)).setText("Grifo roto");
        ((EditText) form.findViewById(R.id.editTextComment)).setText("   ");
        form.findViewById(R.id.button_send_incident).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Introduzca el título y comentario antes de enviar.", ShadowToast.getTextOfLatestToast());
        // The table still holds only the three seeded incidents, so nothing was stored.
        assertEquals(3, server.table("incidents").size());
    }
}
