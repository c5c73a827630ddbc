package com.zenmebex.enhanced_camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The activity listing the recorded videos
 *
 * @see Activity
 */
@SuppressLint("NewApi")
public class VideoRecords extends Activity implements AbsListView.MultiChoiceModeListener {

    /**
     * Created anew on every onResume, and null until the first one.
     */
    RecordAdapter adapter = null;
    Logger log = LoggerFactory.getLogger(RecordService.class);
    public static String folderName = "videorec";
    public boolean debugging;
    public ListView recordList;
    public ScrollView emptyView;
    public TextView noRecordsText;


    /**
     * Returns 0 for read-write, 1 for read-only and 2 for anything else. onResume lists records
     * only for 0.
     */
    public static int getStorageState() {

        // Set storage state
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            return 0;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            return 1;
        } else {
            // Something else is wrong. It may be one of many other states, but
            // all we need to know is we can neither read nor write
            return 2;
        }
    }

    /**
     * Empties a directory depth-first and then removes the directory itself. A plain file passed
     * in is left as it is.
     */
    public static void deleteRecursively(File file) {

        if (file.isDirectory()) {

            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                File child = new File(file, children[i]);

                if (child.isDirectory()) {
                    deleteRecursively(child);
                }

                // Subdirectories were emptied just above, so they can be removed here like files.
                child.delete();
            }

            file.delete();
        }
    }

    /**
     * Collects bare file names, not paths. When listFiles returns null, for example for a missing
     * folder, the result is empty.
     */
    private List<VideoFile> listRecords(File parentDir) {

        File[] files = parentDir.listFiles();
        List<VideoFile> fNames = new ArrayList<VideoFile>();

        if (files != null) {
            for (File f : files) {
                fNames.add(new VideoFile(f.getName()));
            }
        }
        Collections.sort(fNames);

        // This second sort sets the final order, reversing VideoFile ordering so the larger
        // 14-digit name prefix comes first.
        Collections.sort(fNames, Collections.reverseOrder());

        return fNames;

    }

    /**
     * Deletes everything inside the configured folder but keeps the folder. The static folderName
     * changes only when the preference is non-empty.
     */
    private void deleteAllRecords() {

        String folderPath;
        String folder = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("folder", "videorec");

        if (folder != null && !folder.isEmpty()) {
            folderName = folder;
        }

        if (debugging)
            log.debug("Folder name: " + folderName);
        // With the default setting this is "<external storage path>/videorec".
        folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + folderName;


        File dir = new File(folderPath);
        String[] children = dir.list();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                // Get filename of file or directory
                File file = new File(folderPath, children[i]);
                if (file.exists() && file.isFile()) {
                    file.delete();
                } else if (file.isDirectory()) {
                    deleteRecursively(file);
                }
            }
        }
        // Called directly to rebuild the adapter and the empty-view state from what is left on
        // disk.
        onResume();
    }

    /**
     * Selected adapter positions name the records to delete, as the list shows them, even when
     * the folder has changed since.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        String folderPath, folderName;
        folderName = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("folder", "videorec");
        folderPath = Environment.getExternalStorageDirectory().getPath();

        File parentDir = new File(folderPath, folderName);

        switch (item.getItemId()) {
            case R.id.delete:
                SparseBooleanArray selected = adapter.getSelectedIds();
                // Walks from the highest selected position down. Removing an item then never
                // shifts a position still waiting to be handled.
                for (int i = selected.size() - 1; i >= 0; i--) {
                    if (selected.valueAt(i)) {
                        VideoFile selectedItem = adapter.getItem(selected
                                .keyAt(i));
                        adapter.remove(selectedItem);
                        File file = new File(parentDir, selectedItem.getFileName());
                        if (file.exists() && file.isFile()) {
                            file.delete();
                        } else if (file.isDirectory()) {
                            deleteRecursively(file);
                        }

                    }
                }

                // Finishing the mode triggers onDestroyActionMode, which clears the adapter's
                // selection.
                mode.finish();
                return true;
            default:
                return false;
        }

    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogConfigurator mLogConfigurator = new LogConfigurator();
        debugging = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("debugging", false);
        if (debugging)
            mLogConfigurator.configureLogging();
        setContentView(R.layout.activity_video_records);
        recordList = (ListView) findViewById(R.id.mylist);
        emptyView = (ScrollView) findViewById(R.id.ScrollView02);
        noRecordsText = (TextView) findViewById(R.id.txtNoRecords);
        // The terms dialog shows on every start until its accept button stores "accepted".
        if (!getSharedPreferences("ListenEnabled", MODE_PRIVATE).getBoolean("accepted", false))
            showDialog(1);

    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.video_records_1, menu);
        return true;
    }

    /**
     * Id 1 is the terms dialog and id 2 is the storage-unavailable notice shown by onResume. Other
     * ids get no dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder;

        switch (id) {
            case 1:

                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.term_of_use);
                builder.setMessage(R.string.terms_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.positive_button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Add an entry to Shared Preference
                                        // to denote that user has accepted the
                                        // terms

                                        SharedPreferences settings = getSharedPreferences(
                                                "ListenEnabled", MODE_PRIVATE);
                                        // Acceptance is kept in the "ListenEnabled" preferences
                                        // file, not in the default preferences. commit writes it
                                        // synchronously.
                                        SharedPreferences.Editor editor = settings
                                                .edit();
                                        editor.putBoolean("accepted", true);
                                        editor.commit();

                                    }
                                }
                        )
                        .setNegativeButton(R.string.negative_button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Exit the app if
                                        // user has denied
                                        // the terms

                                        System.exit(0);

                                    }
                                }
                        );
                break;

            case 2:


                builder = new AlertDialog.Builder(this);

                builder.setMessage(R.string.dialog_no_memory);

                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.dialog_close),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                break;
            default:
                return null;
        }

        AlertDialog dialog = builder.create();
        return dialog;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.video_records, menu);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        adapter.clearSelection();
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position,
                                          long id, boolean checked) {
        // The ListView count already includes this change, so the title shows the new total.
        final int checkedCount = recordList.getCheckedItemCount();
        mode.setTitle(checkedCount + " Selected");
        // The adapter tracks its own selection beside the ListView's checked state. The two stay
        // in step only through this toggle.
        adapter.toggleSelection(position);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_delete_all) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_delete_all_title)
                    .setMessage(R.string.dialog_delete_all_content)
                    .setPositiveButton(R.string.dialog_delete_all_yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    VideoRecords.this.deleteAllRecords();
                                    dialog.cancel();
                                }
                            })
                    .setNegativeButton(R.string.dialog_delete_all_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False means the menu inflated in onCreateActionMode is left unchanged.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        String fPath;

        // Only a read-write mount lists records. A read-only mount also gets the empty view and
        // dialog 2.
        if (getStorageState() == 0) {

            String folderName = PreferenceManager
                    .getDefaultSharedPreferences(getBaseContext())
                    .getString("folder", "videorec");

            // Re-read here so a changed "debugging" setting applies on returning to this screen.
            debugging = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("debugging", false);

            if (debugging)
                log.debug("FOLDER: " + folderName);

            fPath = Environment.getExternalStorageDirectory().getPath();

            final File parentDir = new File(fPath, folderName);

            final List<VideoFile> records = listRecords(parentDir);

            if (records.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                recordList.setVisibility(View.GONE);

            } else {
                emptyView.setVisibility(View.GONE);
                recordList.setVisibility(View.VISIBLE);

            }
            adapter = new RecordAdapter(this, records);

            recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    adapter.openRecord(records.get(position).getFileName(), position);
                }
            });

            // Orders by the number in the first 14 characters of each file name, larger first. A
            // name without that number is compared by the whole name, larger first too.
            adapter.sort(new Comparator() {
                public int compareByTimestamp(VideoFile left, VideoFile right) {
                    try {
                        Long leftNumber = Long.valueOf(left.getFileName().substring(0, 14));
                        Long rightNumber = Long.valueOf(right.getFileName().substring(0, 14));

                        if (leftNumber > rightNumber) {
                            return -1;
                        }
                        if (!leftNumber.equals(rightNumber)) {
                            return 1;
                        }
                        return 0;
                    } catch (Exception e) {
                        return Integer.signum(right.getFileName().compareTo(left.getFileName()));
                    }

                }

                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByTimestamp((VideoFile) lhs, (VideoFile) rhs);

                }

            });

            recordList.setAdapter(adapter);

            recordList.setMultiChoiceModeListener(this);
            // Modal multi-choice lets a long press start the action mode this activity handles.
            recordList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recordList.setVisibility(View.GONE);

            showDialog(2);
        }
        super.onResume();

    }


}
