/*
 * Shows residents as rows with a full name, a floor-and-letter label and a profile picture loaded
 * from the server by the resident's id. The Context is supplied through the constructor and used
 * for every image request. Until the download completes, a round drawable of the resident's
 * initials stands in for the picture. Row taps go to the listener with the row's adapter position,
 * which getItem maps back to a Resident.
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
import com.callato.callato.model.Resident;
import com.callato.callato.util.OnItemClickListener;

import java.util.ArrayList;

public class ResidentAdapter extends RecyclerView.Adapter<ResidentAdapter.ResidentViewHolder> {

    private Context context;
    private ArrayList<Resident> residents;
    private OnItemClickListener listener;

    public ResidentAdapter(Context context, ArrayList<Resident> residents, OnItemClickListener listener){
        this.context = context;
        this.residents = residents;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return residents.size();
    }

    @Override
    public void onBindViewHolder(ResidentViewHolder holder, int position) {
        Resident resident = residents.get(position);

        TextDrawable.IConfigBuilder config = TextDrawable.builder().beginConfig();
        config.withBorder(4);
        // The initials are the first letter of the name and the first letter of the surname, so
        // "Ana" and "Ruiz" give "AR". Both must be non-empty, since substring(0, 1) needs one
        // character.
        TextDrawable drawable = config.endConfig()
                .buildRound(resident.getName().substring(0, 1) + resident.getSurname().substring(0, 1),
                    Color.parseColor("#ff0099cc"));

        // For id 12 the URL ends in "/images/users/12.jpg".
        RequestCreator creator = Picasso.with(context)
                .load(ApiClient.getBaseUrl() + "/images/users/" + resident.getId() + ".jpg");
        creator.placeholder(drawable);
        creator.into(holder.image);

        holder.name.setText(resident.getName() + " " + resident.getSurname());
        holder.floor.setText(resident.getFloor() + "\u00ba " + resident.getLetter());
    }

    @Override
    public ResidentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_resident, viewGroup, false);
        return new ResidentViewHolder(view, this.listener);
    }

    public Resident getItem(int position) {
        return residents.get(position);
    }

    class ResidentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView image;
        private TextView name;
        private TextView floor;

        private OnItemClickListener listener;

        public ResidentViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            itemView.setOnClickListener(this);
            image = (ImageView) itemView.findViewById(R.id.img_user);
            name = (TextView) itemView.findViewById(R.id.tv_name_surname);
            floor = (TextView) itemView.findViewById(R.id.tv_floor_letter);
        }

        @Override
        public void onClick(View v) {
            // The listener receives -1 (RecyclerView.NO_POSITION) if the row is tapped while its
            // position is unresolved.
            listener.onItemClick(v, getAdapterPosition());
        }
    }
}
