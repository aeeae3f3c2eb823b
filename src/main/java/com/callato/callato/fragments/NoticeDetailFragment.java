/*
 * Shows the title, comment and date of one notice. newInstance stores the notice in the arguments
 * bundle, onCreate reads it back into the notice field, and onCreateView copies its three values
 * into text views. onCreateView needs notice to be set, which holds only when the fragment was
 * built through newInstance.
 */
package com.callato.callato.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.callato.callato.R;
import com.callato.callato.model.Notice;

/**
 * Shows one Notice passed in through the fragment arguments.
 */
public class NoticeDetailFragment extends Fragment {
    private TextView titleView;
    private TextView commentView;
    private TextView dateView;

    /**
     * Filled in onCreate from the arguments and read once in onCreateView; the views are not
     * refreshed from it afterwards.
     */
    private Notice notice;

    /**
     * Stores the notice under "notice_to_detail", the key onCreate reads back.
     */
    public static NoticeDetailFragment newInstance(Notice selectedNotice) {
        NoticeDetailFragment fragment = new NoticeDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("notice_to_detail", selectedNotice);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so the notice travels
     * in the arguments bundle rather than as a constructor parameter.
     */
    public NoticeDetailFragment() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_notice_detail, container, false);
        titleView = view.findViewById(R.id.textViewTitle);
        commentView = view.findViewById(R.id.textViewComment);
        dateView = view.findViewById(R.id.textViewDate);
        titleView.setText(notice.getTitle());
        commentView.setText(notice.getComment());
        dateView.setText(notice.getDate());

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the notice only when getArguments() returns non-null.
        if (getArguments() != null) {
            notice = (Notice) getArguments().getSerializable("notice_to_detail");
        }

    }
}
