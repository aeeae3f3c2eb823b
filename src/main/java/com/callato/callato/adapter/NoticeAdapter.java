/*
 * Shows notices as list rows with a title and a date, and hands each row tap, together with its
 * adapter position, to the listener given at construction. The caller's list is held by reference,
 * so it is read again on every bind, and getItem turns a clicked position back into its Notice.
 */
package com.callato.callato.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callato.callato.R;
import com.callato.callato.model.Notice;
import com.callato.callato.util.OnItemClickListener;

import java.util.ArrayList;

public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.NoticeViewHolder> {

    private ArrayList<Notice> notices;
    private OnItemClickListener listener;

    public NoticeAdapter(ArrayList<Notice> notices, OnItemClickListener listener){
        this.notices = notices;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return notices.size();
    }

    @Override
    public void onBindViewHolder(NoticeViewHolder holder, int i) {
        // The index comes from RecyclerView and is always below getItemCount.
        Notice notice = this.notices.get(i);
        holder.title.setText(notice.getTitle());
        holder.date.setText(notice.getDate());
    }

    @Override
    public NoticeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.item_notice, viewGroup, false);

        // Every holder shares the adapter's single listener.
        return new NoticeViewHolder(view, this.listener);
    }

    public Notice getItem(int position) {
        return notices.get(position);
    }

    class NoticeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView title;
        private TextView date;

        private OnItemClickListener listener;


        public NoticeViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            itemView.setOnClickListener(this);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            date = (TextView) itemView.findViewById(R.id.tv_date);
        }

        @Override
        public void onClick(View v) {
            // The position may be RecyclerView.NO_POSITION during a pending layout; it is passed
            // on unchecked.
            listener.onItemClick(v, getAdapterPosition());
        }
    }
}
