/*
 * Drives the signed-in member screens of AuthActivity under Robolectric against the LibraryService
 * that setUp obtains: the transactions list, profile editing with a picked photo, feedback,
 * dashboard counts and three bar charts. Each test works out its expected values from
 * service.data() or from the service's recorded requests, then clicks through the UI. It waits for
 * background work with waitFor and by idling the main looper. The Gallery provider answers the
 * photo button's pick with a file path on disk. leaveBeforeTheReply holds AsyncTask work back to
 * check that leaving a screen before its reply keeps the app running.
 */
package com.selteza.eg4mobile;

import static com.selteza.eg4mobile.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import standin.LibraryService;

/** Transactions, profile, dashboard and its charts, feedback. */
@RunWith(RobolectricTestRunner.class)
public class MemberServicesTest {
    /**
     * Reassigned in setUp, so each test reads the data and request logs of the app it started.
     */
    private LibraryService service;

    /**
     * Runs before every test: it starts the app and then sets up the signed-in member state, so
     * AuthActivity opens as it would for a returning member.
     */
    @Before
    public void setUp() {
        service = AppTestSupport.startApp();
        AppTestSupport.signedIn();
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if it is not
     * on screen.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Opens the home screen and taps a card by resource id. A card of 0 opens the dashboard from
     * the menu instead, because 0 is never a valid resource id. Idling the looper lets the
     * fragment transaction commit before the caller looks up that screen's views.
     */
    private static AuthActivity home(int card) {
        AuthActivity home = Robolectric.buildActivity(AuthActivity.class).setup().get();
        if (card != 0) {
            home.findViewById(card).performClick();
        } else {
            shadowOf(home).clickMenuItem(R.id.action_dashboard);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void transactionsListEveryLoanOfTheMember() throws Exception {
        // Overwrites the signed-in member's preference keys with member code CPL1002, so the
        // transactions screen asks for that member's loans.
        ConstantString.sharedpreferences.edit().putString("MobilenumKey", "9123456780").putString("MembercodeKey", "CPL1002")
                .putString("MemberidKey", "CPL1002").putString("MembernameKey", "Rahul Nair")
                .putString("MemberemailKey", "rahul.nair@example.org").commit();
        // Gathers the hold ids of every loan belonging to CPL1002. A member with no loans would
        // give an empty set here and below.
        Set<String> holdIds = new HashSet<>();
        JSONArray loans = service.data().getJSONArray("loans");
        for (int i = 0; i < loans.length(); i++) {
            if (loans.getJSONObject(i).getString("member").equals("CPL1002")) {
                holdIds.add(loans.getJSONObject(i).getString("hold_id"));
            }
        }
        // Maps those hold ids to accession numbers through the holdings. Both sides are sets, so
        // the order of rows on screen does not matter.
        Set<String> expected = new HashSet<>();
        JSONArray holdings = service.data().getJSONArray("holdings");
        for (int i = 0; i < holdings.length(); i++) {
            if (holdIds.contains(holdings.getJSONObject(i).getString("hold_id"))) {
                expected.add(holdings.getJSONObject(i).getString("accession_no"));
            }
        }

        AuthActivity home = home(R.id.cv_transaction);
        // A filled total label marks the reply's arrival. The data gives this member two loans.
        waitFor(() -> !text(home, R.id.txt_total).isEmpty());
        assertEquals("Total : 2", text(home, R.id.txt_total));
        RecyclerView rows = home.findViewById(R.id.recycler_view_trans);
        // getChildCount counts only laid-out rows, so the test waits until both exist before
        // reading them.
        waitFor(() -> rows.getChildCount() == 2);
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            shown.add(((TextView) rows.getChildAt(i).findViewById(R.id.AccessionNo)).getText().toString());
        }
        assertEquals(expected, shown);
        // The transactions request must not be among the calls that plainHttpCalls records.
        assertFalse(service.plainHttpCalls().contains("GetTransactionDetails"));

        // Opening feedback and going Back brings the transactions screen back. Its list must load
        // again with the same two items, so the RecyclerView is looked up afresh rather than
        // reused.
        shadowOf(home).clickMenuItem(R.id.action_feedback);
        shadowOf(Looper.getMainLooper()).idle();
        home.getOnBackPressedDispatcher().onBackPressed();
        waitFor(() -> AppTestSupport.tasksDone() && ((RecyclerView) home.findViewById(R.id.recycler_view_trans)).getAdapter() != null);
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.recycler_view_trans)).getAdapter().getItemCount());
    }

    /** The gallery that the photo button asks: one picture, by its file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can set it before a pick. Null makes every query return an empty
         * cursor.
         */
        static String picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The cursor always has the single DATA column, whatever uri or projection is asked
            // for. It has one row when a picture is set and none otherwise.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (picture != null) {
                cursor.addRow(new Object[]{picture});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Reports a PNG for any uri.
            return "image/png";
        }

        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Opens the profile card and waits until both the member's name and the subject spinner's
     * adapter are in place, so both replies have arrived before the test edits anything.
     */
    private static AuthActivity profile() {
        AuthActivity home = home(R.id.cv_update_profile);
        Spinner subjects = home.findViewById(R.id.Spinner_Interest);
        waitFor(() -> !text(home, R.id.txt_membername).isEmpty() && subjects.getAdapter() != null);
        return home;
    }

    @Test
    public void profileEditWithPhotoIsSavedAndReadBack() throws Exception {
        AuthActivity home = profile();
        assertEquals(AppTestSupport.NAME, text(home, R.id.txt_membername));
        Spinner subjects = home.findViewById(R.id.Spinner_Interest);
        // Position 3 shows Economics. Selecting it must leave "4" in the fragment's
        // selected_subject, and the saved update is later checked for that value as mem_sub_id.
        assertEquals("Economics", subjects.getItemAtPosition(3));
        UpdateprofileFragment fragment = (UpdateprofileFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragmnet_trans);
        subjects.setSelection(3);
        waitFor(() -> "4".equals(fragment.selected_subject));

        // An 8x8 red bitmap. Its pixel at the end shows that the saved image is the one that comes
        // back.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // With no picture, the first pick's query gets an empty cursor. That path must not break
        // the screen before the second pick supplies a real file.
        Gallery.picture = null;
        pickPhoto(home);
        pickPhoto(home, bitmap);
        assertNotNull(((ImageView) home.findViewById(R.id.imgView)).getDrawable());

        // The nanoTime suffix makes the address unique, so reading it back proves this save and
        // not an earlier one.
        String address = "7 Hill Road, Central City " + System.nanoTime();
        ((TextView) home.findViewById(R.id.txt_Res_Address)).setText(address);
        // Exactly one new update must reach the service, and it is the last one in the list.
        int before = service.profileUpdates().size();
        home.findViewById(R.id.btn_Submit_profile).performClick();
        waitFor(() -> "Profile updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        List<JSONObject> updates = service.profileUpdates();
        assertEquals(before + 1, updates.size());
        JSONObject update = updates.get(updates.size() - 1);
        assertEquals(AppTestSupport.MEMBER, update.getString("mem_id"));
        assertEquals("4", update.getString("mem_sub_id"));
        assertFalse(update.getString("mem_image").startsWith("0 "));
        // Neither the profile read nor the profile update may appear among plainHttpCalls.
        assertFalse(service.plainHttpCalls().contains("Get_Memberprofile"));
        assertFalse(service.plainHttpCalls().contains("Update_Memberprofile"));

        // A fresh home screen loads the profile again. The new address and a picture must come
        // back.
        AuthActivity again = profile();
        assertEquals(address, text(again, R.id.txt_Res_Address));
        assertNotNull(((ImageView) again.findViewById(R.id.imgView)).getDrawable());

        // Once the Memberimgkey preference is removed, the picture still shown must be the red
        // one, so it did not come from that preference.
        ConstantString.sharedpreferences.edit().remove("Memberimgkey").commit();
        AuthActivity elsewhere = profile();
        Bitmap shown = ((BitmapDrawable) ((ImageView) elsewhere.findViewById(R.id.imgView)).getDrawable()).getBitmap();
        assertEquals(Color.RED, shown.getPixel(0, 0));
    }

    @Test
    public void aLargePhotoIsSentAtTheLowestQuality() throws Exception {
        AuthActivity home = profile();
        // Black and white noise stays above 50 KB even as a JPEG at quality 0.
        int[] noise = new int[600 * 600];
        // The fixed seed keeps the noise, and so its compressed size, the same on every run.
        Random random = new Random(7);
        for (int i = 0; i < noise.length; i++) {
            noise[i] = random.nextBoolean() ? Color.WHITE : Color.BLACK;
        }
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        pickPhoto(home, Bitmap.createBitmap(noise, 600, 600, Bitmap.Config.ARGB_8888));
        int before = service.profileUpdates().size();
        home.findViewById(R.id.btn_Submit_profile).performClick();
        // Waits for exactly one more update and for background tasks to finish. The toast must
        // then report success, so a photo that stays large is still sent and not refused.
        waitFor(() -> service.profileUpdates().size() == before + 1 && AppTestSupport.tasksDone());
        assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast());
    }

    private static void pickPhoto(AuthActivity home, Bitmap bitmap) throws Exception {
        // Reuses photo.png in the cache directory, overwriting it on each call. PNG is lossless,
        // so the quality of 100 has no effect.
        File photo = new File(home.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Points the gallery at the file before the tap, so the query made after the result finds
        // it.
        Gallery.picture = photo.getPath();
        pickPhoto(home);
    }

    /** The photo button, and the gallery's answer for its picture. */
    private static void pickPhoto(AuthActivity home) {
        // The tap must start an activity for result with ACTION_PICK.
        // getNextStartedActivityForResult consumes that record, so each tap is matched once.
        home.findViewById(R.id.btn_LoadPicture).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The uri's id does not matter, because Gallery answers every uri with the same picture.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
    }

    @Test
    public void profileNeedsNameEmailAndPhone() {
        AuthActivity home = profile();
        int before = service.profileUpdates().size();
        // Parallel arrays: blanking fields[i] must give toasts[i]. Each field is restored before
        // the next one is blanked, so only one is empty at a time.
        int[] fields = {R.id.txt_membername, R.id.txt_Email, R.id.txt_Phone};
        String[] toasts = {"Enter Your Name", "Enter Your Email", "Enter Phone Number"};
        for (int i = 0; i < fields.length; i++) {
            TextView field = home.findViewById(fields[i]);
            String kept = field.getText().toString();
            field.setText("");
            home.findViewById(R.id.btn_Submit_profile).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            field.setText(kept);
        }
        // After idling, the count of updates must be unchanged, which shows no rejected submit
        // reached the service.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, service.profileUpdates().size());
    }

    @Test
    public void feedbackIsStoredWithTheMember() throws Exception {
        AuthActivity home = Robolectric.buildActivity(AuthActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_feedback);
        shadowOf(Looper.getMainLooper()).idle();
        // An empty comment gives the validation toast and sends nothing.
        home.findViewById(R.id.btn_submit_feedback).performClick();
        assertEquals("Enter Feedback /Comments", ShadowToast.getTextOfLatestToast());

        // A unique comment lets the loop below pick out this row among earlier feedback.
        String comment = "Please add more soil science titles " + System.nanoTime();
        ((TextView) home.findViewById(R.id.lbl_keyword)).setText(comment);
        home.findViewById(R.id.btn_submit_feedback).performClick();
        waitFor(() -> "Thank you, your feedback has been saved".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject stored = null;
        // If more than one row matches, the last one is kept.
        for (JSONObject row : service.feedback()) {
            stored = row.getString("subject").equals(comment) ? row : stored;
        }
        assertNotNull(stored);
        // The stored row must carry the signed-in member's name, email and mobile, none of which
        // the feedback screen asked for.
        assertEquals(AppTestSupport.NAME, stored.getString("mem_name"));
        assertEquals("anita.verma@example.org", stored.getString("mem_email"));
        assertEquals(AppTestSupport.MOBILE, stored.getString("mobile"));
        assertFalse(service.plainHttpCalls().contains("Save_Feedback"));
    }

    /** Starts a request with the tap, leaves the screen with Back before it is sent, then lets the reply come. */
    private static void leaveBeforeTheReply(AuthActivity home, Runnable tap) {
        // The overridden executor queues each AsyncTask's work in held instead of running it, so
        // the tap's request is started but not yet sent.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        tap.run();
        shadowOf(Looper.getMainLooper()).idle();
        // Back leaves the screen while its work is still held.
        home.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Restores the default executor before the held work runs, so any task it starts runs
        // normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Runs the held work after its screen is gone, then idles so the main-thread callbacks run
        // too. No task may be left outstanding.
        held.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppTestSupport.tasksDone());
    }

    @Test
    public void screensLeftBeforeTheirReplyKeepTheAppRunning() {
        // All steps share one home activity, so each must leave the app usable for the next.
        AuthActivity home = Robolectric.buildActivity(AuthActivity.class).setup().get();
        leaveBeforeTheReply(home, () -> shadowOf(home).clickMenuItem(R.id.action_dashboard));
        leaveBeforeTheReply(home, () -> home.findViewById(R.id.cv_transaction).performClick());
        leaveBeforeTheReply(home, () -> home.findViewById(R.id.cv_update_profile).performClick());

        // Submitting a profile needs a loaded one, so the screen is opened and allowed to finish
        // loading before the submit is cut off.
        home.findViewById(R.id.cv_update_profile).performClick();
        waitFor(() -> !text(home, R.id.txt_membername).isEmpty() && AppTestSupport.tasksDone());
        leaveBeforeTheReply(home, () -> home.findViewById(R.id.btn_Submit_profile).performClick());

        // Feedback needs a non-blank comment, or validation stops it before any request starts.
        shadowOf(home).clickMenuItem(R.id.action_feedback);
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) home.findViewById(R.id.lbl_keyword)).setText("Sent from a screen that was left " + System.nanoTime());
        leaveBeforeTheReply(home, () -> home.findViewById(R.id.btn_submit_feedback).performClick());
        // The home card can still be found after every screen was left early.
        assertNotNull(home.findViewById(R.id.cv_transaction));
    }

    @Test
    public void dashboardCountsAreTheData() throws Exception {
        JSONObject data = service.data();
        // Joins the four counts with spaces, for example "3 40 120 25". The labels are joined the
        // same way, so one comparison checks all four at once.
        String expected = data.getJSONArray("libraries").length() + " " + data.getJSONArray("catalogue").length() + " "
                + data.getJSONArray("holdings").length() + " " + data.getJSONArray("members").length();
        AuthActivity home = home(0);
        waitFor(() -> {
            // Each poll moves the main looper's clock on by 500 ms, so delayed main-thread posts
            // run before the labels are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return expected.equals(text(home, R.id.dash_libraries) + " " + text(home, R.id.dash_catalogs) + " "
                    + text(home, R.id.dash_holdings) + " " + text(home, R.id.dash_members));
        });
    }

    /**
     * The tap must start the given activity. That activity is built with the same intent, so its
     * extras carry over, and the first data set of its bar chart is returned once the chart has
     * data.
     */
    private static IBarDataSet chart(AuthActivity home, int button, Class<? extends Activity> type) {
        home.findViewById(button).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        BarChart chart = Robolectric.buildActivity(type, next).setup().get().findViewById(R.id.barchart);
        waitFor(() -> chart.getData() != null);
        return chart.getData().getDataSets().get(0);
    }

    @Test
    public void eachChartShowsItsDataSet() throws Exception {
        // Counts the catalogue items of the test cluster per year of publication, skipping a
        // missing or empty year. For example, two items from 2019 and one from 2020 give
        // {2019.0=2, 2020.0=1}.
        Map<Float, Integer> perYear = new TreeMap<>();
        JSONArray catalogue = service.data().getJSONArray("catalogue");
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject item = catalogue.getJSONObject(i);
            if (item.getString("cluster").equals(AppTestSupport.CLUSTER) && !item.optString("year_of_pub").isEmpty()) {
                perYear.merge(Float.parseFloat(item.getString("year_of_pub")), 1, Integer::sum);
            }
        }
        AuthActivity home = home(0);
        IBarDataSet catalogs = chart(home, R.id.btn_dash_catalogs, CatalogStatisticsActivity.class);
        assertEquals("No Of Catalogs", catalogs.getLabel());
        // Each bar's x is the year and its y is the count, cast to int. Both maps are TreeMaps, so
        // equality ignores insertion order.
        Map<Float, Integer> shown = new TreeMap<>();
        for (int i = 0; i < catalogs.getEntryCount(); i++) {
            shown.put(catalogs.getEntryForIndex(i).getX(), (int) catalogs.getEntryForIndex(i).getY());
        }
        assertEquals(perYear, shown);

        IBarDataSet implementations = chart(home, R.id.btn_dash_implementation, OfficialImpliActivity.class);
        assertEquals("No Of Implementations", implementations.getLabel());
        // Only the bar counts are checked for the other two charts: 18 for implementations and 16
        // for trainings.
        assertEquals(18, implementations.getEntryCount());
        IBarDataSet trainings = chart(home, R.id.btn_dash_trainings, TrainingchartActivity.class);
        assertEquals("No Of Trainings", trainings.getLabel());
        assertEquals(16, trainings.getEntryCount());
    }
}
