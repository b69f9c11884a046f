/*
 * Shows the details of one digital-library catalogue entry, whose category and cat_no arrive as
 * Intent extras. onCreate starts a background SOAP call; the reply text is cut after its first
 * "=", parsed as JSON, and the first row of "Table" fills the labels, buttons and cover image.
 * Tapping the e-book button fetches that entry's file names into a spinner, and picking one
 * downloads the file as Base64 text, writes it into the public Downloads folder and posts a
 * notification. The three AsyncTask inner classes run their calls off the UI thread and hand
 * results back through onPostExecute. The field selected_file and the catalogue-number label carry
 * state from one step to the next.
 */
package com.selteza.eg4mobile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.selteza.eg4mobile.task.WebServiceApi;
import com.squareup.picasso.Callback;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class DigilibDetailsActivity extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * Looked up and filled in parsingdigfileslist, and read again from the selection listener, so
     * it is null until the file list has arrived.
     */
    public Spinner Spinner_file_list;
    /**
     * selected_file is set by the spinner listener and read by downloadfiles_task.onPostExecute
     * when the download finishes, so the name used for saving is whatever is selected at that
     * moment. category and cat_no come from the launching Intent and are null when an extra is
     * missing. ActionType is fixed to "data" in onCreate.
     */
    public String selected_file,category,cat_no,selected_category,ActionType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status-bar colour and these layout flags need API 21 or later, so older devices keep the
        // default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Making notification bar transparent
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_transparent));
        }

        setContentView(R.layout.activity_digilib_details);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // getStringExtra returns null for a missing key, and these values are passed straight into
        // the first request.
        category=getIntent().getStringExtra("category");
        cat_no=getIntent().getStringExtra("cat_no");
        ActionType="data";
        // When there is no network, only a toast is shown, no request is made, and the layout
        // keeps its default contents.
        if(ConstantString.isNetworkAvailable(DigilibDetailsActivity.this)){
            // Arguments are positional: str[0] and str[1] go out as search_string and category,
            // both empty here. The activity's category goes out as radio_selected, "data" as
            // actiontype, and cat_no as cat_no.
            new digilib_listTask().execute("", "", category, ActionType, cat_no);
        }else{
            Toast.makeText(DigilibDetailsActivity.this,"Please check internet connectivity..",Toast.LENGTH_LONG).show();
        }

    }



    /**
     * Runs on the UI thread from digilib_listTask.onPostExecute with the text form of the SOAP
     * reply. It binds the first row of "Table" to the views, then wires the online-access and
     * e-book buttons. An empty table gives a toast instead.
     */
    public void parsingdigilibdata(String result){
        if(!result.equals(null) && !result.isEmpty() && !result.equals("")) {
            String responseStr="";
            try{
                // Everything after the first "=" is taken as JSON. If there is no "=", indexOf
                // gives -1, so the whole string is parsed.
                responseStr = result.substring(result.indexOf("=") + 1);
                JSONObject jObj=new JSONObject(responseStr);

                // getJSONArray and getString throw when a key is missing. The catch below then
                // shows a generic toast, and any views already set keep their new values.
                JSONArray JArrayTable=jObj.getJSONArray("Table");
                if(JArrayTable.length()>0) {
                    JSONObject jObjNxt= JArrayTable.getJSONObject(0);
                    final TextView lbl_title=findViewById(R.id.lbl_title);
                    final TextView txt_author=findViewById(R.id.txt_author);
                    TextView txt_edition=findViewById(R.id.txt_edition);
                    TextView lbl_material_type=findViewById(R.id.lbl_material_type);
                    TextView txt_language=findViewById(R.id.txt_language);
                    TextView lbl_publisher=findViewById(R.id.lbl_publisher);
                    TextView lbl_subject=findViewById(R.id.lbl_subject);
                    TextView lbl_keyword=findViewById(R.id.lbl_keyword);
                    TextView lbl_multi_vol=findViewById(R.id.lbl_multi_vol);
                    TextView lbl_ISBN=findViewById(R.id.lbl_ISBN);
                    Button btn_eresourceurl=findViewById(R.id.btn_eresource_url);
                    Button btn_accessonline=findViewById(R.id.btn_access_online);
                    final   TextView lbl_selectedcat_no=findViewById(R.id.lbl_selectedcat_no);
                    lbl_title.setText(jObjNxt.getString("title").trim());
                    // getString renders a JSON null as the literal text "null", so that text is
                    // treated like an empty value. The label is then hidden with GONE, which also
                    // removes its space from the layout.
                    if(jObjNxt.getString("author").trim().isEmpty() || jObjNxt.getString("author").trim().equals(null) || jObjNxt.getString("author").trim().equals("null")) {
                        txt_author.setText("");
                        txt_author.setVisibility(View.GONE);
                    }else{
                        txt_author.setText(jObjNxt.getString("author").trim());
                    }


                    // Unlike the other fields, an empty edition only clears the text and leaves
                    // the view visible.
                    if(jObjNxt.getString("edition").trim().isEmpty() || jObjNxt.getString("edition").trim().equals(null) || jObjNxt.getString("edition").trim().equals("null")) {
                        txt_edition.setText("");
                       }else{
                        txt_edition.setText(jObjNxt.getString("edition").trim());
                    }

                    if(jObjNxt.getString("mtrl_type").trim().isEmpty() || jObjNxt.getString("mtrl_type").trim().equals(null) || jObjNxt.getString("mtrl_type").trim().equals("null")){
                        lbl_material_type.setText("");
                        lbl_material_type.setVisibility(View.GONE);
                    }else{
                        lbl_material_type.setText(jObjNxt.getString("mtrl_type").trim());
                    }


                    if(jObjNxt.getString("lang_name").trim().isEmpty() || jObjNxt.getString("lang_name").trim().equals(null) || jObjNxt.getString("lang_name").trim().equals("null")) {
                        txt_language.setText("");
                        txt_language.setVisibility(View.GONE);
                    }else{
                        txt_language.setText(jObjNxt.getString("lang_name").trim());
                    }


                    if(jObjNxt.getString("pub_name").trim().isEmpty() || jObjNxt.getString("pub_name").trim().equals(null) || jObjNxt.getString("pub_name").trim().equals("null")){
                        lbl_publisher.setText("");
                        lbl_publisher.setVisibility(View.GONE);
                    }else{
                        // Shown as "Publ.By : name,place". pub_place is read with getString too,
                        // so a missing pub_place key sends parsing into the catch.
                        lbl_publisher.setText("Publ.By : "+jObjNxt.getString("pub_name").trim()+","+jObjNxt.getString("pub_place").trim());
                    }

                    if(jObjNxt.getString("sub_name").trim().isEmpty() || jObjNxt.getString("sub_name").trim().equals(null) || jObjNxt.getString("sub_name").trim().equals("null")){
                        lbl_subject.setText("");
                        lbl_subject.setVisibility(View.GONE);
                    }else{
                        lbl_subject.setText("Subject : "+jObjNxt.getString("sub_name").trim());
                    }

                    if(jObjNxt.getString("keywords").trim().isEmpty() || jObjNxt.getString("keywords").trim().equals(null) || jObjNxt.getString("keywords").trim().equals("null")) {
                        lbl_keyword.setText("");
                        lbl_keyword.setVisibility(View.GONE);
                    }else{
                        lbl_keyword.setText("Keywords : "+jObjNxt.getString("keywords").trim());
                    }

                    if(jObjNxt.getString("multi_vol").trim().isEmpty() || jObjNxt.getString("multi_vol").trim().equals(null) || jObjNxt.getString("multi_vol").trim().equals("null")){
                        lbl_multi_vol.setText("");
                        lbl_multi_vol.setVisibility(View.GONE);
                    }else{
                        lbl_multi_vol.setText("Multi Vol.? : "+jObjNxt.getString("multi_vol").trim());
                    }


                    // The ISBN becomes a tappable link. The visible text keeps its hyphens, while
                    // the link target has them removed.
                    if(jObjNxt.getString("standard_no").trim().isEmpty() || jObjNxt.getString("standard_no").trim().equals(null) || jObjNxt.getString("standard_no").trim().equals("null")){
                        lbl_ISBN.setText("");
                        lbl_ISBN.setVisibility(View.GONE);
                    }else{
                        lbl_ISBN.setVisibility(View.VISIBLE);
                        lbl_ISBN.setClickable(true);
                        // LinkMovementMethod is what makes the anchor inside the Html text respond
                        // to taps.
                        lbl_ISBN.setMovementMethod(LinkMovementMethod.getInstance());
                        // Example: "0-19-853453-x" becomes "019853453x" here, then "019853453X"
                        // after the toUpperCase below, so a lower-case check digit still gives a
                        // consistent link.
                        String isbnno=jObjNxt.getString("standard_no").trim().replace("-","");
                        String isbnUrl="https://isbnsearch.org/isbn/"+isbnno.toUpperCase();
                        String text = "ISBN : <a href='"+isbnUrl+"'>"+jObjNxt.getString("standard_no").trim().toUpperCase()+"</a>";

                       lbl_ISBN.setText(Html.fromHtml(text));
                    }

                    // The button is shown only when a non-empty, non-"null" URL exists. The URL is
                    // captured as a final local so that the click listener can open it with an
                    // ACTION_VIEW intent.
                    if(jObjNxt.getString("url").trim().isEmpty() || jObjNxt.getString("url").trim().equals(null))
                    {
                        btn_accessonline.setVisibility(View.GONE);
                    }else if(jObjNxt.getString("url").trim().equals("null")){
                        btn_accessonline.setVisibility(View.GONE);
                    }else{
                        btn_accessonline.setVisibility(View.VISIBLE);
                        final String url=jObjNxt.getString("url").trim();
                        btn_accessonline.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view){
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                        });
                    }

                    // Only the exact text "true" enables the e-book button. Otherwise it is
                    // disabled and made INVISIBLE, which keeps its space in the layout, unlike the
                    // GONE used for the labels.
                    if(jObjNxt.getString("isexists").trim().equals("true")){
                        btn_eresourceurl.setText("Read e-Book");
                        btn_eresourceurl.setEnabled(true);
                        btn_eresourceurl.setVisibility(View.VISIBLE);
                    }else{
                        btn_eresourceurl.setText("No E-book Avialable");
                        btn_eresourceurl.setEnabled(false);
                        btn_eresourceurl.setVisibility(View.INVISIBLE);
                    }

                    // The label holds the catalogue number that later file-list and download
                    // requests read back. When the reply has none, the label keeps whatever text
                    // the layout gave it.
                    if(!jObjNxt.getString("cat_no").trim().isEmpty() && !jObjNxt.getString("cat_no").trim().equals(null) && !jObjNxt.getString("cat_no").trim().equals("null")){
                        lbl_selectedcat_no.setText(jObjNxt.getString("cat_no").trim());
                    }

                    final ImageView imageView=findViewById(R.id.img_digilib_detail);
                    imageView.setDrawingCacheEnabled(true);
                    imageView.buildDrawingCache(true);
                    // The image lookup uses cat_no from the Intent, not the one in the reply,
                    // together with the raw standard_no. The view is made visible only after a
                    // successful load that leaves a drawable, and errors leave it as the layout
                    // set it.
                    ConstantString.BindImage(cat_no, jObjNxt.getString("standard_no").trim(), imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (imageView.getDrawable() != null) {
                                imageView.setVisibility(View.VISIBLE);

                            }
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });

                    // The catalogue number is read from the label at click time, so each tap
                    // starts a fresh file-list request.
                    btn_eresourceurl.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view){
                            new get_fileslist_task().execute(lbl_selectedcat_no.getText().toString());
                        }
                    });
                }else{
                    Toast.makeText(DigilibDetailsActivity.this,"No records found!..",Toast.LENGTH_LONG).show();
                }
            }catch (Exception e){
                // Any parsing or view failure inside the try ends up here, so one generic toast
                // covers a malformed reply, a missing key, and a missing view.
                Toast.makeText(DigilibDetailsActivity.this,"Some error occured!..",Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(DigilibDetailsActivity.this,"Error getting data!..",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //respond to menu item selection
        switch (item.getItemId()){
            // The toolbar's up arrow behaves like the back button. The method then still returns
            // the superclass result.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Maps a server-supplied file name to a File in the public Downloads directory. It throws
     * IOException when the resolved path would land outside that directory.
     */
    private File resolveDownloadFile(String name) throws IOException {
        File base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(base, name);
        String basePath = base.getCanonicalPath();
        // Canonical paths collapse ".." and links. So "book.pdf" passes, while "../book.pdf"
        // resolves to the parent and fails. Appending the separator stops a sibling such as
        // "<base>-other/x" from matching the prefix. A name that resolves to the directory itself
        // also fails.
        if (!file.getCanonicalPath().startsWith(basePath + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    /**
     * Runs from get_fileslist_task.onPostExecute. It reads "Table1" into spinner entries and, once
     * the adapter is set, attaches the listener that starts a download for the chosen entry.
     */
    public void parsingdigfileslist(String result){
        if(!result.equals(null) && !result.isEmpty() && !result.equals(""))
        {
            String responseStr = "";
            try {
                HashMap<Integer, String> numberMap = new HashMap<Integer, String>();
                Spinner_file_list = findViewById(R.id.Spinner_file_list);
                responseStr = result.substring(result.indexOf("=") + 1);
                JSONObject jObj=new JSONObject(responseStr);

                JSONArray JArrayTable1=jObj.getJSONArray("Table1");

                if(!JArrayTable1.equals(null)) {
                    // Slot 0 is a placeholder prompt, and each file name shifts up by one. Two
                    // files "a.pdf" and "b.jpg" give ["Read E-book", "a.pdf", "b.jpg"].
                    String[] AvilableFilesNo = new String[JArrayTable1.length()+1];
                            numberMap.put(0, "Read E-book");
                            AvilableFilesNo[0] = "Read E-book";
                    // With an empty "Table1", no adapter is set, the spinner stays as it was, and
                    // no toast is shown.
                    if (JArrayTable1.length() >= 1) {
                        for (int i = 0; i < JArrayTable1.length(); i++) {
                            JSONObject jObjNxt = JArrayTable1.getJSONObject(i);

                            AvilableFilesNo[i+1] = jObjNxt.getString("Files");
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(DigilibDetailsActivity.this,android.R.layout.simple_spinner_item,AvilableFilesNo);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                           Spinner_file_list.setAdapter(adapter);
                        Spinner_file_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
                                // Position 0 is the placeholder, so selecting it only shows a
                                // prompt and starts no download.
                                if (Spinner_file_list.getSelectedItemPosition() < 1) {
                                    Toast.makeText(DigilibDetailsActivity.this, "Please Select File from list!", Toast.LENGTH_LONG).show();
                                } else {
                                    selected_file=Spinner_file_list.getSelectedItem().toString();
                                    TextView lbl_selectedcat_no=findViewById(R.id.lbl_selectedcat_no);
                                    // Passes the chosen file name and the catalogue number to the
                                    // download task. The name is also kept in selected_file for
                                    // onPostExecute.
                                    new downloadfiles_task().execute(selected_file,lbl_selectedcat_no.getText().toString());
                                }
                            }
                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                        Spinner_file_list.setVisibility(View.VISIBLE);
                    }
                }else{
                    Toast.makeText(DigilibDetailsActivity.this,"No records found!..",Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(DigilibDetailsActivity.this,"Some error occured!..",Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(DigilibDetailsActivity.this,"Error getting data!..",Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Fetches the list of downloadable files for one catalogue number, passed as the only
     * argument. The reply is handed to parsingdigfileslist.
     */
    public class get_fileslist_task extends AsyncTask<String, Void, SoapObject> {
        /**
         * Each task instance owns its dialog, which is shown before the call and dismissed when
         * the result arrives.
         */
        private final ProgressDialog dialogue = new ProgressDialog(DigilibDetailsActivity.this);
        @Override
        protected void onPreExecute() {
            dialogue.setMessage("Loading..");
            dialogue.show();

        }

        @Override
        protected SoapObject doInBackground(String... str) {
            String methodname,soap_action;
            methodname = "GetFileList";
            soap_action="http://tempuri.org/IService/GetFileList";
            SoapObject request = new SoapObject("http://tempuri.org/", methodname);
            // The cluster code comes from shared preferences, with an empty default when it was
            // never stored.
            request.addProperty("clustercode",ConstantString.sharedpreferences.getString("ClustercodeKey","").toString());
            request.addProperty("cat_no",str[0]);

            return WebServiceApi.getXMLResult(request, "http://eresources.example/mobileservice/Service.svc?wsdl", soap_action);
        }
        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);

            // The reply is parsed and the spinner filled before the progress dialog is dismissed.
            parsingdigfileslist(result.toString());

            if (dialogue.isShowing()) {
                dialogue.dismiss();
            }



        }
    }
    /**
     * Loads the details of the entry. It expects five positional arguments, in the order used in
     * onCreate.
     */
    public class digilib_listTask extends AsyncTask<String, Void, SoapObject> {
        private final ProgressDialog dialogue = new ProgressDialog(DigilibDetailsActivity.this);
        @Override
        protected void onPreExecute() {
            dialogue.setMessage("Loading..");
            dialogue.show();

        }

        @Override
        protected SoapObject doInBackground(String... str) {
            String methodname,soap_action;
            methodname = "GetEresources";
            soap_action="http://tempuri.org/IService/GetEresources";
            SoapObject request = new SoapObject("http://tempuri.org/", methodname);
            // Cluster and library codes both come from shared preferences, and each falls back to
            // an empty string.
            request.addProperty("clustercode",ConstantString.sharedpreferences.getString("ClustercodeKey","").toString());
            request.addProperty("lib_code",ConstantString.sharedpreferences.getString("LibrarycodeKey","").toString());
            request.addProperty("search_string",str[0]);
            request.addProperty("category",str[1]);
            request.addProperty("radio_selected",str[2]);
            request.addProperty("actiontype",str[3]);
            request.addProperty("cat_no",str[4]);

            return WebServiceApi.getXMLResult(request, "http://eresources.example/mobileservice/Service.svc?wsdl", soap_action);
        }
        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            parsingdigilibdata(result.toString());

            if (dialogue.isShowing()) {
                dialogue.dismiss();
            }
        }
    }
    /**
     * Downloads one file by name and catalogue number. Then, on the UI thread, it decodes the
     * Base64 payload and writes it under Downloads.
     */
    public class downloadfiles_task extends AsyncTask<String, Void, SoapObject> {
        private final ProgressDialog dialogue = new ProgressDialog(DigilibDetailsActivity.this);
        @Override
        protected void onPreExecute() {
            dialogue.setMessage("Downloading file...");
            dialogue.show();
        }

        @Override
        protected SoapObject doInBackground(String... str) {
            String methodname,soap_action;
            methodname = "Downloadfile";
            soap_action="http://tempuri.org/IService/Downloadfile";
            SoapObject request = new SoapObject("http://tempuri.org/", methodname);
            request.addProperty("clustercode",ConstantString.sharedpreferences.getString("ClustercodeKey",""));
            request.addProperty("filename",str[0]);
            request.addProperty("cat_no",str[1]);

            return WebServiceApi.getXMLResult(request, "http://eresources.example/mobileservice/Service.svc?wsdl", soap_action);
        }
        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            // The dialog is dismissed before decoding and writing, which run on the UI thread in
            // this method.
            if (dialogue.isShowing()) {
                dialogue.dismiss();
            }
             ConstantString.isStoragePermissionGranted(DigilibDetailsActivity.this);

            if(!result.equals(null) && !result.equals("")) {

                try{
                    String responseStr = "";

                    responseStr = result.toString();
                    // The payload is the text between the first "=" and the following ";". For
                    // example, "R{X=QUJD; }" gives "QUJD". A reply with no "=" makes
                    // splitResult[1] throw, and the outer catch reports it.
                    String splitResult[] = responseStr.split("=");
                    responseStr = splitResult[1];
                    String splitResult2[] = responseStr.split(";");
                    responseStr = splitResult2[0];
                    if(!responseStr.equals(null)) {
                        // The name is matched by substring, not by its true extension. Image names
                        // are checked before "pdf", so "scan.pdf.png" is treated as an image.
                        if (selected_file.contains("jpg") || selected_file.contains("png") || selected_file.contains("jpeg") ) {
                            byte[] decodedBytes = Base64.decode(responseStr, Base64.DEFAULT);
                            try{
                                Bitmap bmp = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                                File image = resolveDownloadFile(selected_file);
                                FileOutputStream out = new FileOutputStream(image);
                                try {
                                    // The decoded bitmap is re-encoded at quality 100: as PNG when
                                    // the name contains "png", and as JPEG otherwise.
                                    bmp.compress(selected_file.contains("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,100, out);
                                } finally {
                                    out.close();
                                }
                            } catch(FileNotFoundException e) {
                                Toast.makeText(DigilibDetailsActivity.this,e.getMessage().toString(),Toast.LENGTH_SHORT).show();
                                return;
                            } catch(IOException e) {
                                Toast.makeText(DigilibDetailsActivity.this,e.getMessage().toString(),Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else if(selected_file.contains("pdf")){
                            // A write or close failure is reported and no notification is shown.
                            try {
                                File file = resolveDownloadFile(selected_file);
                                InputStream in = null;
                                OutputStream out = null;
                                try {
                                    byte[] decodedBytes = Base64.decode(responseStr, Base64.DEFAULT);
                                    in = new ByteArrayInputStream(decodedBytes);
                                    out = new FileOutputStream(file);
                                    // The buffer is sized to the whole decoded payload, so the
                                    // loop normally copies everything in a single read.
                                    byte[] buf = new byte[decodedBytes.length];
                                    int len;
                                    while ((len = in.read(buf)) != -1) {
                                        out.write(buf, 0, len);
                                    }
                                    out.flush();
                                }catch (IOException e) {
                                    Toast.makeText(DigilibDetailsActivity.this,"Some error occured!..",Toast.LENGTH_LONG).show();
                                    return;
                                }finally {
                                    if (in != null) {
                                        in.close();
                                    }
                                    if (out != null) {
                                        out.close();
                                    }
                                }
                            } catch (IOException e) {
                                Toast.makeText(DigilibDetailsActivity.this,"Some error occured!..",Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                    }else{
                        Toast.makeText(DigilibDetailsActivity.this,"Some error occured!..",Toast.LENGTH_LONG).show();
                    }

                }catch (Exception e){
                    Toast.makeText(DigilibDetailsActivity.this,e.getMessage().toString(),Toast.LENGTH_LONG).show();
                    return;
                }
                // Every catch above returns before this point, so a failed decode, path check or
                // write shows a toast and no notification.
                ConstantString.showNotification(getApplicationContext(),selected_file,DigilibDetailsActivity.this ,"Download Complete", "Tap to open downloaded file");

            }else{
                Toast.makeText(DigilibDetailsActivity.this, "Error getting data!..",Toast.LENGTH_LONG).show();
            }
        }
    }

}
