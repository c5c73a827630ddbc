package com.zenmebex.enhanced_camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * Rows of the records list, one file name each. It keeps the positions selected in the action
 * mode and shows those rows as selected.
 */
public class RecordAdapter extends ArrayAdapter<VideoFile> {

    private SparseBooleanArray selectedIds = new SparseBooleanArray();

    public RecordAdapter(Context context, List<VideoFile> records) {
        super(context, android.R.layout.simple_list_item_activated_1, records);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getFileName());
        row.setActivated(selectedIds.get(position));
        return row;
    }

    public SparseBooleanArray getSelectedIds() {
        return selectedIds;
    }

    public void toggleSelection(int position) {
        if (selectedIds.get(position)) {
            selectedIds.delete(position);
        } else {
            selectedIds.put(position, true);
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * Opens <external storage>/<folder>/<fileName> in a video player.
     */
    public void openRecord(String fileName, int position) {
        String folder = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("folder", "videorec");
        File file = new File(new File(Environment.getExternalStorageDirectory(), folder), fileName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "video/*");
        getContext().startActivity(intent);
    }
}
