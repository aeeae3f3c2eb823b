/*
 * Lists the incidents of the user's community and opens, in DetailsActivity, either a chosen
 * incident or a form for a new one. onCreateView sets up the list and reads the community id and
 * auth token from the shared preferences. It then calls loadIncidents, which builds a Retrofit
 * client and requests the incidents asynchronously. The callback creates a new IncidentAdapter
 * holding the click listener, and showIncidentDetail later reads the clicked incident from that
 * adapter. The progress bar is hidden however the request ends, except when the screen has already
 * been left.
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
import com.callato.callato.adapter.IncidentAdapter;
import com.callato.callato.api.CommunityApi;
import com.callato.callato.model.Incident;
import com.callato.callato.util.ApiClient;
import com.callato.callato.util.OnItemClickListener;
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

public class IncidentsFragment extends Fragment {

    private OkHttpClient httpClient;
    private Gson gson;
    private Retrofit retrofit;
    private CommunityApi api;

    private String communityId;
    private String authToken;

    //listado de incidencias
    private ArrayList<Incident> incidents;

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private IncidentAdapter adapter;
    private OnItemClickListener onItemClickListener;

    public IncidentsFragment() {
    }

    /**
     * clickedItemIndex is the adapter position handed to the listener. The incident at that
     * position goes into the intent under "incident_selected_detail", and
     * "IncidentsFragmentDetail" goes under "className".
     */
    private void showIncidentDetail(int clickedItemIndex) {

        //launch detail activity
        Intent intent = new Intent(getActivity().getBaseContext(), DetailsActivity.class);
        Incident elegido = adapter.getItem(clickedItemIndex);
        intent.putExtra("incident_selected_detail", elegido);
        intent.putExtra("className", "IncidentsFragmentDetail");
        startActivity(intent);
    }

    /**
     * Starts the same DetailsActivity, but with only "IncidentsFragment" under "className" and no
     * incident extra.
     */
    private void openNewIncidentForm() {
        Intent intent = new Intent(getActivity().getBaseContext(), DetailsActivity.class);
        intent.putExtra("className", "IncidentsFragment");
        startActivity(intent);
    }

    /**
     * The Gson naming policy maps a Java field such as idCommunity to the JSON key id_community
     * when the list is parsed. The client and api are rebuilt on every call. The request runs in
     * the background, and Retrofit delivers the callback on the main thread, where the views can
     * be changed.
     */
    private void loadIncidents() {

        //parser para leer JSON con Retrofit
        gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create();
        //cliente http
        httpClient = ApiClient.getHttpClient();
        //builder de retrofit
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(ApiClient.getBaseUrl())
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson));
        retrofit = builder.build();
        //api para hacer las llamadas
        api = retrofit.create(CommunityApi.class);

        /** GET INCIDENTS INFO **/
        //llamada a la API para recibir JSON
        Call<ArrayList<Incident>> call = api.getCommunityIncidents(authToken, communityId);
        //llamada con parseo (convertir de JSON a objetos Java)
        call.enqueue(new Callback<ArrayList<Incident>>() {

            @Override
            public void onResponse(Call<ArrayList<Incident>> call, Response<ArrayList<Incident>> response) {

                // Only status 200 counts as success; any other code, including other 2xx codes,
                // takes this branch. It shows the code at the end of the toast text, as in
                // "...later no response.500", and leaves the list as it was.
                if (response.code() != 200) {
                    if (getActivity() == null) return; // the screen was left before the answer came
                    progressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(getActivity().getBaseContext(), "Ups, something is wrong. try it later no response." + response.code(), Toast.LENGTH_SHORT).show();
                } else {
                    //conseguir datos
                    incidents = response.body();
                    //actualizar lista
                    adapter = new IncidentAdapter(incidents, onItemClickListener);
                    // The new adapter replaces any earlier one. onItemClickListener was already
                    // set in onCreateView before the request was made.
                    recyclerView.setAdapter(adapter);
                    //ocultar cargando
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            //solo en caso de fallo en la llamada o error al parsear
            @Override
            public void onFailure(Call<ArrayList<Incident>> call, Throwable t) {
                // The error is logged before the attachment check, so it is recorded even when the
                // screen has been left.
                Log.e("GESTCODEBUG", t.toString());
                if (getActivity() == null) return;
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(getActivity().getBaseContext(), "Ups, something is wrong. try it later.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_incidents, container, false);

        //Progress Bar
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        //lista de incidents
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_incidents);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLinearLayoutManager);
        onItemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showIncidentDetail(position);
            }
        };

        //recoger datos de acceso (de las preferencias compartidas)
        SharedPreferences accessDataSP = getActivity().getSharedPreferences("callatoSharedPreferences", Context.MODE_PRIVATE);
        // Both values must be read before loadIncidents below, because the request uses them. The
        // second argument of getString is what is returned when the key is absent.
        communityId = accessDataSP.getString("communityId", "Community Id");
        authToken = accessDataSP.getString("auth", "Auth token");

        FloatingActionButton addIncident = (FloatingActionButton) v.findViewById(R.id.fab);
        addIncident.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNewIncidentForm();
            }
        });
        addIncident.setVisibility(View.VISIBLE);

        //cargar incidents
        loadIncidents();

        return v;
    }
}
