/*
 * Binds a list of IgnisCommunicationOption objects to rows in a RecyclerView. It keeps the
 * caller's list object rather than its own, and getItemCount reads its live size. The owning
 * activity therefore changes the list directly and then sends the matching notify call.
 */
package com.garleno.djisharedlibrary.ignis;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garleno.djisharedlibrary.R;

import java.util.ArrayList;

class IgnisCommunicationOptionAdapter extends RecyclerView.Adapter<IgnisCommunicationOptionAdapter.IgnisCommunicationOptionViewHolder> {
    private ArrayList<IgnisCommunicationOption> ignisCommunicationOptions;

    IgnisCommunicationOptionAdapter(ArrayList<IgnisCommunicationOption> ignisCommunicationOptions) {
        this.ignisCommunicationOptions = ignisCommunicationOptions;
    }

    @NonNull
    @Override
    public IgnisCommunicationOptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ignis_communication_option_row, parent, false);
        return new IgnisCommunicationOptionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull IgnisCommunicationOptionViewHolder holder, int position) {
        IgnisCommunicationOption ignisCommunicationOption = ignisCommunicationOptions.get(position);
        holder.title.setText(ignisCommunicationOption.getTitle());
        holder.left_description.setText(ignisCommunicationOption.getLeftDescription());
        holder.right_description.setText(ignisCommunicationOption.getRightDescription());
        // The listener is set again on every bind, so a recycled row always runs the action of the
        // option now shown.
        holder.mainView.setOnClickListener(ignisCommunicationOption.onClickListener);
    }

    @Override
    public int getItemCount() {
        return ignisCommunicationOptions.size();
    }

    /**
     * Looks up the row's views once so that binding only sets their text and click listener.
     */
    class IgnisCommunicationOptionViewHolder extends RecyclerView.ViewHolder {
        public View mainView;
        public TextView title;
        public TextView left_description;
        public TextView right_description;

        IgnisCommunicationOptionViewHolder(View view) {
            super(view);
            mainView = view;
            title = view.findViewById(R.id.title);
            left_description = view.findViewById(R.id.left_description);
            right_description = view.findViewById(R.id.right_description);
        }
    }
}
