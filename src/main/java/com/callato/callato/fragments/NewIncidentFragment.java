/*
 * Lets a resident report an incident with a title, a comment and a JPEG photo. onCreateView reads
 * the community id, user id and auth token from the shared preferences, wires the pick and send
 * buttons, and builds the Retrofit api. Picking goes through an image chooser whose result arrives
 * in onActivityResult, which previews the photo and keeps an open stream to it in imageStream.
 * submitIncident checks the form, reads that stream into bytes and passes them to uploadIncident,
 * which posts one multipart request. A successful answer disables the form.
 */
package com.callato.callato.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.callato.callato.R;
import com.callato.callato.api.CommunityApi;
import com.callato.callato.util.ApiClient;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class NewIncidentFragment extends Fragment {

    private SharedPreferences accessDataSP;
    private String userId;

    private ImageView selectedImage;
    private ImageButton pickImageButton;
    private EditText titleInput;
    private EditText commentInput;
    private Button sendButton;

    private OkHttpClient httpClient;
    private Gson gson;
    private Retrofit retrofit;
    private CommunityApi api;
    private String communityId;
    private String authToken;

    /**
     * Holds the stream of the most recently picked photo, or null until one is picked. After a
     * send attempt it holds an in-memory copy of the bytes instead of the content stream.
     */
    private InputStream imageStream;

    public NewIncidentFragment() {
    }

    /**
     * data is the whole photo; it goes into a part named img_user with the file name image.jpg and
     * type image/jpeg. The other four values are sent as text/plain parts under the names set on
     * CommunityApi.postIncidentPhoto. The title and comment are read from the inputs again here,
     * at upload time.
     */
    private void uploadIncident(byte[] data) {

        MultipartBody.Part filePart = MultipartBody.Part
                .createFormData(
                        "img_user",
                        "image.jpg",
                        RequestBody.create(MediaType.parse("image/jpeg"), data));
        RequestBody idCommunityPart = RequestBody.create(MediaType.parse("text/plain"), communityId);
        RequestBody idUserPart = RequestBody.create(MediaType.parse("text/plain"), userId);
        RequestBody titlePart = RequestBody.create(MediaType.parse("text/plain"), titleInput.getText().toString());
        RequestBody commentPart = RequestBody.create(MediaType.parse("text/plain"), commentInput.getText().toString());

        Call<ResponseBody> call = api.postIncidentPhoto(authToken, filePart, idCommunityPart, idUserPart, titlePart, commentPart);
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The check comes before both branches because each of them shows a toast through
                // getContext().
                if (getContext() == null) return; // the form was left before the answer came
                if (response.isSuccessful()) {
                    Log.v("GESTCODEBUG", ApiClient.getBaseUrl() + response.toString());
                    //Handle Success
                    Toast.makeText(getContext(), "Incidencia registrada", Toast.LENGTH_SHORT).show();
                    //disable the form
                    pickImageButton.setEnabled(false);
                    sendButton.setEnabled(false);
                    commentInput.setEnabled(false);
                    titleInput.setEnabled(false);
                } else {
                    //Handle response unsuccessfull
                    ResponseBody responseBody = response.errorBody();
                    String error;
                    try {
                        // Reading the error body can throw IOException. The message then falls
                        // back to the status code, as in "Code: 400".
                        error = responseBody.string();
                    } catch (IOException e) {
                        error = "Code: " + response.code();
                    }
                    Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
                    Log.v("GESTCODEBUG", "Error body " + error);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                //Handle failure
                Log.d("GESTCODEBUG", "onFailure: " + t.getLocalizedMessage());
                // The failure is logged first, so it is recorded even after the form has been
                // left.
                if (getContext() == null) return;
                Toast.makeText(getContext(), "Ups, something is wrong. try it later.", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Sends nothing unless both the title and the comment contain non-space text and an image has
     * been picked; each missing piece ends in a toast instead. Because of trim(), a title of "  "
     * counts as empty.
     */
    private void submitIncident() {

        try {
            if (!titleInput.getText().toString().trim().isEmpty() && !commentInput.getText().toString().trim().isEmpty()) {
                if (imageStream == null) {
                    Toast.makeText(getContext(), "Seleccione una imagen antes de enviar.", Toast.LENGTH_SHORT).show();
                    return;
                }
                //take the bytes
                byte[] imageBytes = readStream(imageStream);
                // Kept in memory, so that sending again after a failed send sends the same photo.
                imageStream.close();
                // readStream consumes the content stream to its end, and it is then closed, so it
                // cannot be read again. The ByteArrayInputStream over the same bytes takes its
                // place.
                imageStream = new ByteArrayInputStream(imageBytes);
                //Upload incident
                uploadIncident(imageBytes);
            } else {
                Toast.makeText(getContext(), "Introduzca el título y comentario antes de enviar.", Toast.LENGTH_SHORT).show();
            }

        } catch (IOException e) {
            // Lands here when reading or closing the picked stream fails. No request is sent in
            // that case.
            e.printStackTrace();
            Toast.makeText(getContext(), "No se pudo leer la imagen.", Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_new_incident, container, false);

        //recoger datos de acceso (de las preferencias compartidas)
        accessDataSP = getActivity().getSharedPreferences("callatoSharedPreferences", Context.MODE_PRIVATE);
        communityId = accessDataSP.getString("communityId", "Community Id");
        authToken = accessDataSP.getString("auth", "Auth token");
        userId = accessDataSP.getString("userId", "User Id");

        titleInput = (EditText) v.findViewById(R.id.editTextTitle);
        commentInput = (EditText) v.findViewById(R.id.editTextComment);
        selectedImage = (ImageView) v.findViewById(R.id.imageSelected);

        pickImageButton = (ImageButton) v.findViewById(R.id.button_get_image);
        // The chooser asks for image/jpeg content and is started with request code 100, the same
        // code onActivityResult checks for.
        pickImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent getIntent = new Intent();
                getIntent.setType("image/jpeg");
                getIntent.setAction(Intent.ACTION_GET_CONTENT);
                Intent pickIntent = Intent.createChooser(getIntent, "Select Image");
                startActivityForResult(pickIntent, 100);
            }
        });

        sendButton = (Button) v.findViewById(R.id.button_send_incident);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitIncident();
            }
        });

        //cliente http
        httpClient = ApiClient.getHttpClient();
        //parser para leer JSON con Retrofit
        gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create();
        //builder de retrofit
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(ApiClient.getBaseUrl())
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson));
        // The api is built here, after the click listeners are set. A send can only be triggered
        // once onCreateView has returned, so api is ready by then.
        retrofit = builder.build();
        //api para hacer las llamadas
        api = retrofit.create(CommunityApi.class);


        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //check request code
        if (requestCode == 100 && resultCode == Activity.RESULT_OK){
            //check data
            if (data != null && data.getData() != null){

                //get content uri
                Uri selectedImageURI = data.getData();
                // Picasso loads the picked content URI only for the preview. The bytes to upload
                // come from the separate stream opened below.
                try {
                    RequestCreator requestCreator = Picasso.with(getContext())
                            .load(selectedImageURI);

                    requestCreator.fit();
                    requestCreator.centerCrop();
                    requestCreator.into(selectedImage);

                    //we got input stream, in place of the one picked before
                    if (imageStream != null) {
                        // The stream of an earlier pick is closed before the new one is opened, so
                        // picking several times leaves only one stream open.
                        imageStream.close();
                    }
                    imageStream = getActivity().getContentResolver().openInputStream(data.getData());

                } catch (IOException e) {
                    // Errors here are only printed, and no toast is shown.
                    e.printStackTrace();
                }

            }

        }

    }

    /**
     * Copies the stream into memory in chunks of up to 1024 bytes until read returns -1. For
     * example, a 2500-byte photo takes at least three reads, such as 1024, 1024 and 452. The
     * stream is not closed here; submitIncident closes it right after.
     */
    public byte[] readStream(InputStream is) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int bytesRead = 0;
        while ((bytesRead = is.read(b)) != -1) {
            bo.write(b, 0, bytesRead);
        }

        return bo.toByteArray();
    }
}
