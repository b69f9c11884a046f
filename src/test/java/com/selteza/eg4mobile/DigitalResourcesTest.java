/*
 * Drives the digital library, open access and library display screens that the home screen's cards
 * open, checking lists, the intents rows start, details screens, fetched pictures, downloads,
 * popups and leaving while loads run. open builds the home screen, taps a card and runs the main
 * looper's posted work; rows waits for a list's visibility, item count and laid-out children;
 * search sends the keyboard search action and waits for background tasks. Unlike the catalogue
 * cases, no service handle is kept: only on-screen text, toasts, started intents, notifications
 * and popups are checked.
 */
package com.selteza.eg4mobile;

import static com.selteza.eg4mobile.AppTestSupport.tap;
import static com.selteza.eg4mobile.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The digital library and its items, open access, library on display. */
@RunWith(RobolectricTestRunner.class)
public class DigitalResourcesTest {

    @Before
    public void setUp() {
        AppTestSupport.startApp();
        AppTestSupport.signedIn();
    }

    /** The home screen after a tap on one of its cards. */
    private static AuthActivity open(int card) {
        AuthActivity home = Robolectric.buildActivity(AuthActivity.class).setup().get();
        home.findViewById(card).performClick();
        // Idling runs the click's posted work on the main thread; background loads are waited for
        // by the callers through rows.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** The list once it shows the given number of rows. */
    private static RecyclerView rows(Activity activity, int id, int count) {
        RecyclerView list = activity.findViewById(id);
        // The adapter's item count is compared, not the child count, so lists longer than the
        // screen match, such as the six open-access rows; at least one child must be laid out
        // before rows are read.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null
                && list.getAdapter().getItemCount() == count && list.getChildCount() > 0);
        return list;
    }

