package com.callato.callato.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Dialog that opens at the current time and hands the chosen hour and minute back through
 * onActivityResult.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Se obtiene la hora actual
        final Calendar c = Calendar.getInstance();
        // HOUR_OF_DAY runs from 0 to 23, so 3 pm starts the dialog at 15 in either display format.
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // DateFormat.is24HourFormat(getActivity()) true si el formato es 24 horas.
        // Crea un nuevo TimePickerDialog y lo retorna
        return new TimePickerDialog(getActivity(),this,hour,minute, DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        Bundle extras = new Bundle();
        // hour is always from 0 to 23, even when the dialog shows a 12-hour clock.
        extras.putInt("timeHour",hour);
        extras.putInt("timeMinute",minute);

        // Se devuelve la hora seleccionada con resultado OK (-1)
        Intent returnIntent = new Intent().putExtras(extras);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, returnIntent);
        dismiss();
    }
}
