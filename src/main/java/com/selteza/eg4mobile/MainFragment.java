/*
 * Acts as the home dashboard after sign-in. It shows the saved library name, parent body and a
 * library image, and turns taps on six cards into fragment navigation. All cards share one
 * onClick, which maps the card id to a fragment class and an action bar title and passes them to
 * loadFragment. loadFragment swaps the container's content and keeps this dashboard on the back
 * stack. The host activity must implement OnFragmentInteractionListener, or onAttach throws.
 */
package com.selteza.eg4mobile;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link MainFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link MainFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MainFragment extends Fragment implements FeedbackFragment.OnFragmentInteractionListener ,
View.OnClickListener{

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public MainFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Main.
     */
    public static MainFragment newInstance(String param1, String param2) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        // Arguments go into a Bundle so the framework can restore them when it recreates the
        // fragment; onCreate reads them back.
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        CardView cardsearch = rootView.findViewById(R.id.cv_search);
        cardsearch.setOnClickListener(this);
        CardView carddigilib = rootView.findViewById(R.id.cv_digilib);
        carddigilib.setOnClickListener(this);
        CardView cardTransc = rootView.findViewById(R.id.cv_transaction);
        cardTransc .setOnClickListener(this);
        CardView upadateProfile = rootView.findViewById(R.id.cv_update_profile);
        upadateProfile.setOnClickListener(this);
        CardView cardopenaccess = rootView.findViewById(R.id.cv_openaccess);
        cardopenaccess.setOnClickListener(this);
        CardView cardlodisplay = rootView.findViewById(R.id.cv_libdisplay);
        cardlodisplay.setOnClickListener(this);


        TextView txt_lib_name=rootView.findViewById(R.id.txt_lib_name);
        TextView txt_parent_body=rootView.findViewById(R.id.txt_parent_body);
        ImageView img_library=rootView.findViewById(R.id.img_lib_home);
        // These keys are read with a null default, so a missing name or parent body leaves the
        // text view with no text.
        txt_lib_name.setText(ConstantString.sharedpreferences.getString("LibNamekey",null));
        txt_parent_body.setText(ConstantString.sharedpreferences.getString("LibParentBodykey",null));
        // The image address carries the ClustercodeKey and LibrarycodeKey saved during sign-in, so
        // it shows the library chosen on the auth screen. The bitmap comes from
        // ConstantString.getbmpfromURL with the hosting activity as context.
        img_library.setImageBitmap(ConstantString.getbmpfromURL("https://library-service.example/mobileservice/viewimage.aspx?clustercode=" + ConstantString.sharedpreferences.getString("ClustercodeKey", "") + "&lib_code=" + ConstantString.sharedpreferences.getString("LibrarycodeKey", ""),getActivity()));



        return rootView;
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    /**
     * Forwards a Uri to the host only while attached; mListener is null before onAttach and after
     * onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails here with a RuntimeException naming
        // the context.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /**
     * Replaces whatever is in the fragmnet_trans container with the given fragment and sets the
     * action bar title to match.
     */
    private void loadFragment(Fragment fragment,String titleFromMenuItem) {
        // create a FragmentManager
        FragmentManager fm = getFragmentManager();
        // create a FragmentTransaction to begin the transaction and replace the Fragment
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // replace the FrameLayout with new Fragment
        fragmentTransaction.replace(R.id.fragmnet_trans, fragment);
        // Adding to the back stack lets Back bring this dashboard back instead of leaving the
        // activity.
        fragmentTransaction.addToBackStack(null);
        // commit schedules the transaction instead of running it at once, so the title below is
        // set before the new fragment appears.
        fragmentTransaction.commit(); // save the changes
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(titleFromMenuItem);

    }

    @Override
    public void onClick(View v) {


        Class fragmentClass;
        String fragmentTitle = null;
        // Each card id selects a fragment class and a title. For example, tapping cv_transaction
        // loads TransactionFragment under the title "Transaction".
        switch(v.getId()) {

            case R.id.cv_search:
                fragmentClass = SearchFragment.class;
                fragmentTitle = "Search Catalog";
                break;
            case R.id.cv_digilib:
                fragmentClass = DigilibFragment.class;
                fragmentTitle = "Digital Library";
                break;
            case R.id.cv_transaction:
                fragmentClass = TransactionFragment.class;
                fragmentTitle = "Transaction";
                break;
            case R.id.cv_update_profile:
                fragmentClass = UpdateprofileFragment.class;
                fragmentTitle = "Profile";
                break;
            case R.id.cv_openaccess:
                fragmentClass = OpenAccessFragment.class;
                fragmentTitle = "Open Access";
                break;
            case R.id.cv_libdisplay:
                fragmentClass = LibDisplayFragment.class;
                fragmentTitle = "Library on Display";
                break;

            default:
                // With no class chosen, newInstance below throws a NullPointerException that the
                // catch prints, so an unknown id changes nothing on screen.
                fragmentClass = null;
                break;
        }

        Fragment fragment = null;
        try {
            // newInstance needs a public no-argument constructor on each listed fragment class. A
            // failure there is printed and navigation is skipped.
            fragment = (Fragment) fragmentClass.newInstance();
            loadFragment(fragment,fragmentTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