    private static String text(Activity activity, int id) {
        // Looking up from the decor view lets the activity and row lookups share the View
        // overload.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Picasso has put a picture that it fetched; the clock moves on for its 200 ms batching. */
    private static boolean fetched(ImageView image) {
        // Each poll advances the clock 50 ms, so repeated polls pass the 200 ms batching.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // A drawable not created from a resource id (-1) is the fetched picture rather than a
        // placeholder resource.
        return image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() == -1;
    }

    private static void search(Activity home, String text) {
        EditText search = home.findViewById(R.id.txt_search_string);
        search.setText(text);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(AppTestSupport::tasksDone);
    }

    @Test
    public void digitalLibrarySearchOpensAnItemAndDownloadsItsFile() {
        AuthActivity home = open(R.id.cv_digilib);
        // The digital library opens with three rows before any search.
        RecyclerView list = rows(home, R.id.linear_recyclerview, 3);
        assertEquals("Total Records : 3", text(home, R.id.txt_total));
        ((Spinner) home.findViewById(R.id.Spinner_Searchin)).setSelection(4);
        search(home, "water");
        assertEquals("Total Records : 2", text(home, R.id.txt_total));
        shadowOf(home).clickMenuItem(R.id.action_feedback);
        // Opening feedback and coming back must leave the two search results in place.
        home.onBackPressed();
        list = rows(home, R.id.linear_recyclerview, 2);
        assertEquals("Total Records : 2", text(home, R.id.txt_total));
        tap(list, list.getChildAt(0));
        Intent next = shadowOf(home).getNextStartedActivity();
        // The row passes its catalogue number and category 0 to the details screen.
        assertEquals("5002", next.getStringExtra("cat_no"));
        assertEquals("0", next.getStringExtra("category"));

        DigilibDetailsActivity details = Robolectric.buildActivity(DigilibDetailsActivity.class, next).setup().get();
        waitFor(() -> "Rainwater Harvesting Guide".equals(text(details, R.id.lbl_title)));
        assertEquals("Sen, Gita", text(details, R.id.txt_author));
        assertEquals("Publ.By : Rural Books,Jaipur", text(details, R.id.lbl_publisher));
        assertEquals("ISBN : 978-93-80001-52-3", text(details, R.id.lbl_ISBN));
        ImageView cover = details.findViewById(R.id.img_digilib_detail);
        waitFor(() -> fetched(cover));
        TextView read = details.findViewById(R.id.btn_eresource_url);
        assertEquals("Read e-Book", read.getText().toString());
        assertEquals(View.VISIBLE, read.getVisibility());
        // The read button reveals the file spinner: a first entry, then two file names.
        read.performClick();
        Spinner files = details.findViewById(R.id.Spinner_file_list);
        waitFor(() -> files.getVisibility() == View.VISIBLE);
        assertEquals(3, files.getCount());
        assertEquals("rainwater_harvesting.pdf", files.getItemAtPosition(1));
        assertEquals("harvesting_diagram.png", files.getItemAtPosition(2));

        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "rainwater_harvesting.pdf");
        assertTrue(pdf.mkdirs()); // a folder in its place: the file can't be written
        files.setSelection(1);
        // With a folder where the file belongs, the download fails with the error toast and posts
        // no notification.
        waitFor(() -> "Some error occured!..".equals(ShadowToast.getTextOfLatestToast()));
        NotificationManager notifications = (NotificationManager) details.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        assertTrue(pdf.delete());
        // Spinner listeners are not called when the same position is selected again, so position 0
        // comes first to make the second selection of 1 start a new download.
        files.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        files.setSelection(1);
        waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals("Download Complete", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
        // This time the download completes and the written file is not empty.
        assertTrue(pdf.length() > 0);
    }

    /** The subscribed radio reruns the list, stays for a later search, and goes to the details. */
    @Test
    public void subscribedEbooksStayChosenForSearchAndDetails() {
        AuthActivity home = open(R.id.cv_digilib);
        rows(home, R.id.linear_recyclerview, 3);
        // The subscribed radio reloads the list, still three rows.
        home.findViewById(R.id.radio_E_book_sub).performClick();
        RecyclerView list = rows(home, R.id.linear_recyclerview, 3);
        search(home, "open");
        // A null latest toast shows the search, still on subscribed items, found matches without
        // any message.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Total Records : 2", text(home, R.id.txt_total));
        tap(list, list.getChildAt(0));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals("5004", next.getStringExtra("cat_no"));
        // Category 1 reaches the details screen from the subscribed radio.
        assertEquals("1", next.getStringExtra("category"));
        assertNull(shadowOf(home).getNextStartedActivity());

        DigilibDetailsActivity details = Robolectric.buildActivity(DigilibDetailsActivity.class, next).setup().get();
        waitFor(() -> "Open Textbook of Economics".equals(text(details, R.id.lbl_title)));
        // A subscribed item hides the read button and offers only online access.
        assertEquals(View.INVISIBLE, details.findViewById(R.id.btn_eresource_url).getVisibility());
        details.findViewById(R.id.btn_access_online).performClick();
        Intent site = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://eresources.example/read/5004", site.getDataString());

        // A second details screen is built straight from extras to check that a link with a query
        // reaches the view intent whole.
        DigilibDetailsActivity other = Robolectric.buildActivity(DigilibDetailsActivity.class,
                new Intent().putExtra("category", "1").putExtra("cat_no", "5006")).setup().get();
        waitFor(AppTestSupport::tasksDone);
        other.findViewById(R.id.btn_access_online).performClick();
        assertEquals("http://eresources.example/read?id=5006", shadowOf(other).getNextStartedActivity().getDataString());
    }

    /** No match hides the list; one match is a record, and one tap on it opens it once. */
    @Test
    public void searchThatFindsNothingSaysSoAndOneMatchOpensOnce() {
        AuthActivity home = open(R.id.cv_digilib);
        RecyclerView list = rows(home, R.id.linear_recyclerview, 3);
        ((Spinner) home.findViewById(R.id.Spinner_Searchin)).setSelection(1);
        search(home, "water");
        assertEquals("No records found!..", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list.getVisibility());
        // With no match both the list and the total label are hidden.
        assertEquals(View.GONE, home.findViewById(R.id.txt_total).getVisibility());

        ((Spinner) home.findViewById(R.id.Spinner_Searchin)).setSelection(0);
        search(home, "networks");
        rows(home, R.id.linear_recyclerview, 1);
        assertEquals("Total Records : 1", text(home, R.id.txt_total));
        // A single tap on the one row must start exactly one activity.
        tap(list, list.getChildAt(0));
        assertEquals("5003", shadowOf(home).getNextStartedActivity().getStringExtra("cat_no"));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** Leaving the digital library before its list arrives only closes the loading dialog. */
    @Test
    public void leavingBeforeTheListArrivesClosesItsDialog() {
        AuthActivity home = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // No idle follows the click, so the list is still loading when back is pressed.
        home.findViewById(R.id.cv_digilib).performClick();
        home.onBackPressed();
        // The check proves the load really was pending at the moment of leaving.
        assertTrue(!AppTestSupport.tasksDone());
        waitFor(AppTestSupport::tasksDone);
        // After it finishes nothing is shown, not even an error toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openAccessRowsOpenTheirPdfAndSite() {
        AuthActivity home = open(R.id.cv_openaccess);
        RecyclerView list = rows(home, R.id.rw_open_access, 6);
        View papers = list.getChildAt(1);
        assertEquals("Open Research Papers Archive", text(papers, R.id.lbl_title));
        assertEquals("Subject : Library Science", text(papers, R.id.lbl_subject));
        assertEquals("Keyword(s) : preprints, theses", text(papers, R.id.lbl_keyword));
        waitFor(() -> fetched(papers.findViewById(R.id.img_open_access)));

        TextView description = papers.findViewById(R.id.lbl_description);
        tap(list, papers.findViewById(R.id.btn_vw_more));
        // View more lifts the description's line limit; view less sets it back to one line and
        // shows view more again.
        assertEquals(Integer.MAX_VALUE, description.getMaxLines());
        tap(list, papers.findViewById(R.id.btn_vw_less));
        assertEquals(1, description.getMaxLines());
        assertEquals(View.VISIBLE, papers.findViewById(R.id.btn_vw_more).getVisibility());

        tap(list, papers.findViewById(R.id.btn_vw_pdf));
        Intent pdf = shadowOf(home).getNextStartedActivity();
        // The PDF button starts a web view screen that loads the file's full path on the service.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, pdf).setup().get();
        assertEquals("http://library-service.example/mobileservice/dfiles/digital_files/CENTRAL/ebooks/ir/research_guide.pdf",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        tap(list, papers.findViewById(R.id.btn_access_online));
        Intent site = shadowOf(home).getNextStartedActivity();
        // Access online opens the site with a view intent.
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://eresources.example/oa/papers", site.getDataString());
    }

    @Test
    public void racksListTheirBooksAndABookShowsItsDetails() {
        AuthActivity home = open(R.id.cv_libdisplay);
        RecyclerView racks = rows(home, R.id.rv_racks, 4);
        assertEquals("New Arrivals", text(racks.getChildAt(0), R.id.name));
        assertEquals("Reference Shelf", text(racks.getChildAt(1), R.id.name));
        // Rack 1 shows two books; tapping rack 0 afterwards must replace them with its three.
        tap(racks, racks.getChildAt(1));
        rows(home, R.id.rv_books, 2);
        tap(racks, racks.getChildAt(0));
        RecyclerView books = rows(home, R.id.rv_books, 3);
        View first = books.getChildAt(0);
        assertEquals("Soil Science Basics", text(first, R.id.name));
        assertEquals("2018", text(first, R.id.year));
        waitFor(() -> fetched(first.findViewById(R.id.book_Image)));

        books.scrollToPosition(2);
        // Scrolling to position 2 only takes effect after the looper runs, so the holder exists
        // before the tap.
        shadowOf(Looper.getMainLooper()).idle();
        tap(books, books.findViewHolderForAdapterPosition(2).itemView);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Tapping a book opens its details in a popup, and close dismisses it.
        assertTrue(popup.isShowing());
        View details = popup.getContentView();
        assertEquals("Data Structures in Java", text(details, R.id.lbl_title));
        assertEquals("ISBN :  978-93-80001-05-9", text(details, R.id.lbl_ISBN));
        waitFor(() -> fetched(details.findViewById(R.id.img_cover)));
        details.findViewById(R.id.txt_close).performClick();
        assertTrue(!popup.isShowing());
    }

    /** Scrolled to its end and back, each row shows its own description, and a link keeps its "=" signs. */
    @Test
    public void openAccessRowsKeepTheirOwnDescriptionAndWholeLink() {
        AuthActivity home = open(R.id.cv_openaccess);
        RecyclerView list = rows(home, R.id.rw_open_access, 6);
        // Scrolling to the end lays out row 5, possibly in a reused view.
        list.scrollBy(0, 10000);
        shadowOf(Looper.getMainLooper()).idle();
        View maps = list.findViewHolderForAdapterPosition(5).itemView;
        assertEquals("Village Maps Archive", text(maps, R.id.lbl_title));
        tap(list, maps.findViewById(R.id.btn_access_online));
        // The link's two "=" signs reach the view intent unchanged.
        assertEquals("http://eresources.example/oa/maps?state=MH&district=Pune", shadowOf(home).getNextStartedActivity().getDataString());

        list.scrollBy(0, -10000);
        shadowOf(Looper.getMainLooper()).idle();
        View courseware = list.findViewHolderForAdapterPosition(0).itemView;
        // Back at the top, the first row's description is shown, not one left by another row.
        assertEquals(View.VISIBLE, courseware.findViewById(R.id.lbl_description).getVisibility());
    }

    /** A book with no year shows none in a reused row and its link keeps its "="; leaving while a rack loads is safe. */
    @Test
    public void rackBooksKeepTheirOwnYearAndWholeLinkAndALoadingRackCanBeLeft() {
        AuthActivity home = open(R.id.cv_libdisplay);
        RecyclerView racks = rows(home, R.id.rv_racks, 4);
        tap(racks, racks.getChildAt(2));
        // Rack 2 holds six books; the last one has no year.
        RecyclerView books = rows(home, R.id.rv_books, 6);
        books.scrollBy(0, 10000);
        shadowOf(Looper.getMainLooper()).idle();
        View tales = books.findViewHolderForAdapterPosition(5).itemView;
        assertEquals("Folk Tales of the Deccan", text(tales, R.id.name));
        // An empty year shows the reused row kept no year from an earlier book.
        assertEquals("", text(tales, R.id.year));
        tap(books, tales);
        View details = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        details.findViewById(R.id.img_btn_webAccess).performClick();
        assertEquals("http://eresources.example/read?cat_no=1006&part=1", shadowOf(home).getNextStartedActivity().getDataString());

        details.findViewById(R.id.txt_close).performClick();
        // The racks scroll sideways so the fourth rack's row is laid out.
        racks.scrollBy(10000, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // so the next tap is no double tap

        // The back key, queued before the tap, leaves the screen before the empty rack's answer comes.
        new Handler(Looper.getMainLooper()).post(home::onBackPressed);
        tap(racks, racks.findViewHolderForAdapterPosition(3).itemView);
        waitFor(AppTestSupport::tasksDone);
        // A missing rack list shows the screen was left, and nothing failed when the empty rack's
        // answer came.
        assertNull(home.findViewById(R.id.rv_racks));
    }
}
