package com.zenmebex.enhanced_camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoRecordsTest {

    private File folder;

    @Before
    public void setUp() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        folder = new File(Environment.getExternalStorageDirectory(), "videorec");
        folder.mkdirs();
        RuntimeEnvironment.getApplication().getSharedPreferences("ListenEnabled", Context.MODE_PRIVATE).edit().putBoolean("accepted", true).commit();
    }

    private void record(String... names) throws IOException {
        for (String name : names) {
            assertTrue(new File(folder, name).createNewFile());
        }
    }

    private static VideoRecords open() {
        VideoRecords records = Robolectric.buildActivity(VideoRecords.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return records;
    }

    private static String rowText(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    @Test
    public void listsRecordsNewestFirstAndTapOpensTheViewer() throws IOException {
        record("20240101120000.3gp", "clip.3gp", "20250101120000.3gp", "20230101120000.3gp");
        VideoRecords records = open();
        ListView list = records.recordList;
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(4, list.getAdapter().getCount());
        // A name without a timestamp sorts by name, the same way whichever side it is on.
        assertEquals("clip.3gp", rowText(list, 0));
        assertEquals("20250101120000.3gp", rowText(list, 1));
        assertEquals("20240101120000.3gp", rowText(list, 2));
        assertEquals("20230101120000.3gp", rowText(list, 3));
        VideoFile clip = new VideoFile("clip.3gp");
        VideoFile recording = new VideoFile("20250101120000.3gp");
        assertEquals(-Integer.signum(clip.compareTo(recording)), Integer.signum(recording.compareTo(clip)));

        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);

        Intent viewer = shadowOf(records).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.fromFile(new File(folder, "20240101120000.3gp")), viewer.getData());
        assertEquals("video/*", viewer.getType());
    }

    @Test
    public void emptyFolderShowsTheEmptyView() {
        VideoRecords records = open();
        assertEquals(View.VISIBLE, records.emptyView.getVisibility());
        assertEquals(View.GONE, records.recordList.getVisibility());
    }

    @Test
    public void deleteInActionModeRemovesOnlyTheSelectedRecords() throws IOException {
        record("20240101120000.3gp", "20250101120000.3gp", "20230101120000.3gp");
        VideoRecords records = open();
        ListView list = records.recordList;
        // A recording that finished after the list was shown.
        record("20260101120000.3gp");

        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        assertEquals("2 Selected", mode.getTitle().toString());
        mode.getMenu().performIdentifierAction(R.id.delete, 0);

        String[] left = folder.list();
        Arrays.sort(left);
        assertArrayEquals(new String[]{"20240101120000.3gp", "20260101120000.3gp"}, left);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("20240101120000.3gp", rowText(list, 0));
    }

    @Test
    public void deleteAllConfirmedEmptiesTheFolderButKeepsIt() throws IOException {
        record("20240101120000.3gp", "20250101120000.3gp");
        VideoRecords records = open();

        shadowOf(records).clickMenuItem(R.id.menu_delete_all);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(folder.isDirectory());
        assertEquals(0, folder.list().length);
        assertEquals(View.VISIBLE, records.emptyView.getVisibility());
    }

    @Test
    public void storageNotMountedShowsTheNoMemoryDialog() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        VideoRecords records = open();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(records.getString(R.string.dialog_no_memory), shadowOf(dialog).getMessage().toString());
        assertEquals(View.VISIBLE, records.emptyView.getVisibility());
    }

    @Test
    public void termsDialogShowsUntilAccepted() {
        RuntimeEnvironment.getApplication().getSharedPreferences("ListenEnabled", Context.MODE_PRIVATE).edit().clear().commit();
        VideoRecords records = open();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(terms.isShowing());
        assertEquals(records.getString(R.string.terms_message), shadowOf(terms).getMessage().toString());

        open();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(terms, again);
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(records.getSharedPreferences("ListenEnabled", Context.MODE_PRIVATE).getBoolean("accepted", false));

        open();
        assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
    }
}
