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
import com.callato.callato.adapters.NoticesAdapter;
import com.callato.callato.api.ApiService;
import com.callato.callato.models.Noticia;
import com.callato.callato.utils.HttpClientProvider;
import com.callato.callato.utils.RecyclerViewClickListener;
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

/**
 * Lists the community's notices. Tapping one opens DetailsActivity with that notice.
 */
public class NoticesFragment extends Fragment {

    private Retrofit retrofit;
    private Gson gson;
    private OkHttpClient httpClient;

    private ProgressBar progressBar;

    private ApiService apiService;

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private NoticesAdapter adapter;
    private RecyclerViewClickListener itemClickListener;

    private ArrayList<Noticia> notices;
    private String communityId;
    private String authToken;

    @Override
    public void Q() {
        super.Q();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notices, container, false);

        progressBar = view.findViewById(R.id.progressBar);

        recyclerView = view.findViewById(R.id.rv_notices);
        layoutManager = new LinearLayoutManager(f());
        recyclerView.setLayoutManager(layoutManager);

        // Created before loadNotices() so the adapter built in the callback receives it.
        itemClickListener = new RecyclerViewClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                openNoticeDetail(pos);
            }
        };

        // Same preferences file and keys as ReservationFragment. Missing keys send their literal
        // fallback text.
        SharedPreferences preferences = f().getSharedPreferences("callatoSharedPreferences", Context.MODE_PRIVATE);
        communityId = preferences.getString("communityId", "Community Id");
        authToken = preferences.getString("auth", "Auth token");

        loadNotices();

        return view;
    }

    /**
     * noticeId is the tapped list position, passed to adapter.getItem. Clicks only come from
     * adapter items, so adapter is already set here.
     */
    private void openNoticeDetail(int noticeId){
        Intent intent = new Intent(f().getBaseContext(), DetailsActivity.class);

        Noticia noticia = adapter.getItem(noticeId);

        intent.putExtra("notice_selected_detail", noticia);
        intent.putExtra("className", "NoticesFragment");
        startActivity(intent);
    }


    /**
     * Builds a new Gson, client and Retrofit instance on every call. JSON names use
     * lower_case_with_underscores.
     */
    private void loadNotices(){
        GsonBuilder builder = new GsonBuilder();
        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gson = builder.create();
        httpClient = HttpClientProvider.getClient();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl("https://203.0.113.10");
        retrofitBuilder.client(httpClient);
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        retrofit = retrofitBuilder.build();
        apiService = retrofit.create(ApiService.class);

        Call<ArrayList<Noticia>> callSync = apiService.getNotices(
                authToken,
                communityId);

        // enqueue runs the request in the background, and the callbacks fire later.
        callSync.enqueue(new Callback<ArrayList<Noticia>>() {
            @Override
            public void onResponse(Call<ArrayList<Noticia>> call, Response<ArrayList<Noticia>> response) {
                // The progress bar is hidden only on a 200 response. It stays visible after an
                // error code or a failure.
                if(response.code()==200){
                    notices = response.body();
                    adapter = new NoticesAdapter(notices, itemClickListener);
                    recyclerView.setAdapter(adapter);
                    progressBar.setVisibility(ProgressBar.INVISIBLE);
                }else{
                    Toast.makeText(f().getBaseContext(), "Ups, something is wrong. try it later no response."+response.code(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Noticia>> call, Throwable t) {
                Log.e("EditNote_ADB", t.toString());
                Toast.makeText(f().getBaseContext(), "Ups, something is wrong. try it later.",Toast.LENGTH_SHORT).show();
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
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
    }
}
