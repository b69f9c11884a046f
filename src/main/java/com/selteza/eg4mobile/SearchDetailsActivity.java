/*
 * Builds the item details screen from the intent in one transaction. SearchDetailFragment always
 * gets the catalogue number, article number, an article flag and the collection. The collection
 * then decides what fills the holding containers.
 */
package com.selteza.eg4mobile;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * Details of a catalogue item. The extra "IsArticle" holds the search's collection (Main,
 * Journals, Article or News). A book also shows this library's and other libraries' holdings; a
 * journal shows its loose issues.
 */
public class SearchDetailsActivity extends AppCompatActivity implements SearchDetailFragment.OnFragmentInteractionListener,
        MyHoldingFragment.OnFragmentInteractionListener, OtherHoldingFragment.OnFragmentInteractionListener,
        LooseIssueFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_details);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On recreation the fragment manager restores the fragments with their arguments, so
        // building them again is skipped.
        if (savedInstanceState != null) {
            return;
        }
        String collection = getIntent().getStringExtra("IsArticle");
        String cat_no = getIntent().getStringExtra("cat_no");
        Bundle details = new Bundle();
        details.putString("cat_no", cat_no);
        details.putString("art_no", getIntent().getStringExtra("art_no"));
        // True only for Article and News. A missing extra gives false, since equals called on a
        // literal accepts null.
        details.putBoolean("Isarticle", "Article".equals(collection) || "News".equals(collection));
        details.putString("type", collection);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.search_detail_container, withArguments(new SearchDetailFragment(), details));
        // Main fills both holding containers, and Journals puts loose issues in
        // my_holding_container. Article, News or a missing collection leave both containers empty.
        if ("Main".equals(collection)) {
            transaction.replace(R.id.my_holding_container, withCatNo(new MyHoldingFragment(), cat_no));
            transaction.replace(R.id.other_holding_container, withCatNo(new OtherHoldingFragment(), cat_no));
        } else if ("Journals".equals(collection)) {
            transaction.replace(R.id.my_holding_container, withCatNo(new LooseIssueFragment(), cat_no));
        }
        transaction.commit();
    }

    /**
     * Gives a holding fragment a bundle that holds only cat_no.
     */
    private static Fragment withCatNo(Fragment fragment, String cat_no) {
        Bundle args = new Bundle();
        args.putString("cat_no", cat_no);
        return withArguments(fragment, args);
    }

    private static Fragment withArguments(Fragment fragment, Bundle args) {
        // setArguments must be called before the fragment is attached; here it runs before the
        // transaction commits.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves like Back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
