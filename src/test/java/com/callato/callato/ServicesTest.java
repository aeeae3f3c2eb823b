/*
 * Signs in, opens the services list and checks that each of the five rows shows the service's
 * name, its opening and closing times in "HH:mm:ss", and the icon chosen for that service, matched
 * by drawable resource id.
 */
package com.callato.callato;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

public class ServicesTest extends AppTest {

    @Test
    public void servicesShowTheirHoursAndIcons() {
        MainActivity main = signIn("ana@callato.test", "ana123");
        shadowOf(main).clickMenuItem(R.id.action_services);
        RecyclerView services = list(main, R.id.rv_services);
        assertEquals(5, services.getChildCount());
        String[][] expected = {{"Gym", "07:00:00", "22:00:00"}, {"Paddel", "09:00:00", "21:00:00"},
                {"Pool", "11:00:00", "20:00:00"}, {"Local", "10:00:00", "23:00:00"}, {"Sauna", "16:00:00", "20:30:00"}};
        // Icons follow the order of the expected rows; the fifth, Sauna, expects the app's login
        // icon rather than one of the service icons.
        int[] icons = {R.drawable.gym, R.drawable.paddel, R.drawable.pool, R.drawable.local, R.drawable.gestco_ico_login};
        for (int i = 0; i < expected.length; i++) {
            View row = services.getChildAt(i);
            assertEquals(expected[i][0], text(row, R.id.tv_service_name));
            assertEquals(expected[i][1], text(row, R.id.tv_service_timetable_open));
            assertEquals(expected[i][2], text(row, R.id.tv_service_timetable_close));
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.img_service)).getDrawable()).getCreatedFromResId());
        }
    }
}
