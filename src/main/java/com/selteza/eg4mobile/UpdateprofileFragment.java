/*
 * Lets the signed-in member view and edit their library profile through a SOAP service.
 * onCreateView starts getsubjectTask, which fills the subject spinner from GetCluster_Subject, and
 * getprofileTask, which loads the profile from Get_Memberprofile into the text fields and image;
 * both run at once and may finish in either order. The picture button opens the gallery, and
 * onActivityResult shows the chosen file in imgView. Submit checks name, email and phone,
 * compresses and Base64-encodes the image, caches it under Memberimgkey in the shared preferences,
 * and sends the form through UpdateprofileTask to Update_Memberprofile. Every task shows a
 * progress dialog and passes the result text to a parser that reads the JSON after the first '=';
 * selected_subject carries the spinner choice into the update.
 */
package com.selteza.eg4mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.selteza.eg4mobile.task.CloseKeyBoard;
import com.selteza.eg4mobile.task.WebServiceApi;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link UpdateprofileFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class UpdateprofileFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Request code for the gallery pick, matched again in onActivityResult.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    /**
     * Static, so it holds the spinner found by the most recent parsingSubjectlist call across all
     * instances.
     */
    public static Spinner Spinner_Interest;
    /**
     * Holds the sub_id of the chosen subject, not its displayed name; while it is null or empty,
     * Submit sends "0".
     */
    public String selected_subject;

    private OnFragmentInteractionListener mListener;

    public UpdateprofileFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment UpdateprofileFragment.
     */
    public static UpdateprofileFragment newInstance(String param1, String param2) {
        UpdateprofileFragment fragment = new UpdateprofileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was made with the plain constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflate the layout for this fragment
        ((AuthActivity) getActivity()).getSupportActionBar().setTitle("Profile");
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        final View view = inflater.inflate(R.layout.fragment_updateprofile, container, false);
        // The subject list and the profile load run in parallel; parsingmemberdata sets nothing on
        // the spinner, so neither result depends on the other arriving first.
        new getsubjectTask().execute("subject");
        bindmemberdata();

        Button buttonchoose = view.findViewById(R.id.btn_LoadPicture);
        buttonchoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK on the external images URI lets the user choose a stored picture;
                // the chosen content Uri comes back to onActivityResult under RESULT_LOAD_IMAGE.
                Intent i = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(i, RESULT_LOAD_IMAGE);
            }
        });

        Button btn_Submit = view.findViewById(R.id.btn_Submit_profile);
        btn_Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are read through the activity at click time, so they hold whatever the
                // user typed over the values parsingmemberdata filled in.
                TextView txt_membername = getActivity().findViewById(R.id.txt_membername);
                TextView txt_Phone = getActivity().findViewById(R.id.txt_Phone);
                TextView txt_Email = getActivity().findViewById(R.id.txt_Email);
                TextView txt_Res_Address = getActivity().findViewById(R.id.txt_Res_Address);
                TextView txt_Interest = getActivity().findViewById(R.id.txt_Interest);
                ImageView imgView = getActivity().findViewById(R.id.imgView);
                // Checks run in the order name, email, phone; the first empty one gets a toast and
                // focus and stops the submit, while address and interest keywords may be left
                // empty.
                if (txt_membername.getText().toString().isEmpty() || txt_membername.getText().toString().length() == 0 || txt_membername.getText().toString().equals("") || txt_membername.getText().toString() == null) {
                    Toast.makeText(getActivity(), "Enter Your Name", Toast.LENGTH_LONG).show();
                    txt_membername.requestFocus();
                    return;
                }
                else if (txt_Email.getText().toString().isEmpty() || txt_Email.getText().toString().length() == 0 || txt_Email.getText().toString().equals("") || txt_Email.getText().toString() == null) {
                    Toast.makeText(getActivity(), "Enter Your Email", Toast.LENGTH_LONG).show();
                    txt_Email.requestFocus();
                    return;
                }
                else if (txt_Phone.getText().toString().isEmpty() || txt_Phone.getText().toString().length() == 0 || txt_Phone.getText().toString().equals("") || txt_Phone.getText().toString() == null) {
                    Toast.makeText(getActivity(), "Enter Phone Number", Toast.LENGTH_LONG).show();
                    txt_Phone.requestFocus();
                    return;
                }
                // With no drawable in imgView, bitmap stays null and the cached image from the
                // preferences is sent instead.
                Drawable d = imgView.getDrawable();
                Bitmap bitmap = null;
                if (d != null)
                {
                    bitmap = ((BitmapDrawable)imgView.getDrawable()).getBitmap();
                }
                byte[] byteArray =null;
                if (bitmap != null) {
                    try{
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 10, stream);
                        int quality = 10;
                        // The first pass writes PNG, which ignores the quality value; only if that
                        // is over 50 KB does the loop re-encode as JPEG, first at quality 10 and,
                        // if still over 50 KB, at quality 0, after which quality is -10 and the
                        // loop ends, so at most two JPEG passes run.
                        while(stream.toByteArray().length / 1024 > 50 && quality >= 0){ // Loop till image size is at most 50 KB, or quality 0 is reached
                            stream.reset();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
                            quality -= 10;
                        }

                        byteArray = stream.toByteArray();
                    }
                    catch(Exception ex){
                        Toast.makeText(getActivity(),ex.getMessage(),Toast.LENGTH_LONG).show();
                    }
                    // The encoded copy is cached so that later profile loads show it and later
                    // submits without a new picture reuse it.
                    String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
                    ConstantString.Pref_editor=ConstantString.sharedpreferences.edit();
                    ConstantString.Pref_editor.putString("Memberimgkey", encoded);
                    // commit() writes synchronously, so the cached image is stored before the
                    // update request starts.
                    ConstantString.Pref_editor.commit();

                }
                else
                {
                    // With no bitmap on screen, the cached Base64 image is decoded back to bytes
                    // so the request below can encode it in its own form.
                    byteArray = Base64.decode(ConstantString.sharedpreferences.getString("Memberimgkey", "").getBytes(), Base64.DEFAULT);
                }

                // A missing selection is sent as subject id "0".
                if(selected_subject != null && selected_subject.length() >0) {
                    selected_subject = selected_subject;
                }else {
                    selected_subject="0";
                }

                // The argument order must match UpdateprofileTask.doInBackground: params[0] is the
                // action, then name, email, phone, address, subject id, remarks (always empty
                // here), keywords and image; the image is encoded with NO_PADDING, unlike the
                // DEFAULT form cached in the preferences.
                new   UpdateprofileTask().execute("update", txt_membername.getText().toString().trim(),txt_Email.getText().toString().trim(),txt_Phone.getText().toString().trim(),txt_Res_Address.getText().toString().trim(), selected_subject, "", txt_Interest.getText().toString().trim(), Base64.encodeToString(byteArray,Base64.NO_PADDING));

            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the storage permission is missing it is requested with the pick's request code; the
        // image below is still processed in this same call.
        if (!ConstantString.isStoragePermissionGranted(getActivity()))
        {
            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
        // Only a successful gallery pick that returned data is handled; cancels and other request
        // codes leave the image unchanged.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            // The picked Uri is turned into a file path through the MediaStore DATA column; a null
            // or empty cursor ends the method without touching the image.
            Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            if (cursor == null) {
                return;
            }
            String picturePath;
            try {
                if (!cursor.moveToFirst()) {
                    return;
                }
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);
            } finally {
                cursor.close();
            }

             ImageView imageView = getView().findViewById(R.id.imgView);
            // decodeFile returns null when the path cannot be read, and setImageBitmap(null) then
            // clears the image.
            imageView.setImageBitmap(BitmapFactory.decodeFile(picturePath));
        }
    }

    public void onButtonPressed(Uri uri) {
        // Forwards a Uri to the host activity; does nothing while the fragment is detached.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing fast here means every later use of mListener can assume the right interface.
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
        // Cleared so the fragment stops referring to the activity once detached.
        mListener = null;
    }

    protected void bindmemberdata() {
        // getprofileTask reads only params[0], the "select" action; cluster, member and library
        // codes come from the preferences when the task runs.
        new getprofileTask().execute("select","","","","","","","","");
    }

    /**
     * Fills the form from the first row of "Table"; when the response has no "Table", the server's
     * "Status" text from the first row of "Table1" is shown instead, and empty input or any parse
     * failure ends in a toast.
     */
    public void parsingmemberdata(String json_text) {
        if (!json_text.equals(null) && !json_text.isEmpty() && !json_text.equals("")) {
            try {
                String res = json_text.substring(json_text.indexOf("=") + 1);
                JSONObject JsonResponse = new JSONObject(res);
                if (JsonResponse.has("Table" ))
                {
                    JSONArray Jarray = JsonResponse.getJSONArray("Table");
                    if (!Jarray.equals(null)) {

                        // Only row 0 is used; an empty array throws and ends in the catch.
                        JSONObject Jasonobject = Jarray.getJSONObject(0);

                        TextView txt_membername = getActivity().findViewById(R.id.txt_membername);
                        TextView txt_Phone = getActivity().findViewById(R.id.txt_Phone);
                        TextView txt_Email = getActivity().findViewById(R.id.txt_Email);
                        TextView txt_Res_Address = getActivity().findViewById(R.id.txt_Res_Address);
                        Spinner spinnerInterest = getActivity().findViewById(R.id.Spinner_Interest);
                        TextView txt_Interest = getActivity().findViewById(R.id.txt_Interest);
                        ImageView imgView = getActivity().findViewById(R.id.imgView);

                        // Each editable field gets its own CloseKeyBoard instance as its
                        // editor-action listener.
                        txt_membername.setOnEditorActionListener(new CloseKeyBoard());
                        txt_Phone.setOnEditorActionListener(new CloseKeyBoard());
                        txt_Email.setOnEditorActionListener(new CloseKeyBoard());
                        txt_Res_Address.setOnEditorActionListener(new CloseKeyBoard());
                        txt_Interest.setOnEditorActionListener(new CloseKeyBoard());

                        txt_membername.setText(Jasonobject.getString("mem_name"));
                        txt_Phone.setText(Jasonobject.getString("mem_telephone"));
                        txt_Email.setText(Jasonobject.getString("mem_email"));
                        txt_Res_Address.setText(Jasonobject.getString("mem_res_add"));
                        txt_Interest.setText(Jasonobject.getString("keywords"));

                        // The image cached under Memberimgkey wins over the server copy; the
                        // server's Base64 "photo" field is decoded only when the cache yields zero
                        // bytes.
                        byte[] photoBytes = Base64.decode(ConstantString.sharedpreferences.getString("Memberimgkey", "").getBytes(), Base64.DEFAULT);
                        if(photoBytes.length == 0) {
                            photoBytes = Base64.decode(Jasonobject.get("photo").toString(), Base64.DEFAULT);
                        }
                        // decodeByteArray returns null for bytes that are not an image, and then
                        // imgView keeps what it already shows.
                        Bitmap bm = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
                        if(bm !=null){
                            imgView.setImageBitmap(bm);
                        }
                    }
                    else {
                        Toast.makeText(getActivity(), "Error getting data!..", Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    // A response without "Table" carries a status message in "Table1" instead of
                    // profile data.
                    JSONArray JarrayError = JsonResponse.getJSONArray("Table1");
                    JSONObject Jasonobject = JarrayError.getJSONObject(0);
                    Toast.makeText(getActivity(), Jasonobject.getString("Status"), Toast.LENGTH_LONG).show();

                }


            } catch (Exception e) {
                Toast.makeText(getActivity(), "Some error occured!..", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), "Error getting data!..", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The update reply reports its outcome as the "Status" string of the first "Table1" row, shown
     * to the user as sent; a missing key or row ends in the catch.
     */
    public void parsingupdatedata(String json_text) {
        if (!json_text.equals(null) && !json_text.isEmpty() && !json_text.equals("")) {
            try {
                String res = json_text.substring(json_text.indexOf("=") + 1);
                JSONObject JsonResponse = new JSONObject(res);
                JSONArray Jarray = JsonResponse.getJSONArray("Table1");
                JSONObject Jasonobject = Jarray.getJSONObject(0);

                Toast.makeText(getActivity(), Jasonobject.getString("Status"), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Some error occured!..", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), "Error getting data!..", Toast.LENGTH_LONG).show();
        }
    }

    public class getprofileTask extends AsyncTask<String, Void, SoapObject> {

        /**
         * The dialog is built from getActivity() when the task object is constructed, so the task
         * must be created while the fragment is attached.
         */
        private final ProgressDialog dialogue = new ProgressDialog(getActivity());
        protected void onPreExecute() {
            dialogue.setMessage("Loading..");
            dialogue.show();
        }
        @Override
        protected SoapObject doInBackground(String... params) {
            String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = "Get_Memberprofile";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("clustercode", ConstantString.sharedpreferences.getString("ClustercodeKey", ""));
            // Only the action type comes from the caller; the identity fields are read from the
            // preferences at run time.
            request.addProperty("action_type", params[0]);
            request.addProperty("mem_id", ConstantString.sharedpreferences.getString("MembercodeKey", ""));
            request.addProperty("libcode", ConstantString.sharedpreferences.getString("LibrarycodeKey", ""));
            return WebServiceApi.getXMLResult(request, "https://library-service.example/mobileservice/Service.svc?wsdl","http://tempuri.org/IService/Get_Memberprofile");
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            // If the fragment was removed while the call ran, only the dialog is closed, since
            // parsingmemberdata needs getActivity().
            if (!isAdded()) {
                if (dialogue.isShowing()) {
                    dialogue.dismiss();
                }
                return;
            }
            // Parsing runs before the dismiss so the dialog stays up until the form is filled.
            parsingmemberdata(result.toString());
            if (dialogue.isShowing()) {
                dialogue.dismiss();
            }
        }
    }

    public class UpdateprofileTask extends AsyncTask<String, Void, SoapObject> {

        private final ProgressDialog dialogue = new ProgressDialog(getActivity());
        protected void onPreExecute() {
            dialogue.setMessage("Loading..");
            dialogue.show();
        }
        @Override
        protected SoapObject doInBackground(String... params) {
            String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = "Update_Memberprofile";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("clustercode", ConstantString.sharedpreferences.getString("ClustercodeKey", "").toString());
            request.addProperty("action_type", params[0]);
            request.addProperty("mem_id", ConstantString.sharedpreferences.getString("MembercodeKey", "").toString());
            // SOAP property names must match the parameter names of the server operation exactly.
            request.addProperty("lib_code", ConstantString.sharedpreferences.getString("LibrarycodeKey", "").toString());

            // params[1] to params[8] fill these fields in the order the Submit click passes them.
            request.addProperty("mem_name", params[1]);
            request.addProperty("mem_email", params[2]);
            request.addProperty("mem_telephone", params[3]);
            request.addProperty("mem_res_add", params[4]);
            request.addProperty("mem_sub_id", params[5]);
            request.addProperty("mem_remarks", params[6]);
            request.addProperty("mem_keywords", params[7]);
            request.addProperty("mem_image", params[8]);
            return WebServiceApi.getXMLResult(request, "https://library-service.example/mobileservice/Service.svc?wsdl","http://tempuri.org/IService/Update_Memberprofile");
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            // If the fragment was removed while the call ran, the reply is dropped and only the
            // dialog is closed.
            if (!isAdded()) {
                if (dialogue.isShowing()) {
                    dialogue.dismiss();
                }
                return;
            }
            parsingupdatedata(result.toString());
            if (dialogue.isShowing()) {
                dialogue.dismiss();
            }
        }
    }

    public class getsubjectTask extends AsyncTask<String, Void, SoapObject> {

        private final ProgressDialog dialogue = new ProgressDialog(getActivity());
        protected void onPreExecute() {
            dialogue.setMessage("Loading..");
            dialogue.show();
        }
        @Override
        protected SoapObject doInBackground(String... params) {
            String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = "GetCluster_Subject";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            // params[0] is the action, "subject" as passed from onCreateView.
            request.addProperty("action", params[0]);
            request.addProperty("clustercode", ConstantString.sharedpreferences.getString("ClustercodeKey", "").toString());
            return WebServiceApi.getXMLResult(request, "http://library-service.example/mobileservice/Service.svc?wsdl","http://tempuri.org/IService/GetCluster_Subject");
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            // If the fragment was removed while the call ran, the list is not built and only the
            // dialog is closed.
            if (!isAdded()) {
                if (dialogue.isShowing()) {
                    dialogue.dismiss();
                }
                return;
            }
            parsingSubjectlist(result.toString());
            if (dialogue.isShowing()) {
                dialogue.dismiss();
            }
        }
    }

    /**
     * Builds two parallel structures: spinnerArray holds the display names in row order and
     * spinnerMap maps each position to its sub_id, so a row at position 2 with sub_id "7" is shown
     * by name and, when picked, sets selected_subject to "7".
     */
    public void parsingSubjectlist(String json_text) {
        HashMap<Integer, String> spinnerMap = new HashMap<>();
        if (!json_text.equals(null) && !json_text.isEmpty() && !json_text.equals("")) {
            try {
                String res = json_text.substring(json_text.indexOf("=") + 1);
                JSONObject JsonResponse = new JSONObject(res);
                JSONArray Jarray = JsonResponse.getJSONArray("Table");
                // Stored in the static field so the selection listener below can read the current
                // position from it.
                Spinner_Interest = getActivity().findViewById(R.id.Spinner_Interest) ;

                String sub_name,sub_id;

                String[] spinnerArray = new String[Jarray.length()];
                for( int i = 0; i<Jarray.length() ; i++)
                {
                    JSONObject Jasonobject = Jarray.getJSONObject(i);
                    sub_name = Jasonobject.getString("sub_name");
                    sub_id = Jasonobject.getString("sub_id");
                    spinnerMap.put(i,sub_id);
                    spinnerArray[i] =sub_name;
                }
                ArrayAdapter<String> adapter =new ArrayAdapter<>(getActivity(), R.layout.spinner_item , spinnerArray);
                // The same item layout is used for the closed spinner and its drop-down rows.
                adapter.setDropDownViewResource( R.layout.spinner_item);
                Spinner_Interest.setAdapter(adapter);
                Spinner_Interest.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The position is taken from the spinner and turned into a sub_id through
                        // spinnerMap, so the displayed name never reaches the request.
                        selected_subject = spinnerMap.get(Spinner_Interest.getSelectedItemPosition());
                    }
                    // Nothing selected leaves selected_subject at its last value.
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }

                });

            } catch (Exception e) {
                Toast.makeText(getActivity(), "Some error occured!..", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), "Error getting data!..", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
