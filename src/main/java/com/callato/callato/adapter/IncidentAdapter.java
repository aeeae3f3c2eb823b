/*
 * Shows incidents as list rows, each with a title, a date and a picture fetched from the server by
 * the incident's id. RecyclerView calls onCreateViewHolder to inflate a row, which also captures
 * the Context used later for image loading. It then calls onBindViewHolder to fill that row from
 * the list. Each holder forwards row taps, with the row's adapter position, to the listener given
 * at construction, and callers can map that position back through getItem.
 */
package com.callato.callato.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.callato.callato.R;
import com.callato.callato.util.ApiClient;
import com.callato.callato.model.Incident;
import com.callato.callato.util.OnItemClickListener;

import java.util.ArrayList;

public class IncidentAdapter extends RecyclerView.Adapter<IncidentAdapter.IncidentViewHolder> {

    /**
     * Null until the first onCreateViewHolder call; binding relies on RecyclerView always creating
     * a holder before binding it.
     */
    private Context context;
    /**
     * Kept by reference, so the caller's later changes to this list show up once RecyclerView is
     * notified.
     */
    private ArrayList<Incident> incidents;
    private OnItemClickListener listener;

    public IncidentAdapter(ArrayList<Incident> incidents, OnItemClickListener listener){
        this.incidents = incidents;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return incidents.size();
    }

    @Override
    public void onBindViewHolder(IncidentAdapter.IncidentViewHolder holder, int i) {
        // RecyclerView supplies an index below getItemCount, so get cannot go out of range here.
        Incident incident = this.incidents.get(i);
        TextDrawable.IConfigBuilder config = TextDrawable.builder().beginConfig();
        // Border width passed to TextDrawable; the rectangle is filled with the fixed colour given
        // to buildRect below.
        config.withBorder(4);
        // The placeholder text is the first two characters of the title. A title shorter than two
        // characters is taken whole.
        TextDrawable drawable = config.endConfig().buildRect(
                incident.getTitle().substring(0, Math.min(2, incident.getTitle().length())),
                Color.parseColor("#ff0099cc"));

        // The URL joins the base address, a fixed folder and the id; for id 7 it ends in
        // "/images/incidents/7.jpg".
        RequestCreator creator = Picasso.with(this.context)
                .load(ApiClient.getBaseUrl() + "/images/incidents/" + incident.getId() + ".jpg");
        // fit waits for the ImageView to be measured and resizes the image to its bounds;
        // centerCrop then fills those bounds and crops any overflow.
        creator.fit();
        creator.centerCrop();
        // The title-initials drawable is shown until the download finishes.
        creator.placeholder(drawable);
        creator.into(holder.image);

        holder.title.setText(incident.getTitle());
        holder.date.setText(incident.getDate());
    }

    @Override
    public IncidentAdapter.IncidentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The constructor receives no context, so take it from the parent view
        this.context = viewGroup.getContext();
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_incident, viewGroup, false);
        return new IncidentAdapter.IncidentViewHolder(view, this.listener);
    }

    public Incident getItem(int position) {
        return incidents.get(position);
    }

    class IncidentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView image;
        private TextView title;
        private TextView date;

        private OnItemClickListener listener;

        public IncidentViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            itemView.setOnClickListener(this);
            image = (ImageView) itemView.findViewById(R.id.img_incident);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            date = (TextView) itemView.findViewById(R.id.tv_date);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an update is pending,
            // and the listener receives that value as is.
            listener.onItemClick(v, getAdapterPosition());
        }
    }
}
