/*
 * Shows the signed-in user's reservations in a vertical list fetched from the community API. A
 * floating button opens DetailsActivity, tagged as coming from this screen. onCreateView binds the
 * views, reads the user id and auth token from the shared preferences file, wires the button and
 * then starts the load, so loadReservations relies on those fields being set first. The request
 * runs asynchronously: a 200 answer replaces the list adapter and hides the progress bar, while
 * any other code or a transport failure only shows a toast.
 */
package com.callato.callato.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callato.callato.DetailsActivity;
import com.callato.callato.R;
import com.callato.callato.adapter.ReservationAdapter;
import com.callato.callato.api.CommunityApi;
import com.callato.callato.model.Reservation;
import com.callato.callato.util.ApiClient;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.ArrayList;

public class ReservationsFragment extends Fragment {
    // Información Recycler View
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ReservationAdapter adapter;
    private ProgressBar progressBar;

    // Datos a recibir
    private ArrayList<Reservation> reservations;

    // Retrofit
    private Gson gson;
    private CommunityApi apiService;
    private Retrofit retrofit;
    private OkHttpClient httpClient;

    // Otros
    private String userId, authToken;

    public ReservationsFragment() {
        // Required empty public constructor
    }

    /**
     * Launches DetailsActivity with only the className extra, which tells it the request came from
     * the reservations list; no reservation data is passed along. It uses getActivity(), and it is
     * reached only from the button click, which exists only while the view does.
     */
    private void openDetails(){
        Intent intent = new Intent(getActivity().getBaseContext(), DetailsActivity.class);
        intent.putExtra("className","ReservationsFragment");
        startActivity(intent);
    }

    private void loadReservations() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // JSON keys are matched to Java fields by lowercasing and splitting at capitals with
        // underscores, so a field named userId matches the key user_id.
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);

        gson = gsonBuilder.create();
        // The HTTP client comes from ApiClient, so whatever configuration it carries applies to
        // this request as well.
        httpClient = ApiClient.getHttpClient();

        Retrofit.Builder builder =
                new Retrofit.Builder()
                        .baseUrl(ApiClient.getBaseUrl())
                        .client(httpClient)
                        .addConverterFactory(GsonConverterFactory.create(gson));
        retrofit = builder.build();

        apiService = retrofit.create(CommunityApi.class);

        // Both values come from preferences; if a key was never stored, its literal default text
        // is sent instead.
        Call<ArrayList<Reservation>> call = apiService.getUserReservations(authToken,userId);

        // enqueue returns at once, and Retrofit on Android delivers onResponse and onFailure on
        // the main thread, which is why the callbacks can touch views directly.
        call.enqueue(new Callback<ArrayList<Reservation>>() {
            @Override
            public void onResponse(Call<ArrayList<Reservation>> call, Response<ArrayList<Reservation>> response) {
                // Only status 200 counts as success; any other code, including 201 or 204, goes to
                // the error toast and leaves the progress bar visible.
                if (response.code() != 200) {
                    if (getActivity() == null) return; // the screen was left before the answer came
                    Toast.makeText(getActivity().getBaseContext(), "Ups, something is wrong. try it later. Code: " + response.code(), Toast.LENGTH_SHORT).show();
                } else {
                    // A fresh adapter is built on each successful load instead of updating an
                    // existing one, so the list shows exactly the body of the latest answer.
                    reservations = response.body();
                    adapter = new ReservationAdapter(reservations);
                    recyclerView.setAdapter(adapter);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Reservation>> call, Throwable t) {
                // Network and parsing errors land here; the progress bar is left showing.
                if (getActivity() == null) return;
                Toast.makeText(getActivity().getBaseContext(), "Ups, something is wrong. try it later.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Información Recycler View
        View view = inflater.inflate(R.layout.fragment_reservations, container, false);
        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_reservations);
        // Gives the list a vertical layout, using the activity as context.
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Información usuario
        SharedPreferences preferences = getActivity().getSharedPreferences("callatoSharedPreferences", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", "User Id");
        authToken = preferences.getString("auth","Auth token");

        // Se añade botón añadir reserva
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDetails();
            }
        });
        fab.setVisibility(View.VISIBLE);

        // Called last, after the RecyclerView, its layout manager and the two preference values
        // are ready, because the request and its callback depend on them. Each new view, for
        // example one rebuilt when the fragment comes back from the back stack, triggers a fresh
        // request.
        loadReservations();

        return view;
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
