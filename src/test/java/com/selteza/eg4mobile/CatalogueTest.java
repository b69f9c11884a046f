/*
 * Drives the catalogue screens under Robolectric, from a search through the details of an item to
 * its holdings, loose issues, reservations, inter-library requests and file download. Each case
 * starts with the app running and a member signed in, then opens the home screen's Search card and
 * runs a query with the keyboard's search action. The helpers build on one another: search runs
 * the first query, list waits until a list shows an exact row count, and open turns a row tap into
 * a built details activity. The service kept from setup is read afterwards to count what the
 * screens sent and which call names went over plain HTTP.
 */
package com.selteza.eg4mobile;

import static com.selteza.eg4mobile.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.LibraryService;

/** Catalogue search, item details and download, holdings, loose issues. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    /**
     * Set before each case; cases take a count from it first and compare after, so entries left by
     * earlier steps do not matter.
     */
    private LibraryService service;

    @Before
    public void setUp() {
        // startApp hands back the service handle that later assertions read; signing in comes
        // after it.
        service = AppTestSupport.startApp();
        AppTestSupport.signedIn();
    }

    /** The home screen's Search card, then a search by the keyboard's search action. */
    private static AuthActivity search(int collection, String text) {
        AuthActivity home = Robolectric.buildActivity(AuthActivity.class).setup().get();
        home.findViewById(R.id.cv_search).performClick();
        // The collection spinner only appears once the card click's work has run, so it is waited
        // for rather than looked up at once.
        waitFor(() -> home.findViewById(R.id.Spinner_Collection) != null);
        Spinner spinner = home.findViewById(R.id.Spinner_Collection);
        // In these cases index 0 lists books, 1 leads to a journal with loose issues and 2 to
        // articles.
        spinner.setSelection(collection);
        // Waiting for the total label means the collection's opening list has loaded, so the query
        // below does not race it.
        waitFor(() -> text(home, R.id.txt_total).startsWith("Total Records"));
        searchAgain(home, text);
        return home;
    }

    /** A search by the keyboard's search action on the screen already open. */
    private static void searchAgain(AuthActivity home, String text) {
        TextView field = home.findViewById(R.id.txt_search_string);
        // No wait follows the editor action; callers wait on the total label or the row count
        // before reading results.
        field.setText(text);
        // Sending IME_ACTION_SEARCH goes through the field's editor action listener, as pressing
        // the keyboard's search key does.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Throws if the id is missing or is not a TextView, so a wrong id fails the case at once.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String[] column(RecyclerView list, int id) {
        // Reads only the rows laid out as children, in screen order, not every adapter item: a
        // list of 25 items with 10 on screen gives 10 values.
        String[] values = new String[list.getChildCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
        }
        return values;
    }

    private static RecyclerView list(Activity activity, int id, int rows) {
        waitFor(() -> {
            RecyclerView list = activity.findViewById(id);
            // An exact child count is required, so callers pass counts small enough to fit on
            // screen; a longer list would never match and the wait would fail.
            return list != null && list.getAdapter() != null && list.getChildCount() == rows;
        });
        // Looked up again after the wait because the list may have been replaced while loading.
        return activity.findViewById(id);
    }

    /** Taps the row and opens the details screen that the tap starts, once. */
    private static SearchDetailsActivity open(AuthActivity home, int row) {
        RecyclerView results = home.findViewById(R.id.linear_recyclerview);
        AppTestSupport.tap(results, results.getChildAt(row));
        // getNextStartedActivity takes the oldest started intent off the queue, so the null check
        // below proves the tap started exactly one activity.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(home).getNextStartedActivity());
        // Built from the recorded intent, so the extras the row put there reach the details
        // screen.
        return Robolectric.buildActivity(SearchDetailsActivity.class, next).setup().get();
    }

    private static SearchDetailsActivity soilScienceBasics() {
        // "soil" in the book collection matches two items; the second row is the item several
        // cases use.
        AuthActivity home = search(0, "soil");
        list(home, R.id.linear_recyclerview, 2);
        // The rows can show before the total label is updated, so both are waited for.
        waitFor(() -> text(home, R.id.txt_total).equals("Total Records : 2"));
        return open(home, 1);
    }

    /** Searches the collection for a text that one item matches, and opens that item. */
    private static SearchDetailsActivity onlyMatch(int collection, String text) {
        AuthActivity home = search(collection, text);
        list(home, R.id.linear_recyclerview, 1);
        return open(home, 0);
    }

    /** Makes the views of the fragments in the containers anew, as coming back to them does. */
    private static void showAgain(SearchDetailsActivity details, int... containers) {
        FragmentManager fragments = details.getSupportFragmentManager();
        for (int id : containers) {
            // Detach then attach, each committed at once, destroy and re-create the fragment's
            // view; every container passed must hold a fragment, or detach receives null.
            fragments.beginTransaction().detach(fragments.findFragmentById(id)).commitNow();
            fragments.beginTransaction().attach(fragments.findFragmentById(id)).commitNow();
        }
    }

    /** The tasks that the action starts finish only after the fragments in the containers were left. */
    private static void leaveWhileLoading(SearchDetailsActivity details, Runnable action, int... containers) {
        List<Runnable> started = new ArrayList<>();
        // From here AsyncTask work is only queued in started, so the tasks the action begins
        // cannot finish yet.
        ShadowPausedAsyncTask.overrideExecutor(started::add);
        action.run();
        FragmentManager fragments = details.getSupportFragmentManager();
        for (int id : containers) {
            // The fragments are removed while their tasks are still waiting to run.
            fragments.beginTransaction().remove(fragments.findFragmentById(id)).commitNow();
        }
        // The override is cleared before the queued work runs, so any task started from then on
        // uses the normal executor.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Each queued task now runs and delivers its result to fragments that are gone; the case
        // passes if nothing throws.
        started.forEach(Runnable::run);
        waitFor(AppTestSupport::tasksDone);
    }

    @Test
    public void searchListsMatchesAndSortsByYear() {
        // "tion" matches two book titles; the rows first come in title order.
        AuthActivity home = search(0, "tion");
        waitFor(() -> text(home, R.id.txt_total).equals("Total Records : 2"));
        RecyclerView results = list(home, R.id.linear_recyclerview, 2);
        assertArrayEquals(new String[]{"Introduction to Library Science", "Soil and Water Conservation"},
                column(results, R.id.list_title));

        ((Spinner) home.findViewById(R.id.spinner_sort)).setSelection(1);
        // Re-sorting is asynchronous, so the first catalogue number is waited for; by year the
        // order becomes 1002 then 1003 and the total stays at 2.
        waitFor(() -> column(home.findViewById(R.id.linear_recyclerview), R.id.list_catno)[0].equals("1002"));
        assertArrayEquals(new String[]{"1002", "1003"}, column(home.findViewById(R.id.linear_recyclerview), R.id.list_catno));
        assertEquals("Total Records : 2", text(home, R.id.txt_total));
    }

    /** A short search (10 rows or fewer) scrolled to its end must not stop a later long one loading more. */
    @Test
    public void longSearchLoadsMoreRowsAfterAShortSearchWasScrolledToItsEnd() {
        AuthActivity home = search(2, "metadata");
        waitFor(() -> text(home, R.id.txt_total).equals("Total Records : 2") && AppTestSupport.tasksDone());
        // Scrolling the two-row article result to its end is the step that must not block paging
        // of the next search.
        list(home, R.id.linear_recyclerview, 2).scrollBy(0, 10000);

        searchAgain(home, "almanac");
        waitFor(() -> text(home, R.id.txt_total).equals("Total Records : 26") && AppTestSupport.tasksDone());
        RecyclerView results = home.findViewById(R.id.linear_recyclerview);
        // The 26 matches arrive a page at a time: 25 rows first.
        assertEquals(25, results.getAdapter().getItemCount());
        results.scrollBy(0, 10000);
        // The extra 200 ms lets the load triggered by the scroll finish, giving 25 + 1 = 26 rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(26, results.getAdapter().getItemCount());
    }

    /** After the opening list and two searches, a one-row result opens its own details once. */
    @Test
    public void oneMatchAfterTwoSearchesOpensItsDetailsOnce() {
        AuthActivity home = search(0, "soil");
        list(home, R.id.linear_recyclerview, 2);
        // The second query replaces the two "soil" rows with one row.
        searchAgain(home, "java");
        waitFor(() -> text(home, R.id.txt_total).equals("Total Records : 1"));
        list(home, R.id.linear_recyclerview, 1);
        SearchDetailsActivity details = open(home, 0);
        waitFor(() -> text(details, R.id.lbl_title).equals("Data Structures in Java"));
    }

    @Test
    public void emptyTextOrNoMatchIsToldAndListHidden() {
        // Text of only spaces counts as empty, and the message shows without waiting for any load.
        AuthActivity home = search(0, "  ");
        assertEquals("Please Enter Text!", ShadowToast.getTextOfLatestToast());

        searchAgain(home, "zzzz");
        // No match is told only by a toast that appears after the call returns, so it is waited
        // for.
        waitFor(() -> "No records found!..".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, home.findViewById(R.id.linear_recyclerview).getVisibility());
    }

    /** Going back from the search screen before its results arrive leaves the home screen working. */
    @Test
    public void leavingSearchBeforeItsResultsArriveIsNoCrash() {
        AuthActivity home = search(0, "soil");
        list(home, R.id.linear_recyclerview, 2);
        searchAgain(home, "java");
        // Back is pressed right after the second query starts, before its rows arrive.
        home.getOnBackPressedDispatcher().onBackPressed();
        waitFor(AppTestSupport::tasksDone);
        // A missing search field shows the search screen has been left; the home card is still
        // there.
        assertNull(home.findViewById(R.id.txt_search_string));
        assertEquals(View.VISIBLE, home.findViewById(R.id.cv_search).getVisibility());
    }

    @Test
    public void bookDetailsShowRecordCoverFilesHoldingsAndIll() {
        SearchDetailsActivity details = soilScienceBasics();
        waitFor(() -> text(details, R.id.lbl_title).equals("Soil Science Basics"));
        // The next four labels show the record's document type, author, ISBN and contributors with
        // their prefixes.
        assertEquals("Books and Monographs / Books/ Text", text(details, R.id.lbl_doctype));
        assertEquals("Author : Rao, Kiran", text(details, R.id.lbl_author));
        assertEquals("ISBN : 9789380001011", text(details, R.id.lbl_ISBN));
        assertEquals("Contributors : Edited by: Kulkarni, Asha", text(details, R.id.lbl_contributers));
        Spinner files = details.findViewById(R.id.Spinner_file_list);
        waitFor(() -> files.getAdapter() != null);
        // File names start at position 1 of the spinner.
        assertEquals("soil_science_basics.pdf", files.getItemAtPosition(1));
        assertEquals("soil_profile_chart.jpg", files.getItemAtPosition(2));
        // Holdings are waited for through this image before the two holding lists are read.
        waitFor(() -> details.findViewById(R.id.img_holding).getVisibility() == View.VISIBLE);

        // Two copies are held here and one by another library.
        RecyclerView mine = list(details, R.id.recycler_view_myholding, 2);
        RecyclerView others = list(details, R.id.recycler_view_otherholding, 1);
        assertArrayEquals(new String[]{"CPL-0001", "CPL-0002"}, column(mine, R.id.Accno));
        assertArrayEquals(new String[]{"AGR-0001"}, column(others, R.id.Accno));

        // Counted before the taps, so only the two requests below are compared.
        int before = service.illRequests().size();
        // One request for the other library's copy and one for the second local copy; each toast
        // names the accession number and the library.
        others.getChildAt(0).findViewById(R.id.Emailrequest).performClick();
        waitFor(() -> "ILL request for accession no. AGR-0001 sent to Agricultural Research Library".equals(ShadowToast.getTextOfLatestToast()));
        mine.getChildAt(1).findViewById(R.id.Emailrequest).performClick();
        waitFor(() -> "ILL request for accession no. CPL-0002 sent to Central Public Library".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 2, service.illRequests().size());
        // The first new request carries the item's title.
        assertEquals("Soil Science Basics", service.illRequests().get(before).optString("title"));
        // Neither request may appear among the plain HTTP call names the service recorded.
        assertFalse(service.plainHttpCalls().contains("SendILLRequestMail"));
    }

    /** An '=' in the item's record (a link with a query) does not cut short the reply with other libraries' holdings. */
    @Test
    public void otherHoldingsOfAnItemWithAnEqualsSignInItsRecordAreListed() {
        SearchDetailsActivity details = onlyMatch(0, "wetland");
        // All loads must finish before the count is read, so a reply cut short shows as a count
        // below 1.
        waitFor(AppTestSupport::tasksDone);
        RecyclerView others = details.findViewById(R.id.recycler_view_otherholding);
        // A list with no adapter counts as 0, so the failure reads as 1 expected and 0 found.
        assertEquals(1, others.getAdapter() == null ? 0 : others.getAdapter().getItemCount());
        assertArrayEquals(new String[]{"AGR-0061"}, column(list(details, R.id.recycler_view_otherholding, 1), R.id.Accno));
    }

    @Test
    public void articleDetailsShowSourceAndAbstract() {
        AuthActivity home = search(2, "metadata");
        list(home, R.id.linear_recyclerview, 2);
        SearchDetailsActivity details = open(home, 0);
        waitFor(() -> text(details, R.id.lbl_details).equals("Cataloguing Practices in Public Libraries : A Survey /By Nair, Lakshmi"));
        assertEquals("Source : Indian Journal of Library Studies , Kolkata , ISBN: 2345-6789 . Vol. 12 ( No. 1 ). ( Jan-Mar ). , 2024 , pp. 1-14 ).",
                text(details, R.id.lbl_source));
        assertEquals("Abstract : Surveys how forty public libraries catalogue new books.", text(details, R.id.lbl_article_abstracts));
        // The book-only section is hidden for an article.
        assertEquals(View.GONE, details.findViewById(R.id.layout_books).getVisibility());
    }

    @Test
    public void reservesOnlyTheCopyLeftChecked() {
        SearchDetailsActivity details = soilScienceBasics();
        RecyclerView copies = list(details, R.id.recycler_view_myholding, 2);
        int before = service.reservations().size();
        // Ticks go on row 0, on row 1, then off row 0, leaving only the second copy ticked.
        copies.getChildAt(0).findViewById(R.id.checkbox_holdings).performClick();
        copies.getChildAt(1).findViewById(R.id.checkbox_holdings).performClick();
        copies.getChildAt(0).findViewById(R.id.checkbox_holdings).performClick();
        details.findViewById(R.id.btn_reservebooks).performClick();
        waitFor(() -> "1 item(s) reserved successfully".equals(ShadowToast.getTextOfLatestToast()));

        List<JSONObject> made = service.reservations();
        assertEquals(before + 1, made.size());
        // The second copy's holding id is 102, so one reservation for it alone proves the untick
        // was kept.
        assertEquals("102", made.get(before).optString("hold_id"));
        // The reservation names the signed-in member.
        assertEquals(AppTestSupport.MEMBER, made.get(before).optString("mem_id"));
        assertFalse(service.plainHttpCalls().contains("ReserveSelectedbooks"));
    }

    /** Holdings shown again list each copy once and keep no tick of the old view; failed calls and leaving are safe. */
    @Test
    public void holdingsShownAgainListEachCopyOnceAndFailedOrLeftCallsAreSafe() {
        SearchDetailsActivity details = soilScienceBasics();
        // The first copy is ticked in the old view before the views are made anew.
        list(details, R.id.recycler_view_myholding, 2).getChildAt(0).findViewById(R.id.checkbox_holdings).performClick();
        list(details, R.id.recycler_view_otherholding, 1);
        waitFor(AppTestSupport::tasksDone);
        // After both holding views are re-created, their lists must hold 2 and 1 rows, not twice
        // as many.
        showAgain(details, R.id.my_holding_container, R.id.other_holding_container);
        waitFor(AppTestSupport::tasksDone);
        RecyclerView mine = details.findViewById(R.id.recycler_view_myholding);
        RecyclerView others = details.findViewById(R.id.recycler_view_otherholding);
        assertEquals(2, mine.getAdapter().getItemCount());
        assertEquals(1, others.getAdapter().getItemCount());
        int before = service.reservations().size();
        details.findViewById(R.id.btn_reservebooks).performClick();
        waitFor(AppTestSupport::tasksDone);
        // The tick belonged to the old view, so reserving now asks for a selection and sends
        // nothing.
        assertEquals("Please select the item(s) to reserve", ShadowToast.getTextOfLatestToast());
        assertEquals(before, service.reservations().size());

        // Each of the three calls, made while the service cannot be reached, must end in the given
        // error message.
        assertEquals("Some error occured!..", AppTestSupport.unreachable(() -> list(details, R.id.recycler_view_myholding, 2)
                .getChildAt(0).findViewById(R.id.Emailrequest).performClick()));
        assertEquals("Some error occured!..", AppTestSupport.unreachable(() -> list(details, R.id.recycler_view_otherholding, 1)
                .getChildAt(0).findViewById(R.id.Emailrequest).performClick()));
        assertEquals("Error getting data!..", AppTestSupport.unreachable(() -> details.findViewById(R.id.btn_reservebooks).performClick()));

        // Two requests and a reservation are started and the views re-created; all of it must
        // finish after both holding fragments are removed without a crash.
        leaveWhileLoading(details, () -> {
            mine.getChildAt(0).findViewById(R.id.Emailrequest).performClick();
            others.getChildAt(0).findViewById(R.id.Emailrequest).performClick();
            details.findViewById(R.id.btn_reservebooks).performClick();
            showAgain(details, R.id.my_holding_container, R.id.other_holding_container);
        }, R.id.my_holding_container, R.id.other_holding_container);
    }

    @Test
    public void journalShowsLooseIssuesAndReservesAvailableOnes() {
        SearchDetailsActivity details = onlyMatch(1, "studies");
        // Three issues load, numbered 501 to 503, and the third is already issued.
        RecyclerView issues = list(details, R.id.recycler_view_looseissue, 3);
        assertArrayEquals(new String[]{"501", "502", "503"}, column(issues, R.id.itemno));
        assertEquals("Issued", column(issues, R.id.Status)[2]);
        waitFor(() -> text(details, R.id.lbl_title).equals("Indian Journal of Library Studies"));

        int before = service.reservations().size();
        // Ticks go on issues 501 and 503, then on and off 502, leaving 501 and 503 ticked.
        issues.getChildAt(0).findViewById(R.id.checkbox_looseissue).performClick();
        issues.getChildAt(2).findViewById(R.id.checkbox_looseissue).performClick();
        issues.getChildAt(1).findViewById(R.id.checkbox_looseissue).performClick();
        issues.getChildAt(1).findViewById(R.id.checkbox_looseissue).performClick();
        details.findViewById(R.id.btn_reservelooseissue).performClick();
        // Issue 503 is issued, so one of the two ticked issues is reserved and the other reported
        // as not available.
        waitFor(() -> "1 item(s) reserved successfully, 1 not available".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, service.reservations().size());
        // Only the available issue, 501, is reserved.
        assertEquals("501", service.reservations().get(before).optString("hold_id"));
        assertFalse(service.plainHttpCalls().contains("ReserveSelectedbooks"));
    }

    /** Loose issues shown again list each issue once and keep no tick of the old view; a failed or left call is safe. */
    @Test
    public void looseIssuesShownAgainListEachIssueOnceAndFailedOrLeftCallsAreSafe() {
        SearchDetailsActivity details = onlyMatch(1, "studies");
        // The loose-issue list lives in the same container the holdings use, which is why that
        // container is made anew below.
        list(details, R.id.recycler_view_looseissue, 3).getChildAt(2).findViewById(R.id.checkbox_looseissue).performClick();
        waitFor(AppTestSupport::tasksDone);
        showAgain(details, R.id.my_holding_container);
        waitFor(AppTestSupport::tasksDone);
        assertEquals(3, ((RecyclerView) details.findViewById(R.id.recycler_view_looseissue)).getAdapter().getItemCount());
        details.findViewById(R.id.btn_reservelooseissue).performClick();
        waitFor(AppTestSupport::tasksDone);
        // The tick on the third issue belonged to the old view, so reserving asks for a selection.
        assertEquals("Please select the item(s) to reserve", ShadowToast.getTextOfLatestToast());

        assertEquals("Error getting data!..", AppTestSupport.unreachable(() -> details.findViewById(R.id.btn_reservelooseissue).performClick()));

        // A reservation started with the view re-created must finish after the fragment is removed
        // without a crash.
        leaveWhileLoading(details, () -> {
            details.findViewById(R.id.btn_reservelooseissue).performClick();
            showAgain(details, R.id.my_holding_container);
        }, R.id.my_holding_container);
    }

    @Test
    public void downloadWritesFileAndNotificationOpensIt() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The public downloads folder is made first so the file can be written there.
        downloads.mkdirs();
        File pdf = new File(downloads, "soil_science_basics.pdf");
        SearchDetailsActivity details = soilScienceBasics();
        Spinner files = details.findViewById(R.id.Spinner_file_list);
        waitFor(() -> files.getAdapter() != null);
        // Selecting position 1 starts the download of the first file.
        files.setSelection(1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());

        // The written file must match the service's stub file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/service/files/ebook.pdf").toPath()), Files.readAllBytes(pdf.toPath()));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification's content intent is the one its tap would start; it opens a screen
        // showing the file name.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        NotificationViewActivity view = Robolectric.buildActivity(NotificationViewActivity.class, tap).setup().get();
        assertEquals("soil_science_basics.pdf", text(view, R.id.textView));
        assertTrue(shadowOf(notification).getContentTitle().toString().contains("Download Complete"));
    }
}
