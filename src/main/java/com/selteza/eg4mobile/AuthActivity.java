/*
 * Sets up the signed-in home screen. It points the shared preferences at "EG4prefs", installs the
 * toolbar and shows MainFragment in fragmnet_trans on first creation. The options menu swaps in
 * the Dashboard or Feedback fragment and keeps the previous one on the back stack.
 */
package com.selteza.eg4mobile;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

/**
 * Home screen of a signed-in member. Hosts MainFragment, the card grid, and every fragment that it
 * or the menu (Dashboard, Feedback) puts in fragmnet_trans.
 */
public class AuthActivity extends AppCompatActivity implements MainFragment.OnFragmentInteractionListener,
        SearchFragment.OnFragmentInteractionListener, DigilibFragment.OnFragmentInteractionListener,
        TransactionFragment.OnFragmentInteractionListener, UpdateprofileFragment.OnFragmentInteractionListener,
        OpenAccessFragment.OnFragmentInteractionListener, LibDisplayFragment.OnFragmentInteractionListener,
        DashboardFragment.OnFragmentInteractionListener, FeedbackFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Fragments hosted here read member details through ConstantString.sharedpreferences, so
        // it must be set before any of them is created.
        ConstantString.sharedpreferences = getSharedPreferences("EG4prefs", MODE_PRIVATE);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // After a configuration change the fragment manager restores the fragments itself.
        // Replacing again would throw away the restored screen, and whatever the menu had opened,
        // in favour of a fresh grid.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmnet_trans, new MainFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_auth, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_dashboard:
                loadFragment(new DashboardFragment(), "Dashboard");
                return true;
            case R.id.action_feedback:
                loadFragment(new FeedbackFragment(), "Feedback");
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadFragment(Fragment fragment, String title) {
        // addToBackStack lets Back undo the swap and return to the fragment shown before it.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmnet_trans, fragment).addToBackStack(null).commit();
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
