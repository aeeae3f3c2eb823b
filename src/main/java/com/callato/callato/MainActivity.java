/*
 * Shows one screen at a time in the window's content view, starting with the notices list. Each
 * options menu entry replaces the shown screen with a new instance of its fragment, so nothing is
 * kept from an earlier visit to that screen.
 */
package com.callato.callato;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.callato.callato.fragments.IncidentsFragment;
import com.callato.callato.fragments.NoticesFragment;
import com.callato.callato.fragments.ReservationsFragment;
import com.callato.callato.fragments.ResidentsFragment;
import com.callato.callato.fragments.ServicesFragment;
import com.callato.callato.fragments.UserFragment;

/**
 * Hosts the six screens; the options menu swaps them. It opens on the notices.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs only on a fresh start; after recreation the fragment manager brings back the
        // last shown screen itself.
        if (savedInstanceState == null) {
            show(new NoticesFragment());
        }
    }

    /**
     * replace removes whatever fragment is already in the container, so at most one screen stays
     * attached.
     */
    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the click as handled; ids not listed here go to the superclass.
        switch (item.getItemId()) {
            case R.id.action_notices:
                show(new NoticesFragment());
                return true;
            case R.id.action_incidents:
                show(new IncidentsFragment());
                return true;
            case R.id.action_reservations:
                show(new ReservationsFragment());
                return true;
            case R.id.action_residents:
                show(new ResidentsFragment());
                return true;
            case R.id.action_services:
                show(new ServicesFragment());
                return true;
            case R.id.action_profile:
                show(new UserFragment());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
