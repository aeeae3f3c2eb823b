/*
 * Checks the reservations screen through Robolectric: the signed-in user's booked list, then the
 * booking form with its space spinner, date and time pickers, send button and day list. Each step
 * asserts on the toasts, dialogs and texts that follow, and on the rows found in
 * `server.table("reservations")`. The `pick` helper clicks a form button, lets a callback set the
 * picker's date or time, confirms the dialog and idles the main looper both before and after.
 * `openBookingForm` returns only once the spinner has its spaces. The tests rely on the seeded
 * data: three reservations, with two Paddel bookings on 5 March 2026.
 */
package com.callato.callato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

public class ReservationsTest extends AppTest {

    @Test
    public void myReservationsShowTheirServiceAndDates() {
        MainActivity main = signIn("ana@callato.test", "ana123");
        shadowOf(main).clickMenuItem(R.id.action_reservations);
        RecyclerView reservations = list(main, R.id.rv_reservations);
        // Two rows are expected for this user, although the seeded reservations table holds three
        // (see the no-space test).
        assertEquals(2, reservations.getChildCount());
        View row = reservations.getChildAt(0);
        assertEquals("Paddel", text(row, R.id.tv_reservation_service_name));
        // Shown as "HH:mm dd/MM/yyyy", while stored rows use "yyyy-MM-dd HH:mm:ss" (compare the
        // asserts near the end of the booking test).
        assertEquals("09:30 05/03/2026", text(row, R.id.tv_reservation_checkin));
        assertEquals("11:00 05/03/2026", text(row, R.id.tv_reservation_checkout));
        // The row's image is matched by the drawable resource it was created from, which is the
        // thumbnail drawable here rather than the R.drawable.paddel icon of the services list.
        assertEquals(R.drawable.paddel_thumbails,
                shadowOf(((ImageView) row.findViewById(R.id.img_reservation_service)).getDrawable()).getCreatedFromResId());
    }

    /** Presses a button of the form and confirms the picker dialog that it opens. */
    private static void pick(View form, int button, Consumer<Dialog> action) {
        form.findViewById(button).performClick();
        // Runs the work posted by the click, so the dialog it opens is the latest one when it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        action.accept(dialog);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the listener's effects (field text, toasts) land before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The booking form, opened from the reservations' button, once its spaces have come. */
    private static View openBookingForm() {
        View form = openForm(R.id.action_reservations, R.id.rv_reservations).getWindow().getDecorView();
        // The spinner only gets an adapter once the spaces have been fetched, so the form is not
        // returned before then.
        waitFor(() -> ((Spinner) form.findViewById(R.id.spinner)).getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return form;
    }

    @Test
    public void bookingASpaceChecksHoursAndOverlaps() {
        View form = openBookingForm();
        Spinner spinner = form.findViewById(R.id.spinner);
        assertEquals(2, spinner.getCount());
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1 shows 10:00 to 23:00, the hours of Local in ServicesTest, and it is stored below
        // as service_id "4".
        assertEquals("(10:00:00-23:00:00)", text(form, R.id.textViewLabelInOutTime));

        // Picker months are zero-based, so 11 is December, shown as "20-12-2026".
        pick(form, R.id.button_datepicker_in, d -> ((DatePickerDialog) d).updateDate(2026, 11, 20));
        assertEquals("20-12-2026", text(form, R.id.textViewDatePicker_in));
        pick(form, R.id.button_timepicker_in, d -> ((TimePickerDialog) d).updateTime(9, 30));
        // 9:30 falls before the 10:00 opening, so the time is refused with a toast and the
        // check-in field stays empty.
        assertEquals("Fuera de horario de Local.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(form, R.id.textView_timepicker_in));
        pick(form, R.id.button_timepicker_in, d -> ((TimePickerDialog) d).updateTime(10, 30));
        // A check-out of 10:15, before the 10:30 check-in, is not refused when picked; the send
        // button reports it below.
        pick(form, R.id.button_timepicker_out, d -> ((TimePickerDialog) d).updateTime(10, 15));
        form.findViewById(R.id.button_send_reservation).performClick();
        assertEquals("La hora de salida debe ser posterior a la de entrada.", ShadowToast.getTextOfLatestToast());
        pick(form, R.id.button_timepicker_out, d -> ((TimePickerDialog) d).updateTime(11, 45));
        assertEquals("10 : 30", text(form, R.id.textView_timepicker_in));
        assertEquals("11 : 45", text(form, R.id.textView_timepicker_out));

        form.findViewById(R.id.button_send_reservation).performClick();
        // Sending completes asynchronously, so the test waits for the success toast before reading
        // the table.
        waitFor(() -> "Reserva registrada".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, server.table("reservations").size());
        // The new row is appended after the three seeded ones, at index 3.
        JsonObject stored = server.table("reservations").get(3).getAsJsonObject();
        assertEquals("4", stored.get("service_id").getAsString());
        assertEquals("1", stored.get("user_id").getAsString());
        // The picked "20-12-2026" and "10 : 30" end up in the stored row as "2026-12-20 10:30:00".
        assertEquals("2026-12-20 10:30:00", stored.get("checkin").getAsString());
        assertEquals("2026-12-20 11:45:00", stored.get("checkout").getAsString());

        // Sending the same slot again hits the booking just stored; the toast and a list of the
        // clashing slot appear, and the table stays at four rows.
        form.findViewById(R.id.button_send_reservation).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Ya hay reservas"));
        assertArrayEquals(new CharSequence[]{"10:30 -> 11:45"}, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        assertEquals(4, server.table("reservations").size());
    }

    @Test
    public void withoutASpaceNoTimeIsPickedNothingIsListedOrSent() {
        // With every service non-reservable, the spinner has no space to select.
        for (JsonElement service : server.table("services")) {
            service.getAsJsonObject().addProperty("reservable", false);
        }
        View form = openBookingForm();
        for (int button : new int[]{R.id.button_timepicker_in, R.id.button_show_reservation_in_date, R.id.button_send_reservation}) {
            form.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Seleccione un espacio.", ShadowToast.getTextOfLatestToast());
            // Clears the toast so that the next button's toast is not confused with this one.
            ShadowToast.reset();
        }
        assertNull(ShadowDialog.getLatestDialog());
        // Still the three seeded reservations, so nothing was sent.
        assertEquals(3, server.table("reservations").size());
    }

    @Test
    public void theDayListShowsItsBookingsOrSaysThereAreNone() {
        View form = openBookingForm();

        form.findViewById(R.id.button_show_reservation_in_date).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Before any date is picked, the list for the default space, Paddel, reports no bookings.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString().startsWith("No hay horarios reservados previamente en Paddel"));

        // Month 2 is March, so this is 5 March 2026, the day of the seeded bookings.
        pick(form, R.id.button_datepicker_in, d -> ((DatePickerDialog) d).updateDate(2026, 2, 5));
        // Clears the previous list dialog so that the wait below only ends on the new one.
        ShadowAlertDialog.reset();
        form.findViewById(R.id.button_show_reservation_in_date).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Both bookings of that day, in order, each written as "check-in -> check-out".
        assertArrayEquals(new CharSequence[]{"09:30 -> 11:00", "18:00 -> 19:30"}, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
    }
}
