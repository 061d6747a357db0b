/*
 * Shows a list of file rows in a RecyclerView and reports a tapped row to the subclass through
 * onFilePicked. onCreateViewHolder inflates the row layout, and the holder attaches its click
 * listener once, when it is built. onBindViewHolder then gives the holder the row at that
 * position, and the holder stores it and fills in the name, date, size or item count, and icon.
 * The adapter keeps the caller's list itself, so a change to that list only shows once the adapter
 * is notified in the usual RecyclerView way.
 */
package com.garleno.sharedlibrary.file_picker;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.units.UnitFormatter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

abstract class FilePickerAdapter extends RecyclerView.Adapter<FilePickerAdapter.FilePickerRowViewHolder> {

    /**
     * The same list object the constructor received; positions index straight into it, so its
     * order is the display order.
     */
    private ArrayList<FilePickerRow> fileList;

    FilePickerAdapter(ArrayList<FilePickerRow> fileList) {
        this.fileList = fileList;
    }

    @Override
    public FilePickerRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Inflate the layout of each row
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.file_picker_row, parent, false);
        return new FilePickerRowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FilePickerRowViewHolder holder, int position) {
        FilePickerRow file = fileList.get(position);
        holder.setFile(file);
    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }

    /**
     * Receives the row most recently bound to the tapped holder; the subclass decides what picking
     * a file means.
     */
    public abstract void onFilePicked(FilePickerRow file);

    class FilePickerRowViewHolder extends RecyclerView.ViewHolder {
        /**
         * The listener reads the holder's file field when the click happens, so a recycled holder
         * reports whichever row it shows now; the null check ignores a tap before the first bind.
         */
        private View.OnClickListener onClickRowListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (file != null) {
                    onFilePicked(file);
                }
            }
        };

        private TextView name;
        private TextView description;
        private TextView rightDescription;
        private ImageView icon;

        private FilePickerRow file;

        FilePickerRowViewHolder(View view) {
            super(view);

            name = view.findViewById(R.id.file_name);
            description = view.findViewById(R.id.file_description);
            rightDescription = view.findViewById(R.id.file_right_description);
            icon = view.findViewById(R.id.file_icon);

            view.setOnClickListener(onClickRowListener);
        }

        void setFile(FilePickerRow file) {
            // The row is stored before the views are filled so the click listener already sees it.
            this.file = file;
            name.setText(file.name);
            // lastModified is taken as epoch milliseconds; the SHORT date format shows only the
            // date, in the device locale.
            Date date = new Date(file.lastModified);
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
            rightDescription.setText(dateFormat.format(date));
            // Folders show a count, e.g. childCount 3 gives "3 items", and file sizes are
            // formatted by UnitFormatter instead.
            if (file.isDirectory) {
                description.setText(file.childCount + " items");
                icon.setImageResource(R.drawable.folder_icon);
            }
            else {
                icon.setImageResource(R.drawable.file_icon);
                description.setText(UnitFormatter.formatBytes(file.length));
            }
        }
    }
}
