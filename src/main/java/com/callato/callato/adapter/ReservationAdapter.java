/*
 * Shows reservations as rows with a service icon, the service name and formatted check-in and
 * check-out times. Rows take no clicks. Each bind looks up the icon by the exact service name and
 * turns both time strings into text through DateParser and formatTime.
 */
package com.callato.callato.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callato.callato.R;
import com.callato.callato.model.Reservation;
import com.callato.callato.util.DateParser;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ReservationAdapter extends RecyclerView.Adapter<ReservationAdapter.ReservationViewHolder> {

    private ArrayList<Reservation> reservations;

    public ReservationAdapter(ArrayList<Reservation> reservations) {
        this.reservations = reservations;
    }

    /**
     * Builds "HH:mm dd/MM/yyyy" from the parsed Calendar; for example, hour 9 and minute 5 give
     * "09:05 " at the start.
     */
    private String formatTime(String date) {
        // The "00" pattern pads single digits to two, so 7 becomes "07".
        final NumberFormat f = new DecimalFormat("00");

        Calendar cal = DateParser.parse(date);
        final String hour = f.format(cal.get(Calendar.HOUR_OF_DAY)) + ":";
        final String minutes = f.format(cal.get(Calendar.MINUTE)) + " ";
        final String day = f.format(cal.get(Calendar.DATE)) + "/";
        // Calendar.MONTH starts at 0 for the first month, so 1 is added to show it as "01".
        final String month = f.format(cal.get(Calendar.MONTH) + 1) + "/";
        // The year is concatenated without padding and is used at its natural width.
        final String year = cal.get(Calendar.YEAR) + "";

        return hour + minutes + day + month + year;
    }

    /**
     * Matching is exact and case-sensitive, so "gym" or a trailing space falls to the default
     * icon. The title must not be null, because a switch on a null String throws
     * NullPointerException.
     */
    private int getIconResource(String serviceTitle){
        int resource;

        // Logged at verbose level once per bind.
        Log.v("GESTCODEBUG", "Service name passed: " + serviceTitle);

        switch(serviceTitle){
            case("Gym"):
                resource = R.drawable.gym_thumbail;
                break;
            case("Paddel"):
                resource = R.drawable.paddel_thumbails;
                break;
            case("Pool"):
                resource = R.drawable.pool_thumbails;
                break;
            case("Local"):
                resource = R.drawable.local_thumbails;
                break;
            default:
                resource = R.drawable.gestco_ico_login;
                break;
        }

        return resource;
    }

    @Override
    public int getItemCount() {
        return reservations.size();
    }

    @Override
    public void onBindViewHolder(ReservationViewHolder holder, int i) {
        Reservation currentReservation = reservations.get(i);

        // The service name picks the icon here and is shown as the label below, so both come from
        // the same value.
        int resourceIcon = getIconResource(currentReservation.getService().getName());

        holder.serviceImage.setImageResource(resourceIcon);
        holder.serviceName.setText(currentReservation.getService().getName());
        // Check-in and check-out are formatted the same way, so both read as time first, then
        // date.
        holder.checkin.setText(formatTime(currentReservation.getCheckin()));
        holder.checkout.setText(formatTime(currentReservation.getCheckout()));
    }

    @Override
    public ReservationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.item_reservation, viewGroup, false);
        return new ReservationViewHolder(view);
    }

    public class ReservationViewHolder extends RecyclerView.ViewHolder {

        private ImageView serviceImage;
        private TextView serviceName;
        private TextView checkin;
        private TextView checkout;

        public ReservationViewHolder(View itemView) {
            super(itemView);
            this.serviceImage = (ImageView) itemView.findViewById(R.id.img_reservation_service);
            this.serviceName = (TextView) itemView.findViewById(R.id.tv_reservation_service_name);
            this.checkin = (TextView) itemView.findViewById(R.id.tv_reservation_checkin);
            this.checkout = (TextView) itemView.findViewById(R.id.tv_reservation_checkout);
        }
    }
}
