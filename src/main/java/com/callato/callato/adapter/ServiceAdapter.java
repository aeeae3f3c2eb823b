/*
 * Shows services as rows with an icon, the service name and its opening and closing times from the
 * service's timetable. The class extends the raw RecyclerView.Adapter, so binding receives a plain
 * ViewHolder and casts it before bindItem fills the row. Rows take no clicks.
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
import com.callato.callato.model.Service;

import java.util.ArrayList;

public class ServiceAdapter extends RecyclerView.Adapter {

    private ArrayList<Service> services;

    /**
     * services must be non-null, since its size is read for the log before it is stored.
     */
    public ServiceAdapter(ArrayList<Service> services) {
        Log.v("GESTCODEBUG", "LLego a meter los servicios. Count: " + services.size());
        this.services = services;
    }

    /**
     * Matching is exact and case-sensitive, and any unknown name gets the default icon. A null
     * name throws NullPointerException at the switch.
     */
    private int getIconResource(String service) {
        switch (service) {
            case ("Gym"):
                return R.drawable.gym;
            case ("Paddel"):
                return R.drawable.paddel;
            case ("Pool"):
                return R.drawable.pool;
            case ("Local"):
                return R.drawable.local;
            default:
                return R.drawable.gestco_ico_login;
        }
    }

    @Override
    public int getItemCount() {
        return this.services.size();
    }

    @Override
    public ServiceAdapter.ServiceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_service, viewGroup, false);

        return new ServiceAdapter.ServiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i) {
        // This cast always holds, because onCreateViewHolder only ever returns ServiceViewHolder.
        bindItem((ServiceViewHolder) viewHolder, i);
    }

    public void bindItem(ServiceViewHolder holder, final int i) {

        Service service = this.services.get(i);

        holder.image.setImageResource(getIconResource(service.getName()));
        holder.name.setText(service.getName());

        // The timetable strings are shown as given, with no parsing or formatting.
        holder.open.setText(service.getTimetable().getOpeningTime());
        holder.close.setText(service.getTimetable().getClosingTime());
    }

    class ServiceViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView name;
        private TextView open;
        private TextView close;

        public ServiceViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img_service);
            name = (TextView) itemView.findViewById(R.id.tv_service_name);
            open = (TextView) itemView.findViewById(R.id.tv_service_timetable_open);
            close = (TextView) itemView.findViewById(R.id.tv_service_timetable_close);
        }
    }
}
