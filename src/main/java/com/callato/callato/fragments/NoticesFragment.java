/*
 * Fetches the current community's notices from the server and lists them in a RecyclerView;
 * tapping a row opens DetailsActivity with that notice. onCreateView sets up the list and the
 * click listener, reads the community id and auth token from shared preferences, then calls
 * loadNotices, which builds a Retrofit client and enqueues the request. The adapter is created
 * only when a 200 response arrives, so until then the list stays empty and the progress bar stays
 * visible. Any other status or a network failure shows a toast and leaves the bar up.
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
import com.callato.callato.adapter.NoticeAdapter;
import com.callato.callato.api.CommunityApi;
import com.callato.callato.model.Notice;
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

public class NoticesFragment extends Fragment {

    private Retrofit retrofit;
    private Gson gson;
    private OkHttpClient httpClient;

    private ProgressBar progressBar;

    private CommunityApi apiService;

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private NoticeAdapter adapter;
    /**
     * Built in onCreateView before loadNotices runs, so it already exists when the response
     * callback passes it to the new NoticeAdapter.
     */
    private OnItemClickListener itemClickListener;

    /**
     * Replaced by the response body on each successful load; the adapter is built over this same
     * list.
     */
    private ArrayList<Notice> notices;
    private String communityId;
    private String authToken;

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notices, container, false);

        progressBar = view.findViewById(R.id.progressBar);

        recyclerView = view.findViewById(R.id.rv_notices);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        itemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                openNoticeDetail(pos);
            }
        };

        // Same preferences file and keys as ReservationFragment uses. When a key is missing, the
        // literal defaults "Community Id" and "Auth token" are what get sent to the server.
        SharedPreferences preferences = getActivity().getSharedPreferences("callatoSharedPreferences", Context.MODE_PRIVATE);
        communityId = preferences.getString("communityId", "Community Id");
        authToken = preferences.getString("auth", "Auth token");

        // Called last because the callback uses recyclerView, progressBar and itemClickListener,
        // all set above.
        loadNotices();

        return view;
    }

    /**
     * position is the tapped list position, passed to adapter.getItem. Clicks only come from
     * adapter items, so adapter is already set here.
     */
    private void openNoticeDetail(int position){
        Intent intent = new Intent(getActivity().getBaseContext(), DetailsActivity.class);

        // The position comes straight from the click listener, so it indexes the list the adapter
        // was built with.
        Notice noticia = adapter.getItem(position);

        // The notice goes into the intent as an extra, next to a "className" string naming this
        // fragment.
        intent.putExtra("notice_selected_detail", noticia);
        intent.putExtra("className", "NoticesFragment");
        startActivity(intent);
    }


    private void loadNotices(){
        GsonBuilder builder = new GsonBuilder();
        // Maps Java field names to snake_case JSON keys, for example a field communityId is read
        // from and written as community_id.
        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gson = builder.create();
        httpClient = ApiClient.getHttpClient();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(ApiClient.getBaseUrl());
        retrofitBuilder.client(httpClient);
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        retrofit = retrofitBuilder.build();
        apiService = retrofit.create(CommunityApi.class);

        Call<ArrayList<Notice>> call = apiService.getCommunityNotices(
                authToken,
                communityId);

        // enqueue returns at once; Retrofit on Android delivers onResponse and onFailure on the
        // main thread, which is why the callbacks can touch views directly.
        call.enqueue(new Callback<ArrayList<Notice>>() {
            @Override
            public void onResponse(Call<ArrayList<Notice>> call, Response<ArrayList<Notice>> response) {
                // Only status 200 counts as success; any other code, 201 included, goes to the
                // toast branch.
                if(response.code()==200){
                    notices = response.body();
                    adapter = new NoticeAdapter(notices, itemClickListener);
                    recyclerView.setAdapter(adapter);
                    // The bar is hidden only here, so it stays visible after a failed load.
                    progressBar.setVisibility(ProgressBar.INVISIBLE);
                }else{
                    if (getActivity() == null) return; // the screen was left before the answer came
                    Toast.makeText(getActivity().getBaseContext(), "Ups, something is wrong. try it later no response."+response.code(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Notice>> call, Throwable t) {
                // Logs the exception text before the activity check, so failures are logged even
                // after the screen is gone.
                Log.e("EditNote_ADB", t.toString());
                if (getActivity() == null) return;
                Toast.makeText(getActivity().getBaseContext(), "Ups, something is wrong. try it later.",Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public NoticesFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
