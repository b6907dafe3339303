/*
 * Robolectric tests of the launcher screen, run in native graphics mode so that views can be drawn
 * into a real bitmap. Both tests build the activity and then poll with idleUntil, because the list
 * and the banner can fill in after setup returns. The assertions come after the poll, so a timeout
 * shows up as a failed check. start covers the empty list and writes a screenshot of the screen.
 * listsStoredJobs inserts two jobs through the content resolver before the activity is built, then
 * checks the row views the adapter gives for them.
 */
package de.ixtalia.timedcall.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import de.ixtalia.timedcall.R;
import de.ixtalia.timedcall.db.CallJobsContentProvider;
import de.ixtalia.timedcall.job.CallJob;
import de.ixtalia.timedcall.job.SmsJob;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app's start, the launcher screen with its list, hint and ad banner. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimedCallActivityTest {

    /**
     * Polls done up to 250 times, sleeping 20 ms before each run of the main looper's pending
     * tasks. This lets work finishing on other threads post its results, and caps the wait at
     * about 5 s. It never fails by itself: on reaching the limit it returns quietly, leaving the
     * caller's assertions to catch the timeout.
     */
    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The start: an empty list shows the hint and a banner; a picture of the screen is written. */
    @Test
    public void start() throws Exception {
        TimedCallActivity activity = Robolectric.buildActivity(TimedCallActivity.class).setup().get();
        View hint = activity.findViewById(R.id.hint_create_job);
        ViewGroup adLayout = (ViewGroup) activity.findViewById(R.id.adLayout);
        idleUntil(() -> hint.getVisibility() == View.VISIBLE && adLayout.getChildCount() > 0);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(1, adLayout.getChildCount());

        // Nothing in the test gives the window a size, so the decor view is measured and laid out
        // by hand at exactly 480×800 pixels. It is then drawn into a bitmap of the same size.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and mkdirs creates target/screens when it
        // is missing. The length check only proves that some PNG data was written, not what the
        // picture shows.
        File file = new File("target/screens/main.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(file.length() > 0);
    }

    /** Stored jobs are listed with name, next run or "not active", number, icon and active box. */
    @Test
    public void listsStoredJobs() throws Exception {
        android.content.ContentResolver resolver = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver();
        // The jobs are inserted before the activity is built so that its first load already sees
        // them. The first job is active and the second is not.
        resolver.insert(CallJobsContentProvider.CONTENT_URI, new CallJob("Mum", "0123", "30 7 * * 1", true).getContentValues());
        resolver.insert(CallJobsContentProvider.CONTENT_URI, new SmsJob("Dad", "0456", "0 8 * * 2", false, "Hi").getContentValues());

        TimedCallActivity activity = Robolectric.buildActivity(TimedCallActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.hint_create_job).getVisibility());

        // The test expects rows in insert order: position 0 is Mum (active) and position 1 is Dad
        // (inactive).
        View active = list.getAdapter().getView(0, null, list);
        View inactive = list.getAdapter().getView(1, null, list);
        assertEquals("Mum", ((TextView) active.findViewById(R.id.name)).getText().toString());
        assertEquals("0123", ((TextView) active.findViewById(R.id.phonenumber)).getText().toString());
        assertTrue(((CheckBox) active.findViewById(R.id.active)).isChecked());
        assertTrue(((TextView) active.findViewById(R.id.executionDate)).getText().length() > 0);
        assertTrue(((android.widget.ImageView) active.findViewById(R.id.imageJobType)).getDrawable() != null);
        // An inactive job shows the literal text "not active" in place of a run time. The active
        // job only needs some non-empty date text.
        assertEquals("not active", ((TextView) inactive.findViewById(R.id.executionDate)).getText().toString());
    }
}
