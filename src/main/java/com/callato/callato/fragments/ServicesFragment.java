/*
 * Fetches the services of the user's community and shows them in a vertical list. onCreateView
 * binds the list and progress bar, reads the community id and auth token from shared preferences
 * and calls loadServices, which builds a Retrofit client and queues the request. On a 200 answer a
 * new ServiceAdapter replaces the list contents and the progress bar is hidden; other status codes
 * and failures only show a toast. The adapter receives only the list, so rows here have no click
 * handling.
 */
package com.callato.callato.fragments;

import android.content.Context;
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

import com.callato.callato.R;
import com.callato.callato.adapter.ServiceAdapter;
import com.callato.callato.api.CommunityApi;
import com.callato.callato.model.Service;
import com.callato.callato.util.ApiClient;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.ArrayList;

public class ServicesFragment extends Fragment {
    // Información Recycler View
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;

    // Datos a recibir
    private ArrayList<Service> services;

    // Retrofit
    private Gson gson;
    private CommunityApi apiService;
    private Retrofit retrofit;
    private okhttp3.OkHttpClient httpClient;

    // Otros
    private String communityId, authToken;

    public ServicesFragment() {
        // Required empty public constructor
    }


    private void loadServices() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // JSON keys are matched to fields in lowercase underscore form, so communityId corresponds
        // to community_id.
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);

        gson = gsonBuilder.create();
        // The shared HTTP client from ApiClient is reused, so its configuration applies to this
        // request.
        httpClient = ApiClient.getHttpClient();

        Retrofit.Builder builder =
                new Retrofit.Builder()
                        .baseUrl(ApiClient.getBaseUrl())
                        .client(httpClient)
                        .addConverterFactory(GsonConverterFactory.create(gson));
        retrofit = builder.build();

        apiService = retrofit.create(CommunityApi.class);

        // Sends the stored token and community id; a key never saved is sent as its literal
        // default text.
        Call<ArrayList<Service>> call = apiService.getCommunityServices(authToken,communityId);

        // Retrofit on Android runs these callbacks on the main thread, so they may update the
        // RecyclerView and progress bar directly.
        call.enqueue(new Callback<ArrayList<Service>>() {
            @Override
            public void onResponse(Call<ArrayList<Service>> call, Response<ArrayList<Service>> response) {
                // Any status other than 200 is reported with its code, and the progress bar stays
                // visible.
                if (response.code() != 200) {
                    if (getActivity() == null) return; // the screen was left before the answer came
                    Toast.makeText(getActivity().getBaseContext(), "Ups, something is wrong. try it later. Code: " + response.code(), Toast.LENGTH_SHORT).show();
                } else {
                    services = response.body();
                    // The adapter lives only in this local variable. The RecyclerView holds on to
                    // it, and each successful load replaces it.
                    ServiceAdapter adapter = new ServiceAdapter(services);
                    recyclerView.setAdapter(adapter);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Service>> call, Throwable t) {
                // Network and conversion errors end here; the progress bar is left showing.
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
        View view = inflater.inflate(R.layout.fragment_services, container, false);
        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_services);
        layoutManager = new LinearLayoutManager(getActivity());
        // Vertical list laid out with the activity as context.
        recyclerView.setLayoutManager(layoutManager);

        // Información usuario
        SharedPreferences preferences = getActivity().getSharedPreferences("callatoSharedPreferences", Context.MODE_PRIVATE);
        communityId = preferences.getString("communityId", "Community Id");
        authToken = preferences.getString("auth","Auth token");

        // Runs after the list and both preference values are set, since the request and its
        // callback need them.
        loadServices();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
