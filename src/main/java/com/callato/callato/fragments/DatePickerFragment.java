package com.callato.callato.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January = 0), which is also what DatePickerDialog expects.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Do something with the date chosen by the user
        Bundle bundle = new Bundle();
        bundle.putInt("dateYear", year);
        // Stored one-based: picker month 0 becomes dateMonth 1 for January, so receivers must not
        // add 1 again.
        bundle.putInt("dateMonth", month + 1);
        bundle.putInt("dateDay", day);
        Intent intent = new Intent().putExtras(bundle);
        // The result travels as Intent extras with RESULT_OK; receivers read dateYear, dateMonth
        // (1–12) and dateDay.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);

        dismiss();
    }
}
