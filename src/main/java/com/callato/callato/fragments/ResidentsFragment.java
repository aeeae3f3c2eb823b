/*
 * Lists the residents of the user's community and opens DetailsActivity with the chosen resident
 * when a row is tapped. onCreateView prepares the list, creates the click listener, reads the
 * community id and auth token from shared preferences and then calls loadResidents. The
 * asynchronous response builds a ResidentAdapter holding that listener and hides the progress bar,
 * while a status other than 200 or a failure only shows a toast. A tap is mapped from its row
 * position back to a resident through the current adapter.
 */
package com.callato.callato.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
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
import com.callato.callato.adapter.ResidentAdapter;
import com.callato.callato.api.CommunityApi;
import com.callato.callato.model.Resident;
import com.callato.callato.util.ApiClient;
import com.callato.callato.util.OnItemClickListener;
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

public class ResidentsFragment extends Fragment {
    // Información Recycler View
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Assigned only when a successful response arrives. openResidentDetail reads items from it,
     * and clicks can only come from rows this adapter has bound.
     */
    private ResidentAdapter adapter;
    private ProgressBar progressBar;

    // Datos a recibir
    private ArrayList<Resident> residents;

    // Para el click en el residente
    private OnItemClickListener residentClickListener;

    // Retrofit
    private Gson gson;
    private CommunityApi apiService;
    private Retrofit retrofit;
    private OkHttpClient httpClient;

    // Otros
    private String communityId, authToken;

    public ResidentsFragment() {
        // Required empty public constructor
    }

    /**
     * Puts the tapped resident into the intent under resident_selected_detail, together with the
     * className tag, so the receiving activity knows which screen sent it and what to show.
     */
    private void openResidentDetail(int position){
        Intent intent = new Intent(getActivity().getBaseContext(), DetailsActivity.class);
        intent.putExtra("resident_selected_detail", adapter.getItem(position));
        intent.putExtra("className","ResidentsFragment");
        startActivity(intent);
    }

    private void loadResidents() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Maps Java field names to lowercase underscore JSON keys, so communityId matches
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

        // communityId and authToken must already be set; onCreateView reads them from preferences
        // just before it calls loadResidents. A key that was never stored is sent as its literal
        // default text.
        Call<ArrayList<Resident>> call = apiService.getCommunityUsers(authToken,communityId);

        call.enqueue(new Callback<ArrayList<Resident>>() {
            @Override
            public void onResponse(Call<ArrayList<Resident>> call, Response<ArrayList<Resident>> response) {
                // Only status 200 is treated as success; any other code shows a toast and leaves
                // the progress bar visible.
                if (response.code() != 200) {
                    if (getActivity() == null) return; // the screen was left before the answer came
                    Toast.makeText(getActivity().getBaseContext(), "Ups, something is wrong. try it later. Code: " + response.code(), Toast.LENGTH_SHORT).show();
                } else {
                    residents = response.body();
                    // The listener passed here is the one created in onCreateView. The adapter
                    // uses it to report the tapped position back to openResidentDetail.
                    adapter = new ResidentAdapter(getContext(),residents, residentClickListener);
                    recyclerView.setAdapter(adapter);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Resident>> call, Throwable t) {
                // The throwable is logged before the attachment check, so failures are recorded
                // even when no toast can be shown.
                Log.e("GESTCODEBUG",t.toString());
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
        View view = inflater.inflate(R.layout.fragment_residents, container, false);
        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_residents);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Created before loadResidents runs, so the field is already set when the response
        // callback hands it to the new adapter.
        residentClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Logs each tapped position at verbose level before the detail screen opens.
                Log.v("GESTCO","Residents Clicked position " + position);
                openResidentDetail(position);
            }
        };


        // Información usuario
        SharedPreferences preferences = getActivity().getSharedPreferences("callatoSharedPreferences", Context.MODE_PRIVATE);
        communityId = preferences.getString("communityId", "Community Id");
        authToken = preferences.getString("auth","Auth token");

        // Runs last, once the list, the listener and both preference values are ready, because the
        // request and its callback use all of them.
        loadResidents();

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
