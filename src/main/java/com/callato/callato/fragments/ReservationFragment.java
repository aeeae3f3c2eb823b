/*
 * Lets the user book a community space for one day between a start and an end time. onCreateView
 * reads credentials, builds the Retrofit API, sets the date to today and loads the spaces into the
 * spinner; choosing a space sets selectedSpace, which the time pickers, the send button and the
 * show-reservations button all require. Picked times come back through onActivityResult and are
 * kept only if they fall strictly inside the space's opening hours. Sending first asks the server
 * for reservations in the chosen range and posts a new reservation only when that list is empty;
 * otherwise it lists the booked slots in a dialog.
 */
package com.callato.callato.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.callato.callato.R;
import com.callato.callato.api.CommunityApi;
import com.callato.callato.model.Service;
import com.callato.callato.model.ReservationRequest;
import com.callato.callato.model.Reservation;
import com.callato.callato.util.DateParser;
import com.callato.callato.util.ApiClient;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ReservationFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    /**
     * Request codes handed to the picker dialogs through setTargetFragment; onActivityResult uses
     * them to tell which picker answered.
     */
    private static int REQUEST_TIME_IN = 1;
    private static int REQUEST_TIME_OUT = 2;
    private static int REQUEST_DATE = 3;

    private Button buttonTimeIn;
    private Button buttonTimeOut;
    private Button buttonDateIn;
    private Button buttonShowReservations;
    private Button buttonSend;

    private TextView textTimeIn;
    private TextView textTimeOut;
    private TextView textDateIn;
    private TextView textInOutLabel;

    private Spinner spinner;

    private Gson gson;
    private Retrofit retrofit;
    private CommunityApi apiService;
    private ArrayList<Service> spaces;
    private ArrayList<Reservation> reservations;

    private SharedPreferences preferences;
    private String communityId;
    private String authToken;
    private Service selectedSpace;

    /**
     * month is 1-based (1 to 12) when set in onCreateView; all three feed the date strings sent to
     * the server.
     */
    private int year;
    private int month;
    private int day;

    /**
     * Stay at 0 until a valid time is picked, so an untouched start or end counts as 00:00.
     */
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;

    /**
     * Pads to at least two digits, for example 7 becomes "07" and 12 stays "12"; used for every
     * date and time part sent or shown.
     */
    NumberFormat formatter = new DecimalFormat("00");

    /**
     * Parses the given time and the selected space's opening and closing times with the same
     * HH:mm:ss pattern, so all three land on the same base day and compare by time of day alone.
     * The timetable values are turned into text by concatenation, so a null value becomes "null",
     * fails to parse and gives false. Needs selectedSpace to be set; callers reach it only after
     * showTimePicker has checked that.
     */
    private Boolean isValidTime(int hour, int min){
        boolean validTime = false;

        try {
            Date dateIn = new SimpleDateFormat("HH:mm:ss").parse(formatter.format(hour) + ":" +formatter.format(min)+ ":00");
            Calendar calInTime = Calendar.getInstance();
            calInTime.setTime(dateIn);
            // The same one-day shift is applied to all three calendars, so their relative order is
            // what the check below compares.
            calInTime.add(Calendar.DATE, 1);

            Date spaceInDate = new SimpleDateFormat("HH:mm:ss").parse("" + selectedSpace.getTimetable().getOpeningTime());
            Calendar calSpaceInTime = Calendar.getInstance();
            calSpaceInTime.setTime(spaceInDate);
            calSpaceInTime.add(Calendar.DATE, 1);

            Date spaceOutDate = new SimpleDateFormat("HH:mm:ss").parse("" + selectedSpace.getTimetable().getClosingTime());
            Calendar calSpaceOutTime = Calendar.getInstance();
            calSpaceOutTime.setTime(spaceOutDate);
            calSpaceOutTime.add(Calendar.DATE, 1);

            // Both ends are strict: with opening 08:00:00 and closing 22:00:00, 08:00 and 22:00
            // are refused while 08:01 and 21:59 pass.
            if(calInTime.after(calSpaceInTime) && calInTime.before(calSpaceOutTime)){
                validTime = true;
            }
        } catch (ParseException e) {
            // A parse failure only logs; validTime stays false, so the caller shows the
            // out-of-hours toast.
            Log.e("GESTCODEBUG", "Error parse time");
        }

        return validTime;
    }


    /**
     * Tells the user to pick a space first while the spinner has reported none, as before the
     * spaces have come or when the community has none.
     */
    private boolean isSpaceSelected(){
        // Shows the toast as a side effect, so callers just return when this is false.
        if(selectedSpace == null){
            Toast.makeText(getActivity().getBaseContext(), "Seleccione un espacio.",Toast.LENGTH_SHORT).show();
        }
        return selectedSpace != null;
    }

    /**
     * Unlike the time pickers this needs no space, since a date has no timetable to check against;
     * the answer returns to onActivityResult with the given code.
     */
    private void showDatePicker(View view, int code){
        DatePickerFragment dialog = new DatePickerFragment();
        dialog.setTargetFragment(this, code);
        dialog.show(getActivity().getSupportFragmentManager(),"Date");
    }


    /**
     * Runs the local checks, then asks the server for reservations of this space between start and
     * end on the chosen day; createReservation is called only from the callback when that list
     * comes back empty.
     */
    private void sendReservation(){
        if(!isSpaceSelected()){
            return;
        }
        // The end must come after the start, so two unpicked times (00:00) are refused too.
        if(endHour * 60 + endMinute <= startHour * 60 + startMinute){
            Toast.makeText(getActivity().getBaseContext(), "La hora de salida debe ser posterior a la de entrada.",Toast.LENGTH_SHORT).show();
            return;
        }
        // Start and end are sent as "year-MM-dd HH:mm:00"; for example month 3, day 7 and 9:05
        // give "-03-07 09:05:00" after the year.
        apiService.getServiceReservationsInRange(
                authToken,
                communityId,
                selectedSpace.getId(),
                ""+year + "-" +
                formatter.format(month)+
                "-"+formatter.format(day) + " " +
                formatter.format(startHour)+":"+formatter.format(startMinute)+":00",
                ""+year + "-" +
                        formatter.format(month)+
                        "-"+formatter.format(day) + " " +
                        formatter.format(endHour)+":"+formatter.format(endMinute)+":00"
        ).enqueue(new Callback<ArrayList<Reservation>>() {
            @Override
            public void onResponse(Call<ArrayList<Reservation>> call, Response<ArrayList<Reservation>> response) {
                if(response.code()==200){
                    // Stored in the shared field because showReservedSchedules reads it from there
                    // rather than taking a parameter.
                    reservations = response.body();
                    // Any reservation returned for the range counts as a clash; only an empty list
                    // leads on to booking.
                    if(reservations.size() > 0){
                        if (getActivity() == null) return; // the form was left before the answer came
                        Toast.makeText(getActivity().getBaseContext(), "Ya hay reservas en el horario seleccionado, revisa los horarios ya reservados y cambie la hora.",Toast.LENGTH_SHORT).show();
                        showReservedSchedules();
                    }else{
                        //Reservar
                        createReservation();
                    }
                }else{
                    if (getActivity() == null) return;
                    Toast.makeText(getActivity().getBaseContext(), "Ups, something is wrong. try it laterasdasdas. Code: " +response.code(),Toast.LENGTH_SHORT).show();

                }

            }

            @Override
            public void onFailure(Call<ArrayList<Reservation>> call, Throwable t) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity().getBaseContext(), "On failure",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts a reservation with the same date strings the range check used. It reads the date, time
     * and space fields when it runs, which is when the range check's answer arrives, not when Send
     * was pressed.
     */
    private void createReservation(){
        ReservationRequest reserva = new ReservationRequest();
        reserva.setCommunityId(communityId);
        // The user id comes from the same preferences; when the key is missing the literal "user
        // Id" is sent.
        reserva.setUserId(preferences.getString("userId", "user Id"));
        reserva.setSpaceId(selectedSpace.getId());
        reserva.setStartDate(""+year + "-" +
                formatter.format(month)+
                "-"+formatter.format(day) + " " +
                formatter.format(startHour)+":"+formatter.format(startMinute)+":00");
        reserva.setEndDate(""+year + "-" +
                formatter.format(month) +
                "-"+formatter.format(day) + " " +
                formatter.format(endHour)+":"+formatter.format(endMinute)+":00");

        apiService.postReservation(
                authToken,
                reserva
        ).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (getActivity() == null) return;
                // Only status 200 is reported as registered; any other code shows the code in the
                // toast.
                if(response.code()==200){
                    Toast.makeText(getActivity().getBaseContext(), "Reserva registrada",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity().getBaseContext(), "Ups, something is wrong. try it later. Code: " +response.code(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity().getBaseContext(), "On failure",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fills the spinner with the community's spaces; ArrayAdapter labels each row with the
     * Service's string form. Once a non-empty adapter is set, the spinner reports its first item
     * as selected, which is what first sets selectedSpace through onItemSelected.
     */
    private void loadSpaces(){
        apiService.getReservationServices(
                authToken,
                communityId
        ).enqueue(new Callback<ArrayList<Service>>() {
            @Override
            public void onResponse(Call<ArrayList<Service>> call, Response<ArrayList<Service>> response) {
                // Checked before getContext, since the adapter needs a context and the screen may
                // have been left while the request ran.
                if (getActivity() == null) return;
                if(response.code()==200){
                    spaces = response.body();
                    ArrayAdapter<Service> adapter = new ArrayAdapter<Service>(getContext(), R.layout.support_simple_spinner_dropdown_item, spaces);
                    adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter);
                }else{
                    Toast.makeText(getActivity().getBaseContext(), "Ups, something is wrong. try it later. Code: " +response.code(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Service>> call, Throwable t) {
                Log.e("GESTCODEBUG", t.toString());
                if (getActivity() == null) return;
                Toast.makeText(getActivity().getBaseContext(), "Ups, something is wrong. try it later.",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows every reservation of the selected space on the chosen day, whatever times are picked.
     */
    private void loadReservationsForDay(){
        if(!isSpaceSelected()){
            return;
        }
        apiService.getServiceReservationsOnDate(
                authToken,
                communityId,
                selectedSpace.getId(),
                formatter.format(year) + "-" +
                formatter.format(month) + "-"+
                formatter.format(day)
            ).enqueue(new Callback<ArrayList<Reservation>>() {
            @Override
            public void onResponse(Call<ArrayList<Reservation>> call, Response<ArrayList<Reservation>> response) {
                if (getActivity() == null) return;
                if(response.code()==200){
                    reservations = response.body();
                    showReservedSchedules();
                }else{
                    Toast.makeText(getActivity().getBaseContext(), "Ups, something is wrong. try it laterasdasdas. Code: " +response.code(),Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<ArrayList<Reservation>> call, Throwable t) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity().getBaseContext(), "Ups, something is wrong. try it later.",Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Lists one "HH:mm -> HH:mm" line per entry in reservations, or a single message when the list
     * is empty. Needs reservations filled by one of the two server callbacks and an attached
     * activity for the dialog.
     */
    private void showReservedSchedules(){
        ArrayList<String> items = new ArrayList<>();
        if(reservations.size()>0){
            for(int i=0; i < reservations.size(); i++){
                // DateParser.parse returns a Calendar; only its hour and minute are shown, so the
                // date part of each reservation is dropped.
                Calendar reservationDateIn = DateParser.parse(reservations.get(i).getCheckin());
                Calendar reservationDateOut = DateParser.parse(reservations.get(i).getCheckout());
                // For example a check-in at 9:05 and a check-out at 10:30 give "09:05 -> 10:30".
                items.add(formatter.format(reservationDateIn.get(Calendar.HOUR_OF_DAY))+":"+formatter.format(reservationDateIn.get(Calendar.MINUTE))+" -> "+formatter.format(reservationDateOut.get(Calendar.HOUR_OF_DAY))+":"+formatter.format(reservationDateOut.get(Calendar.MINUTE)));
            }
        }else{
            // selectedSpace is inserted through its string form, the same text the spinner shows.
            items.add("No hay horarios reservados previamente en "+
                    selectedSpace+" " +
                    "para este d\u00eda.");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Horarios reservados");
        // The rows are plain text; tapping any of them only closes the dialog.
        builder.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_new_reservation, container, false);

        buttonTimeIn = view.findViewById(R.id.button_timepicker_in);
        buttonTimeOut = view.findViewById(R.id.button_timepicker_out);
        buttonDateIn = view.findViewById(R.id.button_datepicker_in);
        buttonShowReservations = view.findViewById(R.id.button_show_reservation_in_date);
        buttonSend = view.findViewById(R.id.button_send_reservation);

        textTimeIn = view.findViewById(R.id.textView_timepicker_in);
        textTimeOut = view.findViewById(R.id.textView_timepicker_out);
        textDateIn = view.findViewById(R.id.textViewDatePicker_in);
        textInOutLabel = view.findViewById(R.id.textViewLabelInOutTime);

        spinner = view.findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(this);


        //Listener


        buttonTimeIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(v, REQUEST_TIME_IN);
            }
        });

        buttonTimeOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(v, REQUEST_TIME_OUT);
            }
        });

        buttonDateIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                showDatePicker(v, REQUEST_DATE);
            }
        });

        buttonShowReservations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadReservationsForDay();
            }
        });

        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReservation();
            }
        });


        // Same preferences file and keys as NoticesFragment; missing keys send the literal
        // defaults.
        preferences = getActivity().getSharedPreferences("callatoSharedPreferences", Context.MODE_PRIVATE);
        communityId = preferences.getString("communityId", "Community Id");
        authToken = preferences.getString("auth", "Auth token");


        // Built before loadSpaces and before any button can be used, since every server call goes
        // through apiService.
        GsonBuilder builder = new GsonBuilder();
        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gson = builder.create();
        httpClient = ApiClient.getHttpClient();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(ApiClient.getBaseUrl());
        retrofitBuilder.client(httpClient);
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        retrofit = retrofitBuilder.build();
        apiService = retrofit.create(CommunityApi.class);


        //Set today date
        Calendar calendar = new GregorianCalendar();
        // Calendar.MONTH counts from 0, so 1 is added to keep month 1-based like the date strings
        // need, for example March gives 2 + 1 = 3, sent as "03".
        day = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH) + 1;
        year = calendar.get(Calendar.YEAR);
        // The label shows day-month-year while the server strings use year-month-day.
        textDateIn.setText(""+formatter.format(day)+"-"+formatter.format(month)+"-"+formatter.format(year));

        // Called last, once the spinner and its listener are in place for the callback to fill.
        loadSpaces();

        return view;
    }

    /**
     * Set in onCreateView and passed to the Retrofit builder there.
     */
    private OkHttpClient httpClient;

    /**
     * Dispatches on the request code set by showTimePicker or showDatePicker. Times pass through
     * isValidTime and are stored only when inside opening hours; otherwise the previous start or
     * end value stays as it was and a toast names the space.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TIME_IN) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker dialogs return their values as extras under these keys; RESULT_OK is
                // checked first because data carries them only then.
                int timeHour = data.getExtras().getInt("timeHour");
                int timeMinute = data.getExtras().getInt("timeMinute");
                if(isValidTime(timeHour, timeMinute)) {
                    textTimeIn.setText("" + formatter.format(timeHour) + " : " + formatter.format(timeMinute));
                    startHour = timeHour;
                    startMinute = timeMinute;
                }else{
                    Toast.makeText(getActivity().getBaseContext(),
                            "Fuera de horario de "+selectedSpace.getName()+".",
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else if ((requestCode == REQUEST_TIME_OUT)) {
            if (resultCode == Activity.RESULT_OK) {
                int timeHour = data.getExtras().getInt("timeHour");
                int timeMinute = data.getExtras().getInt("timeMinute");
                if(isValidTime(timeHour, timeMinute)) {
                    textTimeOut.setText("" + formatter.format(timeHour) + " : " + formatter.format(timeMinute));
                    endHour = timeHour;
                    endMinute = timeMinute;
                }else{
                    Toast.makeText(getActivity().getBaseContext(),
                            "Fuera de horario de "+selectedSpace.getName()+".",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }else if (requestCode == REQUEST_DATE) {
            if (resultCode == Activity.RESULT_OK) {
                // Stored exactly as the picker returns them, so the picker decides whether
                // dateMonth is 1-based like the value set in onCreateView. Times already picked
                // are kept when the date changes.
                year = data.getExtras().getInt("dateYear");
                month = data.getExtras().getInt("dateMonth");
                day = data.getExtras().getInt("dateDay");
                textDateIn.setText(""+formatter.format(day)+"-"+formatter.format(month)+"-"+year);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    public ReservationFragment() {

    }

    /**
     * A space must be chosen first because the picked time is checked against that space's
     * timetable.
     */
    public void showTimePicker(View v, int code) {
        if(!isSpaceSelected()){
            return;
        }
        TimePickerFragment dialog = new TimePickerFragment();
        dialog.setTargetFragment(this, code);
        dialog.show(getActivity().getSupportFragmentManager(),"Time");
    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // i indexes spaces, the list the spinner adapter was built from. Times already picked are
        // kept when the space changes; they were checked against the space selected at the time
        // they were picked.
        selectedSpace = spaces.get(i);
        // Shows the opening and closing times, for example "(08:00:00-22:00:00)", the bounds
        // isValidTime checks against.
        textInOutLabel.setText("(" +
                selectedSpace.getTimetable().getOpeningTime() + "-" +
                selectedSpace.getTimetable().getClosingTime() + ")");
    }

    /**
     * Leaves selectedSpace as it was.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
