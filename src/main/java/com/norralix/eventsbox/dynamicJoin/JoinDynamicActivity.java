/*
 * Builds the sign-up form for the current event from field definitions the server returns. The
 * user fills it with text, dates, countries, options, photos and PDF files, or prefills it from
 * LinkedIn. Loading is a fixed chain: onCreate reads the local event record, getTermsAccepted
 * fetches the terms flag, getDynamicJoin builds joinArrayList, and getLastProfile prefills values
 * when join_type is 0. JoinAdapter renders joinArrayList and reports row actions back through its
 * listener, and onActivityResult writes picker results into rows by id. Submitting posts the
 * fields or a basic join, and isJoined stores the resulting state and opens the next screen.
 */
package com.norralix.eventsbox.dynamicJoin;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.PendingActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.SplashScreenMapActivity;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dynamicFilter.FilterOptionSelectionActivity;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MeetmapDAOImplem;
import com.norralix.eventsbox.dao.SessionsDAOImplem;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.Join;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.model.Session;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * Implements OnDateSetListener so that openDatePicker can pass this activity as the callback of
 * its picker dialog.
 */
public class JoinDynamicActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Rows the form shows. This same list is handed to JoinAdapter in its constructor, so every
     * handler edits rows in place and then calls notifyDataSetChanged. Picker results find their
     * row by getId() and prefills find it by getRef(). The synthetic rows added in
     * parseJSONGetDynamicJoin (types 40, 20, 21, 22 and 23) are given only a type and an empty
     * value.
     */
    private ArrayList<Join> joinArrayList;

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private EmptyPage emptyPage;
    /**
     * Blocking, non-cancelable dialog shown while a join request and the follow-up status check
     * run. Each end of that chain dismisses it: success routing, a server error, a parse error or
     * a network error.
     */
    private ProgressDialog PD;

    private Meetmap meetmap;

    /**
     * Working copy of the photo being edited. It is cleared when a photo row is tapped, set by the
     * gallery result and replaced by each rotation, so repeated rotate taps add 90 degrees each
     * time.
     */
    private Bitmap bitmap;
    /**
     * Id of the photo row that is waiting for a camera or gallery result or is being rotated.
     * Results go to every row carrying this id.
     */
    private int id_photo_selected;

    private JoinAdapter joinAdapter;

    private ProgressBar progressBar;

    /**
     * Absolute path of the temp file the camera app writes into. createImageFile sets it before
     * the capture intent starts, and onActivityResult reads the image back from it.
     */
    private String mCurrentPhotoPath;

    private DAOFactory daoFactory;

    /**
     * Local storage handles. meetmapDAOImplem supplies the event settings in onCreate, and
     * sessionsDAOImplem records the join state in parseJsonIsJoined.
     */
    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;
    private SessionsDAOImplem sessionsDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. They must
     * stay distinct from each other and from the literal 222 that is also handled there.
     */
    private final int FILE_PDF = 1234;
    private final int FILE_IMAGE = 5678;
    private final int CAMERA = 3333;
    private final int GALLERY = 4444;
    private final int COUNTRY = 5555;
    private final int OPTION = 6666;

    /**
     * Last profile fetched by getLastProfile. Both join requests send its event value as the ef
     * parameter. Until that response is parsed, it is the empty Attendee built in the constructor.
     */
    private Attendee auxAttendee;
    /**
     * Guards against double submission. It is set to false when submit is handled. It is set back
     * to true by alertCompleteAllFields and at every end of the join and status chain.
     */
    private boolean buttonClickable;
    /**
     * Terms flag from the server. parseJsonGetTermsAccepted sets it to 1 unless
     * result.terms_accepted is 0. parseJSONGetDynamicJoin uses it to decide which consent rows to
     * append.
     */
    private int att_terms_accepted;
    /**
     * Gate for submit. It starts true when the server reports terms as accepted. Otherwise it
     * follows the consent checkbox through onCheckboxListener.
     */
    private boolean checkbox_terms_accepted;
    /**
     * Copied from the event record in onCreate. Value 1 selects the basic flow: only fields that
     * already hold a value are listed, a type 40 row is prepended, and submit posts basic_join
     * without fields. Any other value lists every join field and submits them all. Value 0 also
     * triggers the last-profile prefill.
     */
    private int join_type;
    /**
     * Row ids waiting for a date pick (id_date) or a file pick (id_file). Each is set just before
     * its picker opens and is used to route the result back to the right row.
     */
    private int id_date;
    private int id_file;

    /**
     * These defaults apply before onCreate. onCreate resets checkbox_terms_accepted to false. A
     * retry keeps whatever values the last terms response left.
     */
    public JoinDynamicActivity(){
        auxAttendee = new Attendee();
        buttonClickable = true;
        att_terms_accepted = 0;
        checkbox_terms_accepted = false;
        join_type = 0;
        id_date = 0;
        id_file = 0;
    }

    /**
     * Called by the dialog that openDatePicker opens. The picker's month is zero-based, so one is
     * added, and month and day are padded to two digits: year Y, month 0 and day 7 give Y-01-07.
     * The text is written to every row whose id equals id_date.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

        String selectedDate = year + "-" + String.format(Locale.US, "%02d",month+1) + "-" + String.format(Locale.US, "%02d",dayOfMonth);

        for(Join join : joinArrayList){
            if(join.getId() == id_date){
                join.setValue(selectedDate);
            }
        }

        joinAdapter.notifyDataSetChanged();
    }

    /**
     * Remembers which row asked for a date, then opens a dialog preset to today. This activity is
     * the listener, so onDateSet receives the choice.
     */
    public void openDatePicker(Join join) {
        id_date = join.getId();
        final Calendar cal = Calendar.getInstance();

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // date picker dialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,this, year, month, day);

        datePickerDialog.show();
    }
    /**
     * Sets up storage, the event record and the adapter before any network call.
     * parseJSONGetDynamicJoin and the adapter listener both read meetmap and join_type, so these
     * must exist first. The load chain starts only at the end, with getTermsAccepted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_dynamic);
        // HIDE ACTIONBAR
        if(getSupportActionBar() != null)
            getSupportActionBar().hide();

        checkbox_terms_accepted = false;

        joinArrayList = new ArrayList<>();

        progressBar = findViewById(R.id.progress_bar_join);
        progressBar.animate();

        // INICIALIZAR BD
        EventDatabase.mInstance = null;
        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        sessionsDAOImplem = daoFactory.createSessionsDAOImplem();

        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        // The event record for the event id stored in preferences. join_type, the language options
        // and the terms and GDPR settings used later all come from this record.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getApplicationContext()), getApplicationContext());

        join_type = meetmap.getJoin_type();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_dynamic_join);
        emptyPage = (EmptyPage) findViewById(R.id.empty_page_join);

        linearLayoutManager = new LinearLayoutManager(this);

        // The adapter receives joinArrayList itself, so later in-place edits appear after
        // notifyDataSetChanged. Every row action reaches this activity through the listener below.
        joinAdapter = new JoinAdapter(meetmap,"",this, joinArrayList, 1, join_type, new JoinAdapter.OnItemClickListener() {

            @Override
            public void linkLinkedin() {

            }

            @Override
            public void unlinkLinkedin() {

            }

            // A photo row was tapped. Its id is recorded for the later result, and the previous
            // working bitmap is dropped so that a rotation starts from the new picture. Then the
            // preview is shown and camera or gallery is offered.
            @Override
            public void onItemClick(final Join join, ImageView imageView) {
                id_photo_selected = join.getId();

                bitmap = null;

                imageView.setVisibility(View.VISIBLE);

                showPictureDialog();
            }

            // Submit handler. buttonClickable is cleared first so that taps during a request are
            // ignored. Each exit either re-enables it through alertCompleteAllFields or leaves
            // that to the request callbacks.
            @Override
            public void onButtonClick(final ArrayList<Join> joinList2) {
                if(buttonClickable){
                    // Basic flow: only the consent gate is checked, then basic_join is posted with
                    // no field values.
                    if(join_type == 1){

                        buttonClickable = false;

                        if(!checkbox_terms_accepted){
                            // Type 20 makes alertCompleteAllFields show the privacy policy
                            // message.
                            alertCompleteAllFields(20); // Terminos y condiciones no aceptados
                        }else{
                            PD.show();
                            joinUserBasic();
                        }

                    }else{
                        buttonClickable = false;

                        if(!checkbox_terms_accepted){
                            alertCompleteAllFields(20); // Terminos y condiciones no aceptados
                        }else{
                            JSONArray jsonArray = new JSONArray();
                            try {

                                // Iterates joinList2 as the adapter passes it. The first required
                                // row that fails stops the whole submit with a message chosen by
                                // that row's type.
                                for(Join join : joinList2){

                                    //region CAMPOS OBLIGATORIOS VACIOS
                                    if(join.getRequired() == 1){
                                        if(join.getType() == 3 && join.getValue().equals("0")){
                                            alertCompleteAllFields(join.getType());
                                            return;
                                        }

                                        if(join.getType() == 10 && (join.getPdf_file_base_64().equals("") && join.getValue().equals(""))){
                                            alertCompleteAllFields(join.getType());
                                            return;
                                        }

                                        if(join.getValue().equals("")){
                                            alertCompleteAllFields(join.getType());
                                            return;
                                        }
                                    }

                                    //endregion

                                    // Si es de tipo imagen y no tiene imagen seleccionada...
                                    if (join.getType() == 4) {
                                        if (join.getBitmap() == null) {
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("id", join.getId());
                                            jsonObject.put("value", "attendee_image");
                                            jsonArray.put(jsonObject);
                                        } else {
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("id", join.getId());
                                            jsonObject.put("value", join.getValue());
                                            jsonArray.put(jsonObject);
                                        }
                                    } else if (join.getType() == 10) {
                                        if (!join.getPdf_file_base_64().equals("")) {
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("id", join.getId());
                                            jsonObject.put("value", join.getPdf_file_base_64());
                                            jsonArray.put(jsonObject);
                                        }
                                    } else {
                                        if (!join.getValue().equals("")) {
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("id", join.getId());
                                            jsonObject.put("value", join.getValue());
                                            jsonArray.put(jsonObject);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The dialog is shown before the request is queued and is dismissed by
                            // whichever callback ends the chain.
                            PD.show();
                            joinUser(jsonArray);
                        }
                    }
                }
            }

            // Type 1 rotates the photo row's picture and stores the result in the row. If no
            // working bitmap exists yet, it starts from the bitmap the adapter passes. Each tap
            // rotates the stored copy a further 90 degrees, so four taps return to the first
            // orientation. Other types rotate only the working bitmap and the view, and leave the
            // rows unchanged.
            @Override
            public void onItemRotate(CircleImageView imageView, Bitmap bitmapp, int type, Join join) {
                if(type == 1 ){
                    id_photo_selected = join.getId();

                    if(bitmap == null)
                        bitmap = bitmapp;

                    if(bitmap != null){
                        Matrix matrix = new Matrix();
                        matrix.postRotate(90);
                        // Scaling to the bitmap's own width and height gives a same-size copy. The
                        // rotation then builds a new bitmap with width and height swapped, so
                        // 800x600 becomes 600x800.
                        Bitmap myBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                        bitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);

                        imageView.setImageBitmap(bitmap);
                    }

                    for(Join joinAux : joinArrayList){
                        if(joinAux.getId() == id_photo_selected){
                            joinAux.setBitmap(bitmap);
                            // The row value is re-encoded after each rotation so that the
                            // submitted JPEG matches what is shown.
                            joinAux.setValue(bitMapToString(bitmap));
                        }
                    }

                    joinAdapter.notifyDataSetChanged();
                }else{
                    if(bitmap != null){
                        Matrix matrix = new Matrix();
                        matrix.postRotate(90);
                        Bitmap myBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                        bitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);

                        imageView.setImageBitmap(bitmap);
                    }
                }


            }

            // Remembers the file row, then checks the media read permission that fits the API
            // level: READ_MEDIA_IMAGES from Android 13, READ_EXTERNAL_STORAGE before. If it is
            // granted, the PDF chooser opens. Otherwise the permission callback leads to pickPDF
            // on grant.
            @Override
            public void uploadFile(Join join) {

                id_file = join.getId();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if(ContextCompat.checkSelfPermission(JoinDynamicActivity.this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED){
                        requestDocumentPermissionLauncher.launch(Manifest.permission.READ_MEDIA_IMAGES);
                    }else{
                        pickPDF();
                    }
                }
                else {
                    if(ContextCompat.checkSelfPermission(JoinDynamicActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                        requestDocumentPermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }else{
                        pickPDF();
                    }
                }

            }

            @Override
            public void onDatePicker(Join join) {
                openDatePicker(join);
            }

            // Overrides whatever the server's terms flag set, so unticking the box blocks submit
            // even for attendees who accepted before.
            @Override
            public void onCheckboxListener(boolean isChecked) {
                checkbox_terms_accepted = isChecked;
            }

            // Country and option pickers receive the whole row as a serializable extra and return
            // it. onActivityResult matches the returned row back by its id.
            @Override
            public void onCountrySelected(Join join) {
                Intent intent = new Intent(getApplicationContext(), CountrySelectorActivity.class);
                intent.putExtra("join", join);
                startActivityForResult(intent, COUNTRY);
            }

            @Override
            public void onOptionSelected(Join join) {
                Intent intent = new Intent(getApplicationContext(), FilterOptionSelectionActivity.class);
                intent.putExtra("join", join);
                startActivityForResult(intent, OPTION);
            }

            // Multi-choice uses the same screen and request code as single options, so both come
            // back through the OPTION branch.
            @Override
            public void onMultiChoiceSelected(Join join) {
                Intent intent = new Intent(getApplicationContext(), FilterOptionSelectionActivity.class);
                intent.putExtra("join", join);
                startActivityForResult(intent, OPTION);
            }

        });
        recyclerView.setAdapter(joinAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);

        // DIALOG
        PD = new ProgressDialog(this);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage(getResources().getString(R.string.joining));
        PD.setCancelable(false);

        // Starts the load chain. getDynamicJoin runs only from this request's success callback, so
        // the terms flag is known before the consent rows are chosen.
        getTermsAccepted();
    }

    /**
     * Fetches the member profile from the LinkedIn API with the bearer token from onActivityResult
     * and passes the body to parseJSONgetName. Network errors are ignored and the form stays as it
     * is.
     */
    private void requestName(String access_token) {

        StringRequest volleyRequest = new StringRequest
                (Request.Method.GET, "https://api.linkedin.com/v2/me",
                        response -> {
                            try {
                                parseJSONgetName(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<>();
                params.put("Authorization", "Bearer " + access_token);
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(volleyRequest);
    }

    /**
     * Copies the localized first and last names into the rows whose ref is name and last_name. The
     * loop breaks at the first last_name row, so only a name row placed earlier in the list is
     * filled.
     */
    private void parseJSONgetName(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        String name = jsonObject.getString("localizedFirstName");
        String last_name = jsonObject.getString("localizedLastName");

        for(Join join : joinArrayList){
            if(join.getRef().equals("name")){
                join.setValue(name);
            }

            if(join.getRef().equals("last_name")){
                join.setValue(last_name);

                break;
            }
        }

        joinAdapter.notifyDataSetChanged();

    }

    /**
     * Asks for the profile picture projection, which lists the display image in several
     * renditions, and passes the body to parseJSONgetImage.
     */
    private void requestImage(String access_token) {

        StringRequest volleyRequest = new StringRequest
                (Request.Method.GET, "https://api.linkedin.com/v2/me?projection=(id,profilePicture(displayImage~:playableStreams))",
                        response -> {
                            try {
                                parseJSONgetImage(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<>();
                params.put("Authorization", "Bearer " + access_token);
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(volleyRequest);
    }

    /**
     * Walks profilePicture, then displayImage~, then elements. It takes the last element and that
     * element's last identifier as the image address. Empty arrays or an empty identifier leave
     * the rows untouched.
     */
    private void parseJSONgetImage(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        JSONObject jsonObject2 = jsonObject.getJSONObject("profilePicture");

        JSONObject jsonObject3 = jsonObject2.getJSONObject("displayImage~");

        JSONArray jsonArray = jsonObject3.getJSONArray("elements");

        if(jsonArray.length() > 0){

            JSONObject jsonObject4 = jsonArray.getJSONObject(jsonArray.length()-1);

            JSONArray jsonArray2 = jsonObject4.getJSONArray("identifiers");

            if(jsonArray2.length() > 0){
                JSONObject jsonObject5 = jsonArray2.getJSONObject(jsonArray2.length()-1);

                String img_large = jsonObject5.getString("identifier");

                if(!img_large.equals("")){

                    // Only the first row whose ref is img receives the image. Picasso downloads
                    // it, and onBitmapLoaded stores the bitmap and its base64 JPEG on that row,
                    // then refreshes the list. A failed download changes nothing.
                    for(Join join : joinArrayList){
                        if(join.getRef().equals("img")){
                            Picasso.get().load(img_large).into(new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    join.setBitmap(bitmap);
                                    join.setValue(bitMapToString(bitmap));

                                    joinAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {

                                }
                            });
                            break;
                        }
                    }

                }
            }
        }
    }

    /**
     * Opens a chooser limited to PDF content. The picked URI arrives in onActivityResult under
     * FILE_PDF.
     */
    private void pickPDF() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        startActivityForResult(Intent.createChooser(intent,"Select File"), FILE_PDF);
    }

    /**
     * Offers camera (index 0) or gallery (index 1). Each path checks its permission first. If the
     * permission is missing, it launches the matching request, whose callback continues to the
     * same action on grant.
     */
    private void showPictureDialog() {
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);
        String[] pictureDialogItems = {
                getResources().getString(R.string.sheet_camera),
                getResources().getString(R.string.sheet_cameraRoll)
        };
        pictureDialog.setItems(pictureDialogItems,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                if(ContextCompat.checkSelfPermission(JoinDynamicActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                                    requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA);
                                else
                                    takePhotoFromCamera();

                                break;
                            case 1:

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    if(ContextCompat.checkSelfPermission(JoinDynamicActivity.this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED){
                                        requestCameraGalleryPermissionLauncher.launch(Manifest.permission.READ_MEDIA_IMAGES);
                                    }else{
                                        choosePhotoFromGallary();
                                    }
                                }
                                else {
                                    if(ContextCompat.checkSelfPermission(JoinDynamicActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                                        requestCameraGalleryPermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
                                    }else{
                                        choosePhotoFromGallary();
                                    }
                                }

                                break;
                        }
                    }
                });
        pictureDialog.show();
    }

    /**
     * Picks from the shared image collection. The chosen content URI comes back under GALLERY.
     */
    public void choosePhotoFromGallary() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, GALLERY);
    }


    /**
     * The permission launchers are registered as field initializers, so registration happens
     * during construction, before the activity starts, as the Activity Result API requires. On
     * denial, each shows an explanation dialog and does nothing else.
     */
    final ActivityResultLauncher<String> requestCameraPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean isGranted) {
                    if (isGranted) {
                        takePhotoFromCamera();
                    } else {
                        new AlertDialog.Builder(JoinDynamicActivity.this)
                                .setTitle(getString(R.string.permissions_denied))
                                .setMessage(R.string.camera_permission)
                                .setCancelable(true)
                                .setPositiveButton("OK", null)
                                .show();
                    }
                }
            });

    final ActivityResultLauncher<String> requestCameraGalleryPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean isGranted) {
                    if (isGranted) {
                        choosePhotoFromGallary();
                    } else {
                        new AlertDialog.Builder(JoinDynamicActivity.this)
                                .setTitle(R.string.permissions_denied)
                                .setMessage(getString(R.string.files_permission))
                                .setCancelable(true)
                                .setPositiveButton("OK", null)
                                .show();
                    }
                }
            });

    final ActivityResultLauncher<String> requestDocumentPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean isGranted) {
                    if (isGranted) {
                        pickPDF();
                    } else {
                        new AlertDialog.Builder(JoinDynamicActivity.this)
                                .setTitle(R.string.permissions_denied)
                                .setMessage(getString(R.string.files_permission))
                                .setCancelable(true)
                                .setPositiveButton("OK", null)
                                .show();
                    }
                }
            });

    /**
     * Starts capture only when some app can handle it and the target file was created. The camera
     * writes the full image to that file through a FileProvider URI, whose authority string must
     * match a provider declared in the manifest. The result intent is not read for the image; the
     * file at mCurrentPhotoPath is.
     */
    private void takePhotoFromCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(
                        this,
                        "com.norralix.eventsbox.provider",
                        photoFile);

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, CAMERA);
            }
        }
    }

    /**
     * Creates a uniquely named .jpg in the app's own pictures directory. createTempFile adds a
     * generated part after the timestamped prefix, so two captures in the same second still get
     * different files.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir =  getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path to read the photo back after capture
        mCurrentPhotoPath = image.getAbsolutePath();

        return image;
    }

    /**
     * Every branch runs only for RESULT_OK, so a cancelled picker leaves the rows untouched. Each
     * branch writes into the rows whose id matches the one recorded when the picker opened, then
     * refreshes the adapter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            // Request code 222 carries an access_token extra. Both LinkedIn requests are fired
            // with it, and each fills the form on its own when it answers.
            if (requestCode == 222) {

                if (resultCode == RESULT_OK) {

                    String response_access_token = data.getStringExtra("access_token");

                    requestName(response_access_token);
                    requestImage(response_access_token);

                }
            }

            // The gallery image is scaled so its longer side is 800. It is kept in the shared
            // working bitmap, so a later rotation continues from it.
            if (requestCode == GALLERY) {
                if (data != null) {
                    Uri contentURI = data.getData();
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), contentURI);

                        bitmap = scaleDown(bitmap, 800, true);


                        for(Join join : joinArrayList){
                            if(join.getId() == id_photo_selected){
                                join.setBitmap(bitmap);
                                join.setValue(bitMapToString(bitmap));
                            }
                        }

                        joinAdapter.notifyDataSetChanged();

                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Failed!", Toast.LENGTH_SHORT).show();
                    }
                }
            }else if (requestCode == CAMERA && mCurrentPhotoPath != null) {
                File file = new File(mCurrentPhotoPath);
                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), Uri.fromFile(file));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (bitmap != null) {
                    bitmap = scaleDown(bitmap,1200,true);


                    for(Join join : joinArrayList){
                        if(join.getId() == id_photo_selected){
                            join.setBitmap(bitmap);
                            join.setValue(bitMapToString(bitmap));
                        }
                    }

                    joinAdapter.notifyDataSetChanged();


                }
            } else if (requestCode == FILE_PDF) {

                Uri uri = data.getData();
                String path = uri.toString();

                File myFile = new File(path);
                String displayName = "";
                String ImagePath = myFile.getAbsolutePath();

                if (path.startsWith("content://")) {
                    Cursor cursor = null;
                    try {
                        cursor = getApplicationContext().getContentResolver().query(uri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else if (path.startsWith("file://")) {
                    displayName = myFile.getName();
                }

                try {


                    String str_base64;

                    byte[] return_buff = null;

                    try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
                        return_buff = readBytes(inputStream);
                    }

                    // Base64.DEFAULT wraps its output with line breaks, so the stored text
                    // contains newlines.
                    str_base64 = Base64.encodeToString(return_buff, Base64.DEFAULT);

                    for(Join join : joinArrayList){
                        if(join.getId() == id_file){
                            join.setPdf_file_base_64(str_base64);
                            join.setPdf_file_name(displayName);
                        }
                    }

                    joinAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else if (requestCode == FILE_IMAGE) {
                if(data != null){
                    Uri contentURI = data.getData();
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), contentURI);

                        bitmap = scaleDown(bitmap, 800, true);

                        String path = contentURI.toString();

                        File myFile = new File(path);
                        String displayName = null;

                        Cursor returnCursor =
                                getContentResolver().query(contentURI, null, null, null, null);
                        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        returnCursor.moveToFirst();
                        displayName = returnCursor.getString(nameIndex);


                        for(Join join : joinArrayList){
                            if(join.getId() == id_file){
                                join.setPdf_file_base_64(bitMapToString(bitmap));
                                join.setPdf_file_name(displayName);
                            }
                        }


                        joinAdapter.notifyDataSetChanged();

                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Failed!", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (requestCode == COUNTRY) {
                Join join = (Join) data.getSerializableExtra("join");
                String country = data.getStringExtra("country");

                for (Join join2 : joinArrayList) {
                    if(join2.getId() == join.getId()){
                        join2.setValue(country);
                    }
                }

                joinAdapter.notifyDataSetChanged();

            } else if (requestCode == OPTION) {
                Join join = (Join) data.getSerializableExtra("join");

                for (Join join2 : joinArrayList) {
                    if(join2.getId() == join.getId()){
                        join2.setValue(join.getValue());
                        join2.getJoinOptions().clear();
                        join2.setJoinOptions(join.getJoinOptions());
                    }
                }

                joinAdapter.notifyDataSetChanged();

            }
        }

    }

    /**
     * Copies the stream into a growing buffer in 1024-byte chunks until read returns -1. A
     * 2500-byte stream takes reads of 1024, 1024 and 452 bytes. The caller closes the stream.
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        // this dynamically extends to take the bytes you read
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        // this is storage overwritten on each iteration with bytes
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        // we need to know how may bytes were read to write them to the byteBuffer
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        // and then we can return your byte array.
        return byteBuffer.toByteArray();
    }

    /**
     * Uses one ratio for both sides, so the aspect ratio holds and the longer side ends up equal
     * to maxImageSize. For 4000x3000 with 800, the ratio is 0.2, giving 800x600. Smaller images
     * are enlarged the same way: 400x300 also becomes 800x600.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
        return Bitmap.createScaledBitmap(realImage, Math.round(realImage.getWidth() * ratio), Math.round(realImage.getHeight() * ratio), filter);
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 and returns base64 text. Photo rows keep their
     * value in this form for submission.
     */
    public String bitMapToString(Bitmap bitmapp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmapp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b=baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /***********************
     *
     * JOIN
     *
     ***********************/

    private void getTermsAccepted() {

        // Posts attendee_get_my for the current event and user. On success, the terms flag is
        // parsed and getDynamicJoin follows even if parsing failed. Responses that arrive after
        // the activity started finishing are dropped. A network error hides the spinner, shows the
        // empty page and opens the retry dialog.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.eventapp.example/api/index.php",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(isFinishing()) {
                            return;
                        }

                        try {
                            parseJsonGetTermsAccepted(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        getDynamicJoin();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(!isFinishing()) {
                    progressBar.clearAnimation();
                    progressBar.setVisibility(View.GONE);
                    emptyPage.setVisibility(View.VISIBLE);

                    errorInternetAlert(1);
                }
            }

        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();

                params.put("action","attendee_get_my");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("user", PreferencesNorralix.getId(getApplicationContext()));
                params.put("os", "android");

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Reads error, total and error_name first. If any of them is missing, the exception fires
     * before the defaults are applied, and the previous flag values stay. Otherwise both flags
     * start as accepted, and only a result.terms_accepted of 0 turns them off, so a server error
     * also counts as accepted.
     */
    public void parseJsonGetTermsAccepted(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        int total = jsonObject.getInt("total");
        String error_msj = jsonObject.getString("error_name");

        att_terms_accepted = 1;
        checkbox_terms_accepted = true;

        if(error == 0){

            if(jsonObject.has("result")){
                JSONObject result = jsonObject.getJSONObject("result");

                if(result.has("terms_accepted")){
                    att_terms_accepted = result.getInt("terms_accepted");

                    if(att_terms_accepted == 0){
                        checkbox_terms_accepted = false;
                    }
                }
            }
        }
    }

    /**
     * Requests the event's field definitions in the device language. A parse failure and a network
     * error both end in the empty page and the retry dialog.
     */
    public void getDynamicJoin(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.eventapp.example/api/index.php",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            parseJSONGetDynamicJoin(response);
                        } catch (JSONException e) {
                            e.printStackTrace();

                            progressBar.clearAnimation();
                            progressBar.setVisibility(View.GONE);
                            emptyPage.setVisibility(View.VISIBLE);

                            errorInternetAlert(3);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(!isFinishing()) {
                    progressBar.clearAnimation();
                    progressBar.setVisibility(View.GONE);
                    emptyPage.setVisibility(View.VISIBLE);

                    errorInternetAlert(4);
                }
            }

        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();

                params.put("action","field_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");

                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Turns the results array into rows in server order, framed by synthetic rows: a type 40 row
     * first in the basic flow, and consent rows at the end. Only fields whose at_join is not 0 are
     * listed, and each of those is read with its options array. A nonzero error shows the empty
     * page and the retry dialog.
     */
    private void parseJSONGetDynamicJoin(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_msj = jsonObject.getString("error_name");

        if(error == 0){
            JSONArray jsonArray = jsonObject.getJSONArray("results");


            if(join_type == 1){
                Join join = new Join();
                join.setType(40);
                join.setValue("");

                joinArrayList.add(join);
            }


            for(int i = 0 ; i < jsonArray.length(); i++){

                JSONObject object = jsonArray.getJSONObject(i);

                Join join = new Join();

                int id              = object.getInt("id");
                String title        = object.getString("title");
                int type            = object.getInt("type");
                String ref          = object.getString("ref");
                String placeholder  = object.getString("placeholder");
                int required        = object.getInt("required");
                int is_filter       = object.getInt("is_filter");
                int is_main         = object.getInt("is_main");
                String value        = object.getString("value");
                String value_text   = object.getString("value_text");
                int at_join         = object.getInt("at_join");
                int at_edit_profile = object.getInt("at_edit_profile");
                int at_profile      = object.getInt("at_profile");
                String description  = object.getString("description");


                join.setId(id);
                join.setTitle(title);
                join.setType(type);
                join.setRef(ref);
                join.setPlaceholder(placeholder);
                join.setRequired(required);
                join.setIs_filter(is_filter);
                join.setIs_main(is_main);
                join.setValue(value);
                join.setValue_text(value_text);
                join.setAt_join(at_join);
                join.setAt_edit_profile(at_edit_profile);
                join.setAt_profile(at_profile);
                join.setDescription(description);

                if(object.has("is_private")){
                    int is_private = object.getInt("is_private");
                    join.setIs_private(is_private);
                }

                if(at_join != 0){
                    ArrayList<JoinOption> joinOptionArrayList = new ArrayList<>();
                    JSONArray jsonListOptions = object.getJSONArray("options");
                    for(int j = 0; j < jsonListOptions.length(); j++){
                        JSONObject object2 = jsonListOptions.getJSONObject(j);

                        JoinOption joinOption = new JoinOption();

                        int id_option = object2.getInt("id");
                        String value_option = object2.getString("value");
                        String color_option = object2.getString("color");

                        joinOption.setId(id_option);
                        joinOption.setValue(value_option);
                        joinOption.setColor(color_option);

                        joinOptionArrayList.add(joinOption);
                    }

                    // The networking field becomes a two-option choice, with type forced to 2.
                    // Option id 2 means no and id 1 means yes, and both are appended after any
                    // server options. The field's current value also sets the networking
                    // preference: 2 when the value is "2", and 1 otherwise.
                    if(ref.equals("networking")){
                        if(join.getValue().equals("2")){
                            PreferencesNorralix.setNetworkingActivated(getApplicationContext(),2);

                        }else{
                            PreferencesNorralix.setNetworkingActivated(getApplicationContext(),1);
                        }

                        JoinOption joinOption1 = new JoinOption();

                        joinOption1.setId(2);
                        joinOption1.setValue(getResources().getString(R.string.no));

                        JoinOption joinOption2 = new JoinOption();

                        joinOption2.setId(1);
                        joinOption2.setValue(getResources().getString(R.string.yes));

                        joinOptionArrayList.add(joinOption1);
                        joinOptionArrayList.add(joinOption2);

                        join.setType(2);
                    }

                    join.setJoinOptions(joinOptionArrayList);

                    // Empty type 3 values become "0" so that the required check in onButtonClick
                    // can detect an unselected choice.
                    if(join.getType() == 3 && join.getValue().equals(""))
                        join.setValue("0");

                    // In the basic flow, only fields that already hold a value are listed. The
                    // lang field takes its options from the event's language list and is shown as
                    // type 2.
                    if(join_type != 1 || !join.getValue().equals("")){
                        if(join.getRef().equals("lang")){
                            join.setJoinOptions(meetmap.getLangsArrayList());
                            join.setType(2);
                        }

                        joinArrayList.add(join);
                    }
                }
            }

            // Attendees who have not accepted terms get these rows in order: the terms text (type
            // 23) when the event enables it and has text, then the linked terms row (21), then
            // privacy (20), then data protection (22) when the GDPR table is enabled. Everyone
            // else gets only the privacy row.
            if(att_terms_accepted == 0){

                if(meetmap.getTerms_text_activated() == 1  && !meetmap.getTerms_text().equals("")){
                    Join join = new Join();
                    join.setType(23); // Mostrar texto de Términos y Condiciones

                    join.setValue("");

                    joinArrayList.add(join);
                }

                Join join3 = new Join();

                join3.setType(21); // Terminos y condicones centrado y con links
                join3.setValue("");

                joinArrayList.add(join3);


                Join join4 = new Join();
                join4.setType(20); // Mostrar texto de Privacidad

                join4.setValue("");

                joinArrayList.add(join4);

                if(meetmap.getGdpr_table_activated() == 1){
                    Join join = new Join();
                    join.setType(22); // Mostrar texto de Proteccion de Datos

                    join.setValue("");

                    joinArrayList.add(join);
                }
            }else{
                Join join4 = new Join();
                join4.setType(20); // Mostrar texto de Privacidad

                join4.setValue("");

                joinArrayList.add(join4);
            }

            // Ends the loading state. The list is shown before the last-profile prefill, which
            // refreshes it again when it finishes.
            PD.dismiss();
            joinAdapter.notifyDataSetChanged();

            progressBar.clearAnimation();
            progressBar.setVisibility(View.GONE);

            if(join_type == 0)
                getLastProfile();

        }else{
            progressBar.clearAnimation();
            progressBar.setVisibility(View.GONE);
            emptyPage.setVisibility(View.VISIBLE);

            errorInternetAlert(5);
        }
    }

    /*****************************
     * GET LAST PROFILE
     ******************************/

    private void getLastProfile(){

        // Posts attendee_get_last_profile for the token and event. The body is parsed off the main
        // thread by parseLastProfile. Network errors are ignored, leaving the form unfilled.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.eventapp.example/api/index.php",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        new parseLastProfile().execute(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();

                params.put("action","attendee_get_last_profile");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Keeps the profile in auxAttendee, whose event value later becomes the ef parameter. Each
     * non-empty profile value is copied into the rows whose ref matches, so empty values never
     * erase what a row already holds. The result object is read before error is checked, so a
     * response without it throws and nothing is filled.
     */
    public void parseJsonGetLastProfile(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_msj = jsonObject.getString("error_name");

        JSONObject jsonObject2 = jsonObject.getJSONObject("result");

        if(error == 0){

            auxAttendee = new Attendee();

            int id = jsonObject2.getInt("id");
            int event = jsonObject2.getInt("event");
            String name = jsonObject2.getString("name");
            String last_name = jsonObject2.getString("last_name");
            String position = jsonObject2.getString("position");
            String company = jsonObject2.getString("company");
            String img = jsonObject2.getString("img");
            String city = jsonObject2.getString("city");
            String country = jsonObject2.getString("country");
            String dni = jsonObject2.getString("dni");
            String phone = jsonObject2.getString("phone");

            auxAttendee.setId(id);
            auxAttendee.setEvent(event);
            auxAttendee.setName(name);
            auxAttendee.setLastname(last_name);
            auxAttendee.setPosition(position);
            auxAttendee.setCompany(company);
            auxAttendee.setImg(img);
            auxAttendee.setDni(dni);
            auxAttendee.setDni(dni);
            auxAttendee.setPhone(phone);

            for(Join join : joinArrayList){

                if(join.getRef().equals("name")){
                    if(!name.equals("")){
                        join.setValue(name);
                    }
                }

                if(join.getRef().equals("last_name")){
                    if(!last_name.equals("")){
                        join.setValue(last_name);
                    }
                }

                if(join.getRef().equals("position")){
                    if(!position.equals("")){
                        join.setValue(position);
                    }
                }

                if(join.getRef().equals("company")){
                    if(!company.equals("")){
                        join.setValue(company);
                    }
                }

                if(join.getRef().equals("img")){
                    if(!img.equals("")){
                        join.setValue(img);
                    }
                }

                if(join.getRef().equals("city")){
                    if(!city.equals("")){
                        join.setValue(city);
                    }
                }

                if(join.getRef().equals("country")){
                    if(!country.equals("")){
                        join.setValue(country);
                    }
                }

                if(join.getRef().equals("dni")){
                    if(!dni.equals("")){
                        join.setValue(dni);
                    }
                }

                if(join.getRef().equals("phone")){
                    if(!phone.equals("")){
                        join.setValue(phone);
                    }
                }
            }
        }
    }
    /**
     * Runs parseJsonGetLastProfile in doInBackground and refreshes the adapter in onPostExecute on
     * the main thread. The row changes become visible only after parsing ends. Parse errors are
     * logged, and the refresh still happens.
     */
    private class parseLastProfile extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings){

            try {
                parseJsonGetLastProfile(strings[0]);


            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String json){
            super.onPostExecute(json);

            joinAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts field_update_join with the collected fields serialized as one JSON array string, plus
     * the profile's event as ef. Success continues to isJoined. Network and parse errors re-enable
     * the button and close the dialog, and the network error also shows a toast.
     */
    private void joinUser(final JSONArray jsonArray){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.eventapp.example/api/index.php",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJsonJoinUser(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            PD.dismiss();
                            buttonClickable = true;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(JoinDynamicActivity.this, "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                PD.dismiss();
                buttonClickable = true;
            }

        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();

                params.put("action","field_update_join");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("fields", String.valueOf(jsonArray));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");

                params.put("ef", String.valueOf(auxAttendee.getEvent()));

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Only error decides the outcome. A value of 0 moves on to the join status check. Anything
     * else closes the dialog and re-enables the button without a message.
     */
    public void parseJsonJoinUser(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_msj = jsonObject.getString("error_name");

        for (Join join : joinArrayList) {
            join.getRef().equals("lang");
        }

        if(error == 0){

            isJoined();

        }else{
            PD.dismiss();
            buttonClickable = true;
        }
    }

    /**
     * Works like joinUser but posts basic_join with no field values. Its response goes through
     * parseJsonJoinUserBasic, which follows the same rules.
     */
    private void joinUserBasic(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.eventapp.example/api/index.php",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJsonJoinUserBasic(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            PD.dismiss();
                            buttonClickable = true;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(JoinDynamicActivity.this, "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                PD.dismiss();
                buttonClickable = true;
            }

        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();

                params.put("action","basic_join");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");

                params.put("ef", String.valueOf(auxAttendee.getEvent()));

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    public void parseJsonJoinUserBasic(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_msj = jsonObject.getString("error_name");

        for (Join join : joinArrayList) {
            join.getRef().equals("lang");
        }

        if(error == 0){

            isJoined();

        }else{
            PD.dismiss();
            buttonClickable = true;
        }
    }

    // Check join status
    private void isJoined(){
        // Sends the same attendee_get_my request as getTermsAccepted to learn the registration
        // state after a join. Each failure re-enables the button and closes the dialog.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.eventapp.example/api/index.php",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJsonIsJoined(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            PD.dismiss();
                            buttonClickable = true;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(JoinDynamicActivity.this, "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                PD.dismiss();
                buttonClickable = true;
            }

        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();

                params.put("action","attendee_get_my");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("user", PreferencesNorralix.getId(getApplicationContext()));
                params.put("os", "android");

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Maps the server status and register_validated to a local state. Status 0 gives 0, status 3
     * gives 1 and status 2 gives 2. Status 1 gives 2, 3 or 4 for register_validated 0, 1 or 2.
     * Anything else stays 0. A total of 0 shows the rejected dialog without touching local
     * storage.
     */
    public void parseJsonIsJoined(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        int total = jsonObject.getInt("total");
        String error_msj = jsonObject.getString("error_name");

        if(total == 0){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(getResources().getString(R.string.app_name))
                    .setMessage(getResources().getString(R.string.rejected))
                    .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            finish();

                        }
                    }).show();
        }else if(error == 0){
            JSONObject result = jsonObject.getJSONObject("result");

            int status = result.getInt("status");
            int register_validated = result.getInt("register_validated");

            // For example, status 1 with register_validated 1 yields state 3, and status 1 with
            // register_validated 5 keeps the initial 0.
            int state = 0;
            switch(status){
                case 0:
                    state = 0;
                    break;
                case 1:

                    switch(register_validated){
                        case 0:
                            state = 2;
                            break;
                        case 1:
                            state = 3;
                            break;
                        case 2:
                            state = 4;
                            break;
                        default:
                            break;
                    }

                    break;
                case 2:
                    state = 2;
                    break;
                case 3:
                    state = 1;
                    break;
                default:
                    break;
            }

            // The state goes to the local sessions table. When any stored session has this event
            // id, updateState is called with the new state. Otherwise a Session for the event is
            // inserted.
            EventDatabase mInstance = EventDatabase.getInstanceApp(getApplicationContext());

            boolean exists = false;

            ArrayList<Session> sessionArrayList = new ArrayList<>();

            sessionArrayList.addAll(sessionsDAOImplem.select(mInstance, getApplicationContext()));

            for(Session ev : sessionArrayList){
                if(ev.getEvent() == PreferencesNorralix.getIdEvent(getApplicationContext())){
                    exists = true;
                }
            }

            if(exists){
                sessionsDAOImplem.updateState(mInstance, getApplication(), state);
            }else{

                Session ev = new Session(PreferencesNorralix.getIdEvent(getApplicationContext()), state);
                sessionsDAOImplem.insert(ev, mInstance, getApplicationContext());
            }


            // States 1 and 3 open the map splash screen and state 2 opens the pending screen.
            // State 4 shows the rejected dialog, whose button closes this screen. State 0 only
            // shows a toast and keeps the form open.
            if(state == 0){
                Toast.makeText(this, "Not joined", Toast.LENGTH_SHORT).show();
                PD.dismiss();
            }else if(state == 1){
                startActivity(new Intent(this, SplashScreenMapActivity.class));
                finish();
                PD.dismiss();
            }else if(state == 2){
                startActivity(new Intent(this, PendingActivity.class));
                PD.dismiss();
                finish();
            }else if(state == 3){
                startActivity(new Intent(this, SplashScreenMapActivity.class));
                finish();
                PD.dismiss();
            }else if(state == 4){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.rejected))
                        .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                finish();

                            }
                        }).show();
            }
        }

        // Runs for every response that parses, including the ones that navigate away, so the
        // dialog is closed and the button re-enabled.
        PD.dismiss();
        buttonClickable = true;
    }

    /**
     * Shows a non-cancelable retry dialog tinted with the event color. Close and OK both finish
     * the activity. Retry empties the rows before restarting the load chain from getTermsAccepted,
     * so rows are not duplicated.
     */
    public void errorInternetAlert(final int from){
        AlertDialog.Builder mBuilderCountry = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialog_general_retry = inflater.inflate( R.layout.dialog_general_retry, null);
        mBuilderCountry.setView(dialog_general_retry);
        mBuilderCountry.setCancelable(false);

        // TEXT
        TextView text = (TextView) dialog_general_retry.findViewById(R.id.general_retry_text);
        text.setText(getResources().getString(R.string.try_again_message));

        final AlertDialog alertDialog = mBuilderCountry.create();

        // CLOSE BTN
        ImageButton close = (ImageButton) dialog_general_retry.findViewById(R.id.general_retry_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // EXIT
        Button exit = (Button) dialog_general_retry.findViewById(R.id.general_retry_button_exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        exit.setText("OK");

        // RETRY
        Button retry = (Button) dialog_general_retry.findViewById(R.id.general_retry_button_retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                joinArrayList.clear();
                getTermsAccepted();

                alertDialog.dismiss();
            }
        });

        //region COLORS
        retry.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
        exit.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

        GradientDrawable gd = new GradientDrawable();
        gd.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
        gd.setCornerRadius(5);
        exit.setBackground(gd);
        exit.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));
        //endregion

        alertDialog.show();
    }

    /**
     * Picks the message by row type: 4 gives the photo message, 20 the privacy message, and any
     * other type the generic one. Submit is re-enabled before the dialog shows, so the user can
     * try again after fixing the field.
     */
    public void alertCompleteAllFields(int type) {

        String msg;

        if(type == 4)
            msg = getResources().getString(R.string.required_photo);
        else if(type == 20)
            msg = getResources().getString(R.string.privacy_policy_error);
        else
            msg = getResources().getString(R.string.complete_fields);

        buttonClickable = true;

        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(msg)
                .setNegativeButton("OK", null)
                .show();
    }

    /**
     * BACK BUTTON
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets the stored event id to 0 before finishing this screen, and the key is reported
        // as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            PreferencesNorralix.setIdEvent(0, getApplicationContext());

            finish();
            return true;
        }
        // Only the back key is consumed here. Other keys keep their default handling.
        return super.onKeyDown(keyCode, event);
    }
}
