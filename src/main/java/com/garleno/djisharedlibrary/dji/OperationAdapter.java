/*
 * Binds the shared Operation list to RecyclerView rows inflated from operation_row, one row per
 * list entry. Each holder shows an operation's name and hands that operation its description
 * TextView. When a recycled holder is rebound, the previous operation is first given null.
 */
package com.garleno.djisharedlibrary.dji;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garleno.djisharedlibrary.R;

import java.util.ArrayList;

// This class defines the appearance of lists of operations
class OperationAdapter extends RecyclerView.Adapter<OperationAdapter.OperationViewHolder> {
    private ArrayList<Operation> operationList; // We get data from this list
    /**
     * Every holder created is appended here, and nothing in this class removes them.
     */
    private ArrayList<OperationViewHolder> viewHolders = new ArrayList<>();

    class OperationViewHolder extends RecyclerView.ViewHolder {
        private View mainView;
        private Operation operation = null;
        private TextView title;
        private TextView description;

        OperationViewHolder(View view) {
            super(view);
            mainView = view;
            title = view.findViewById(R.id.operation_title);
            description = view.findViewById(R.id.operation_description);
        }

        // Bind a new operation to this ViewHolder
        void setOperation(final Operation operation) {
            // Giving the old operation null first means this holder never leaves two operations
            // holding its description view at once.
            if (this.operation != null) this.operation.bindDescriptionTextView(null);
            this.operation = operation;
            title.setText(operation.name);
            operation.bindDescriptionTextView(description);
        }
    }

    OperationAdapter(ArrayList<Operation> operationList) {
        this.operationList = operationList;
    }

    @Override
    public OperationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.operation_row, parent, false);
        OperationViewHolder ret = new OperationViewHolder(itemView);
        viewHolders.add(ret);
        return ret;
    }

    @Override
    public void onBindViewHolder(OperationViewHolder holder, int position) {
        Operation operation = operationList.get(position);
        holder.setOperation(operation);
    }

    @Override
    public int getItemCount() {
        return operationList.size();
    }
}
