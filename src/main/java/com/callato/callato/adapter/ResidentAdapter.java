package com.callato.callato.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import c.a.a.a_2;
import c.c.a.t;
import c.c.a.x;

import com.callato.callato.R;
import com.callato.callato.model.Resident;
import com.callato.callato.util.OnItemClickListener;

import java.util.ArrayList;

/**
 * Unlike IncidentAdapter, this adapter takes the context in its constructor, so it is already set
 * at the first bind.
 */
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

        int rounded = 4;

        a_2.d_2 config = a_2.a().a();
        config.a(rounded);
        // The placeholder is the first letter of the name plus the first letter of the surname, so
        // "Ana" "Ruiz" gives "AR". An empty name or surname throws
        // StringIndexOutOfBoundsException.
        a_2 drawable = config.b()
                .b(resident.getName().substring(0, 1) + resident.getSurname().substring(0, 1),
                    Color.parseColor("#ff0099cc"));

        // The URL is built from the resident id, so id 12 ends in "/images/users/12.jpg".
        x creator = t.a(context)
                .a("http://203.0.113.10/images/users/" + resident.getId() + ".jpg");
        creator.a(drawable);
        creator.a(holder.image);

        holder.name.setText(resident.getName() + " " + resident.getSurname());
        holder.floor.setText(resident.getFloor() + "\u00ba " + resident.getLetter());
    }

    @Override
    public ResidentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_resident, viewGroup, false);
        return new ResidentViewHolder(view, this.listener);
    }

    /**
     * The position must be in 0..getItemCount()-1.
     */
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
            // The position may be NO_POSITION (-1) during a layout change, and it is passed on
            // without a check.
            listener.onItemClick(v, getAdapterPosition());
        }
    }
}
