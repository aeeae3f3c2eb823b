/*
 * Turns the "className" extra of its starting intent into one fragment and puts it in the window's
 * content view, with no layout of its own. Detail screens get their model object from a
 * Serializable extra under a key that each branch names, while the two forms take no argument. An
 * unknown or missing name closes the activity at once.
 */
package com.callato.callato;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.callato.callato.fragments.IncidentDetailFragment;
import com.callato.callato.fragments.NewIncidentFragment;
import com.callato.callato.fragments.NoticeDetailFragment;
import com.callato.callato.fragments.ReservationFragment;
import com.callato.callato.fragments.ResidentDetailFragment;
import com.callato.callato.model.Incident;
import com.callato.callato.model.Notice;
import com.callato.callato.model.Resident;

/**
 * Shows the screen that the "className" extra names: a notice's, an incident's or a resident's
 * detail, the new incident form or the booking form.
 */
public class DetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment that was already added, so
        // building another one here would stack a second copy.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        Fragment fragment;
        // String.valueOf turns a missing extra into the text "null", which falls to the default
        // branch instead of throwing in the switch.
        switch (String.valueOf(intent.getStringExtra("className"))) {
            case "NoticesFragment":
                fragment = NoticeDetailFragment.newInstance((Notice) intent.getSerializableExtra("notice_selected_detail"));
                break;
            case "IncidentsFragmentDetail":
                fragment = IncidentDetailFragment.newInstance((Incident) intent.getSerializableExtra("incident_selected_detail"));
                break;
            case "ResidentsFragment":
                fragment = ResidentDetailFragment.newInstance((Resident) intent.getSerializableExtra("resident_selected_detail"));
                break;
            case "IncidentsFragment":
                fragment = new NewIncidentFragment();
                break;
            case "ReservationsFragment":
                fragment = new ReservationFragment();
                break;
            default:
                finish();
                return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }
}
