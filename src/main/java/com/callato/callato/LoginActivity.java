/*
 * Signs the user in with the typed email and password, then fetches the community, then opens the
 * main screen. Both server calls run asynchronously through one Retrofit API. The second call
 * starts only from the first one's success callback, so the session is stored before the community
 * is asked for, and MainActivity starts only after the community name is stored as well. Any other
 * status, or a call that gets no response, leaves the user on this screen with a toast.
 */
package com.callato.callato;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.callato.callato.api.CommunityApi;
import com.callato.callato.model.AuthResponse;
import com.callato.callato.model.Community;
import com.callato.callato.model.Resident;
import com.callato.callato.util.ApiClient;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The launcher: signs the user in, stores the session and the user's data in the preferences that
 * every fragment reads, then opens MainActivity.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText emailInput;
    private EditText passwordInput;

    private CommunityApi api;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        emailInput = findViewById(R.id.editTextEmail);
        passwordInput = findViewById(R.id.editTextPassword);
        preferences = getSharedPreferences("callatoSharedPreferences", Context.MODE_PRIVATE);

        // Maps snake_case JSON keys onto camelCase fields, so a key such as community_id fills
        // communityId in AuthResponse.
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create();
        // Uses the one OkHttpClient from ApiClient, whose dispatcher the tests poll to know when
        // every call has been answered.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiClient.getBaseUrl())
                .client(ApiClient.getHttpClient())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        api = retrofit.create(CommunityApi.class);

        findViewById(R.id.buttonLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });
    }

    private void signIn() {
        api.authenticateUser(emailInput.getText().toString(), passwordInput.getText().toString())
                .enqueue(new Callback<AuthResponse>() {
            @Override
            public void onResponse(Call<AuthResponse> call, Response<AuthResponse> response) {
                // Any status but 200 counts as refused, including other 2xx codes. The code is
                // shown in the toast, so a wrong password shows 401.
                if (response.code() != 200) {
                    Toast.makeText(getBaseContext(), "Usuario o contraseña incorrectos. Code: " + response.code(), Toast.LENGTH_SHORT).show();
                } else {
                    AuthResponse auth = response.body();
                    Resident user = auth.getUser();
                    // commit writes synchronously, so the values are stored before the community
                    // request starts. Floor and phone are ints and must be read back with getInt.
                    preferences.edit()
                            .putString("auth", auth.getToken())
                            .putString("userId", user.getId())
                            .putString("communityId", auth.getCommunityId())
                            .putString("userName", user.getName())
                            .putString("userSurname", user.getSurname())
                            .putString("userAddress", user.getAddress())
                            .putString("userLetter", user.getLetter())
                            .putInt("userFloor", user.getFloor())
                            .putInt("userPhone", user.getPhone())
                            .commit();
                    // The token and community id come straight from the answer rather than being
                    // read back from the preferences.
                    loadCommunity(auth.getToken(), auth.getCommunityId());
                }
            }

            @Override
            public void onFailure(Call<AuthResponse> call, Throwable t) {
                // onFailure means no HTTP answer at all, such as a refused connection, so there is
                // no status code to show.
                Log.e("GESTCODEBUG", t.toString());
                Toast.makeText(getBaseContext(), "Ups, something is wrong. try it later.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Stores the community's name, then opens the main screen.
     */
    private void loadCommunity(String token, String communityId) {
        api.getCommunity(token, communityId).enqueue(new Callback<Community>() {
            @Override
            public void onResponse(Call<Community> call, Response<Community> response) {
                if (response.code() != 200) {
                    Toast.makeText(getBaseContext(), "Ups, something is wrong. try it later. Code: " + response.code(), Toast.LENGTH_SHORT).show();
                } else {
                    // The name is stored before MainActivity starts, so its screens find it on
                    // their first read.
                    preferences.edit().putString("communityName", response.body().getName()).commit();
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    // Finishing removes this screen from the back stack, so Back from the main
                    // screen does not return here.
                    finish();
                }
            }

            @Override
            public void onFailure(Call<Community> call, Throwable t) {
                Log.e("GESTCODEBUG", t.toString());
                Toast.makeText(getBaseContext(), "Ups, something is wrong. try it later.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
