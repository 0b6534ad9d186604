/*
 * Date picker dialog fragment that starts at the year, month and day stored on the CyneLor
 * application and reports the chosen date to a listener supplied through setCallBack, which must
 * be set before the dialog is created.
 */
package com.CyneLor.www;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

public class DatePickerFragment extends DialogFragment {

    DatePickerDialog.OnDateSetListener onDateSet;
    private boolean isModal = false;

    public static DatePickerFragment newInstance() {
        DatePickerFragment fragment = new DatePickerFragment();
        // Only instances built here take the default dialog view in onCreateView; the no-argument
        // constructor alone leaves isModal false.
        fragment.isModal = true;
        return fragment;
    }

    public DatePickerFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //use the application context, the activity context may get killed
        //and we cant get the date info.
        CyneLor app = (CyneLor)this.getActivity().getApplicationContext();

        // Use the stored date as the default date in the picker
        int year = app.getYear();
        int month = app.getMonth();
        int day = app.getDay();
        // onDateSet is passed as it is, so it must already be set through setCallBack.
        return new DatePickerDialog(getActivity(),onDateSet, year, month, day);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Modal instances use the DialogFragment default view, and others inflate the main layout.
        if (isModal)
            return super.onCreateView(inflater, container, savedInstanceState);
        else
            return inflater .inflate(com.CyneLor.www.R.layout.main, container, false);
    }

    public void setCallBack(DatePickerDialog.OnDateSetListener onDate) {
        onDateSet = onDate;
    }

}
