/*
 * Shows the signed-in user's profile from shared preferences and offers two buttons that open the
 * dialer for the community administrator and the doorman. onCreateView binds the views and
 * listeners and then loads the preferences; showUserInfo and loadPhoneNumbers both depend on them,
 * so that assignment has to stay before those calls. When both phone numbers are cached they are
 * read from preferences. Otherwise both buttons are disabled and two independent API requests
 * fetch the numbers; each 200 answer enables its own button and caches its number, while other
 * codes and failures only show a toast.
 */
package com.callato.callato.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.amulyakhare.textdrawable.TextDrawable;
import com.callato.callato.R;
import com.callato.callato.api.CommunityApi;
import com.callato.callato.model.Resident;
import com.callato.callato.util.ApiClient;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UserFragment extends Fragment {
    // Info usuario
    private TextView userNameText, addressText, phoneText, communityText;
    private ImageView profileImage;

    private Button callAdministratorButton, callDoormanButton;

    // Otros
    private SharedPreferences preferences;
    /**
     * Hold the numbers dialled by the two buttons. They are set either from the preference cache
     * in onCreateView or by the API callbacks, and as ints they appear in the tel: URI in decimal
     * form.
     */
    private int administratorPhone, doormanPhone;

    // Retrofit
    private Gson gson;
    private CommunityApi apiService;
    private Retrofit retrofit;
    private okhttp3.OkHttpClient httpClient;

    public UserFragment() {
        // Required empty public constructor
    }

    /**
     * Shows a short toast, then opens the dialer prefilled with the administrator number;
     * ACTION_DIAL does not place the call itself.
     */
    private void callAdministrator() {
        Toast.makeText(getActivity().getBaseContext(), "Administrador...", Toast.LENGTH_SHORT).show();
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + administratorPhone));
        startActivity(callIntent);
    }

    /**
     * Works like callAdministrator, but with the doorman number.
     */
    private void callDoorman() {
        Toast.makeText(getActivity().getBaseContext(), "Conserje...", Toast.LENGTH_SHORT).show();
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + doormanPhone));
        startActivity(callIntent);
    }

    /**
     * Builds the Gson instance, HTTP client, Retrofit instance and API service. It is called at
     * the start of loadPhoneNumbers, so the service exists before either request is created.
     */
    private void initApi() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Maps Java field names to lowercase underscore JSON keys, for example communityId to
        // community_id.
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);

        gson = gsonBuilder.create();
        httpClient = ApiClient.getHttpClient();

        Retrofit.Builder builder =
                new Retrofit.Builder()
                        .baseUrl(ApiClient.getBaseUrl())
                        .client(httpClient)
                        .addConverterFactory(GsonConverterFactory.create(gson));
        retrofit = builder.build();

        apiService = retrofit.create(CommunityApi.class);
    }

    /**
     * Fires two requests without waiting for either. They may finish in any order, and each one
     * updates only its own field, button and preference key.
     */
    private void loadPhoneNumbers() {
        initApi();

        // Read here rather than kept as fields; a missing key is sent as its literal default text.
        String communityId = preferences.getString("communityId", "Community Id");
        String authToken = preferences.getString("auth", "Auth token");

        Call<Resident> callAdmin = apiService.getAdministrator(authToken, communityId);
        callAdmin.enqueue(new Callback<Resident>() {
            @Override
            public void onResponse(Call<Resident> call, Response<Resident> response) {
                // Only status 200 counts. Any other code shows a toast with that code and leaves
                // the administrator button disabled.
                if (response.code() != 200) {
                    if (getActivity() == null) return; // the screen was left before the answer came
                    Toast.makeText(getActivity().getBaseContext(), "Ups, something is wrong. try it later no response. Error code: " + response.code(), Toast.LENGTH_SHORT).show();
                } else {
                    Resident administrator = response.body();
                    // The phone is stored as an int, the same type that is written to preferences
                    // just below.
                    administratorPhone = administrator.getPhone();
                    callAdministratorButton.setEnabled(true);

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("administratorPhone", administratorPhone);
                    // commit writes synchronously and returns after the write. Once both phone
                    // keys exist, later views skip these requests.
                    editor.commit();
                }
            }

            @Override
            public void onFailure(Call<Resident> call, Throwable t) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity().getBaseContext(), "Ups, something is wrong. try it later.", Toast.LENGTH_SHORT).show();
            }
        });

        // The doorman request is queued right after the administrator request, without waiting for
        // it to finish.
        Call<Resident> call = apiService.getDoorman(authToken, communityId);
        call.enqueue(new Callback<Resident>() {
            @Override
            public void onResponse(Call<Resident> call, Response<Resident> response) {
                if (response.code() != 200) {
                    if (getActivity() == null) return;
                    Toast.makeText(getActivity().getBaseContext(), "Ups, something is wrong. try it later no response. Error code: " + response.code(), Toast.LENGTH_SHORT).show();
                } else {
                    Resident doorman = response.body();
                    doormanPhone = doorman.getPhone();
                    callDoormanButton.setEnabled(true);

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("doormanPhone", doormanPhone);
                    // Caches the doorman number under the key that onCreateView checks next time.
                    editor.commit();
                }
            }

            @Override
            public void onFailure(Call<Resident> call, Throwable t) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity().getBaseContext(), "Ups, something is wrong. try it later.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showUserInfo() {
        // Every value has a fallback, so a missing key shows default text; floor defaults to 1 and
        // phone to 0.
        String userId = preferences.getString("userId", "User Id");
        String name = preferences.getString("userName", "User Name");
        String surname = preferences.getString("userSurname", "User Surname");
        String address = preferences.getString("userAddress", "User Address");
        int floor = preferences.getInt("userFloor", 1);
        String letter = preferences.getString("userLetter", "User Letter");
        int phone = preferences.getInt("userPhone", 0);
        String community = preferences.getString("communityName", "Community Name");

        userNameText.setText(name + " " + surname);
        // Builds text such as Calle Mayor 3 2º B from the address, floor 2 and letter B, with a
        // space before the letter.
        addressText.setText(address + " " + floor + "º " + letter);
        phoneText.setText("" + phone);
        communityText.setText(community);

        TextDrawable.IConfigBuilder builder = TextDrawable.builder().beginConfig();
        // Sets a 4-pixel border on the initials badge.
        builder.withBorder(4);

        // The initials are the first letters of the name and surname, so Ana López gives AL, drawn
        // on a fixed blue background.
        TextDrawable textDrawable = builder.endConfig().buildRound(name.substring(0, 1) + surname.substring(0, 1), Color.parseColor("#ff0099cc"));

        // The picture URL uses the stored user id, so id 42 loads /images/users/42.jpg under the
        // base URL. The badge stands in while the picture loads, and no fit or crop is applied
        // here.
        RequestCreator request = Picasso.with(getContext()).load(ApiClient.getBaseUrl() + "/images/users/" + userId + ".jpg");
        request.placeholder(textDrawable);
        request.into(profileImage);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_user, container, false);

        // Enlace componentes visuales
        userNameText = (TextView) v.findViewById(R.id.userName);
        addressText = (TextView) v.findViewById(R.id.userAddress);
        phoneText = (TextView) v.findViewById(R.id.userPhone);
        communityText = (TextView) v.findViewById(R.id.textViewCommunity);
        profileImage = (ImageView) v.findViewById(R.id.imageUserProfile);

        callAdministratorButton = (Button) v.findViewById(R.id.buttonCallAdministrator);
        callDoormanButton = (Button) v.findViewById(R.id.buttonCallDoorman);

        callAdministratorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callAdministrator();
            }
        });

        callDoormanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callDoorman();
            }
        });

        // Comprobación si existe preferencia y sino se crea
        preferences = getActivity().getSharedPreferences("callatoSharedPreferences", Context.MODE_PRIVATE);

        // Must run after preferences is set; it only reads stored values and starts the picture
        // load.
        showUserInfo();

        // The cached numbers are used only when both keys are present; if either is missing, both
        // numbers are fetched again and the stored one may be overwritten. For example, after a
        // failed doorman request only administratorPhone is stored, so the next view disables both
        // buttons and repeats both requests.
        if (preferences.contains("doormanPhone") && preferences.contains("administratorPhone")) {
            administratorPhone = preferences.getInt("administratorPhone", 0);
            doormanPhone = preferences.getInt("doormanPhone", 0);

        } else {
            // Both buttons are disabled first so neither can dial before its number arrives; each
            // callback re-enables only its own button.
            callAdministratorButton.setEnabled(false);
            callDoormanButton.setEnabled(false);
            loadPhoneNumbers();
        }

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
