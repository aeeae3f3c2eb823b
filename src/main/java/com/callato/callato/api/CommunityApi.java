/*
 * Declares the community backend's HTTP endpoints as a Retrofit interface. Retrofit builds the
 * implementation at run time, and each method returns a Call that the caller runs with enqueue or
 * execute. Every method except authenticateUser sends the caller's token in a request header named
 * "auth". Path ids are placed into the URL templates as given. The fragments here build the
 * Retrofit instance with a Gson converter, which turns the JSON answers into the model types.
 */
package com.callato.callato.api;

import com.callato.callato.model.AuthResponse;
import com.callato.callato.model.Community;
import com.callato.callato.model.Incident;
import com.callato.callato.model.Notice;
import com.callato.callato.model.Reservation;
import com.callato.callato.model.ReservationRequest;
import com.callato.callato.model.Resident;
import com.callato.callato.model.Service;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import java.util.ArrayList;

public interface CommunityApi {
    /**
     * The path begins with "/", so Retrofit resolves it against the host of the base URL and drops
     * any path the base URL carries. The same holds for every endpoint in this interface.
     */
    @GET("/api/v1/community/{idCommunity}")
    Call<Community> getCommunity(@Header("auth") String token, @Path("idCommunity") String idCommunity);

    /**
     * The date string is put into the path segment unchanged apart from URL encoding, and the
     * template ends in "/".
     */
    @GET("/api/v1/community/{idCommunity}/service/{idService}/reservation/{dateReservation}/")
    Call<ArrayList<Reservation>> getServiceReservationsOnDate(@Header("auth") String token, @Path("idCommunity") String idCommunity, @Path("idService") String idService, @Path("dateReservation") String dateReservation);

    /**
     * dateIn and dateOut are appended as a query string, as in "?dateIn=A&dateOut=B". Retrofit
     * leaves a null argument out of the query.
     */
    @GET("/api/v1/community/{idCommunity}/service/{idService}/reservation/")
    Call<ArrayList<Reservation>> getServiceReservationsInRange(@Header("auth") String token, @Path("idCommunity") String idCommunity, @Path("idService") String idService, @Query("dateIn") String dateIn, @Query("dateOut") String dateOut);

    /**
     * Sends the two credentials as a form-encoded body under the keys userEmail and pass. Unlike
     * every other call here, it declares no auth header.
     */
    @FormUrlEncoded
    @POST("/api/v1/authenticate/user")
    Call<AuthResponse> authenticateUser(@Field("userEmail") String userEmail, @Field("pass") String userPassword);

    @GET("/api/v1/user/{idUser}/reservation/")
    Call<ArrayList<Reservation>> getUserReservations(@Header("auth") String token, @Path("idUser") String userId);

    @GET("/api/v1/community/{idCommunity}/user/")
    Call<ArrayList<Resident>> getCommunityUsers(@Header("auth") String token, @Path("idCommunity") String idCommunity);

    /**
     * Returns a single Resident rather than a list, as does getAdministrator below.
     */
    @GET("/api/v1/community/{idCommunity}/user/doorman")
    Call<Resident> getDoorman(@Header("auth") String token, @Path("idCommunity") String idCommunity);

    @GET("/api/v1/community/{idCommunity}/user/administrator")
    Call<Resident> getAdministrator(@Header("auth") String token, @Path("idCommunity") String idCommunity);

    @GET("/api/v1/community/{idCommunity}/service/")
    Call<ArrayList<Service>> getCommunityServices(@Header("auth") String token, @Path("idCommunity") String idCommunity);

    @GET("/api/v1/community/{idCommunity}/reservation/service/")
    Call<ArrayList<Service>> getReservationServices(@Header("auth") String token, @Path("idCommunity") String idCommunity);

    @GET("/api/v1/community/{idCommunity}/incident/")
    Call<ArrayList<Incident>> getCommunityIncidents(@Header("auth") String token, @Path("idCommunity") String idCommunity);

    @GET("/api/v1/community/{idCommunity}/notice/")
    Call<ArrayList<Notice>> getCommunityNotices(@Header("auth") String token, @Path("idCommunity") String idCommunity);

    @POST("/api/v1/reservation/")
    Call<String> postReservation(@Header("auth") String token, @Body ReservationRequest reservationRequest);

    /**
     * filePart carries its own part name, file name and media type. The four RequestBody values
     * become parts named idCommunity, idUser, title and comment. The answer comes back as a raw
     * ResponseBody and is not converted by Gson.
     */
    @Multipart
    @POST("/api/v1/incident/photo")
    Call<ResponseBody> postIncidentPhoto(@Header("auth") String token, @Part MultipartBody.Part filePart, @Part("idCommunity") RequestBody idCommunityPart, @Part("idUser") RequestBody idUserPart, @Part("title") RequestBody titlePart, @Part("comment") RequestBody commentPart);
}
