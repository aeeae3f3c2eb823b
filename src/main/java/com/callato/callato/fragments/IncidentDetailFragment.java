/*
 * Shows one incident on its own screen. newInstance stores the incident in the fragment arguments,
 * and onCreate reads it back into the incident field. onCreateView then fills the date, title and
 * comment views from that field and starts an asynchronous Picasso load of the incident photo. The
 * photo URL is built from the API base URL and the incident id, and a text tile of up to two
 * letters is shown until the photo arrives.
 */
package com.callato.callato.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.callato.callato.R;
import com.callato.callato.util.ApiClient;
import com.callato.callato.model.Incident;

import com.amulyakhare.textdrawable.TextDrawable;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class IncidentDetailFragment extends Fragment {

    private Incident incident;
    private TextView incidentDate;
    private TextView incidentTitle;
    private TextView incidentComment;
    private ImageView incidentImage;

    /**
     * Must stay public and take no arguments, because Android recreates fragments through this
     * constructor and then restores the arguments Bundle. Pass the incident through newInstance
     * instead.
     */
    public IncidentDetailFragment() {

    }

    public static IncidentDetailFragment newInstance(Incident incident) {
        IncidentDetailFragment incidentDetailFragment = new IncidentDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("incident_to_detail", incident);
        incidentDetailFragment.setArguments(args);

        return incidentDetailFragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_incident_detail, container, false);
        incidentDate = (TextView) view.findViewById(R.id.incidentDate);
        incidentTitle = (TextView) view.findViewById(R.id.incidentTitle);
        incidentComment = (TextView) view.findViewById(R.id.incidentComment);
        incidentImage = (ImageView) view.findViewById(R.id.imageIncident);
        // A title shorter than two characters is taken whole. Otherwise the first
        // two letters and the colour #ff0099cc make the fallback drawable.
        TextDrawable drawable = TextDrawable.builder()
                .buildRect(incident.getTitle().substring(0, Math.min(2, incident.getTitle().length())), Color.parseColor("#ff0099cc"));

        // For an incident with id 7, the request goes to the base URL followed by
        // "/images/incidents/7.jpg". The load is asynchronous, so the text fields below are set
        // before the photo appears.
        RequestCreator requestCreator = Picasso.with(getContext())
                .load(ApiClient.getBaseUrl() + "/images/incidents/" + incident.getId() + ".jpg");

        // fit() scales the image to the ImageView's laid-out size, and centerCrop() fills that
        // size and cuts off the overflow. Nothing is fetched until into() starts the request.
        requestCreator.fit();
        requestCreator.centerCrop();
        requestCreator.placeholder(drawable);
        requestCreator.into(incidentImage);

        incidentDate.setText(incident.getDate());
        incidentTitle.setText(incident.getTitle());
        incidentComment.setText(incident.getComment());

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back what newInstance stored under "incident_to_detail". If getArguments() returns null,
        // incident stays null and onCreateView throws on incident.getTitle().
        if (getArguments() != null) {
            incident = (Incident) getArguments().getSerializable("incident_to_detail");
        }
    }
}
