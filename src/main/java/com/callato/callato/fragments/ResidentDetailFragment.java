/*
 * Shows one resident's name, address, phone, email and picture, and lets the user open the phone
 * dialer with that resident's number. The resident arrives as a serializable argument set by
 * newInstance, is read back in onCreate and is then used by onCreateView. The fragment therefore
 * has to be built through newInstance so that the argument is in place before the view is created.
 * The picture is loaded from the server by the resident's id, with a round initials badge as
 * placeholder.
 */
package com.callato.callato.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amulyakhare.textdrawable.TextDrawable;
import com.callato.callato.R;
import com.callato.callato.util.ApiClient;
import com.callato.callato.model.Resident;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ResidentDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ResidentDetailFragment extends Fragment {
    // Componentes visuales
    private TextView nameText, addressText, phoneText, emailText;
    private ImageView profileImage;
    private Button callButton;

    // Información a recibir
    private Resident resident;

    public ResidentDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ResidentDetailFragment.
     */
    public static ResidentDetailFragment newInstance(Resident resident) {
        ResidentDetailFragment fragment = new ResidentDetailFragment();
        Bundle args = new Bundle();
        // The key must match the one read in onCreate. Arguments survive the system recreating the
        // fragment, unlike constructor parameters.
        args.putSerializable("resident_to_detail",resident);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call, so no
     * call permission is needed. A phone of 600123456 gives the URI tel:600123456.
     */
    private void callResident(){
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + resident.getPhone()));
        startActivity(callIntent);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v =  inflater.inflate(R.layout.fragment_resident_detail, container, false);

        // Enlace componentes visuales
        nameText = (TextView) v.findViewById(R.id.userName);
        addressText = (TextView) v.findViewById(R.id.userAddress);
        phoneText = (TextView) v.findViewById(R.id.userPhone);
        emailText = (TextView) v.findViewById(R.id.textViewEmail);
        callButton = (Button) v.findViewById(R.id.buttonCallResident);

        // Asignación de texto
        nameText.setText(resident.getName() + " " + resident.getSurname());

        // Joins address, floor and letter with no space before the letter, so Calle Mayor 3 with
        // floor 2 and letter B shows as Calle Mayor 3 2ºB.
        addressText.setText(resident.getAddress() + " " + resident.getFloor() + "º" + resident.getLetter());

        // The empty-string prefix turns the phone value into text; a bare int passed to setText
        // would be taken as a string resource id.
        phoneText.setText("" + resident.getPhone());

        emailText.setText(resident.getEmail());

        profileImage = (ImageView ) v.findViewById(R.id.imageUserProfile);
        // The badge shows the first letter of the name and of the surname on a fixed blue
        // background, so Ana López gives AL.
        TextDrawable textDrawable = TextDrawable.builder().buildRound(resident.getName().substring(0,1) + resident.getSurname().substring(0,1), Color.parseColor("#ff0099cc"));
        // The image path is built from the base URL and the resident id, so id 42 requests
        // /images/users/42.jpg under that base.
        RequestCreator request = Picasso.with(getContext()).load(ApiClient.getBaseUrl() + "/images/users/" + resident.getId() + ".jpg");
        // fit waits until the ImageView has been measured and resizes the image to its bounds;
        // centerCrop then fills the view, cropping the excess.
        request.fit();
        request.centerCrop();
        // The initials badge is shown while the picture is loading.
        request.placeholder(textDrawable);
        request.into(profileImage);

        // Asignación botón
        callButton.setText(resident.getName());
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callResident();
            }
        });

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, and onCreate runs before onCreateView, so the resident is
        // available when the views are filled.
        if (getArguments() != null) {
            resident = (Resident) getArguments().getSerializable("resident_to_detail");
        }
    }
}
