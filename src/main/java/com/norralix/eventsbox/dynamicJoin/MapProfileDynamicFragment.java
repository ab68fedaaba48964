/*
 * Shows an editable profile form built from dynamic field records (Join) read from the local
 * database, lets the user fill each field through date, country and option pickers, camera or
 * gallery photos, rotation and PDF picks, and saves the result to the remote API. onCreateView
 * loads the attendee and event settings, filters out conditional fields, pre-fills empty basic
 * fields from the attendee, then asks the server whether a LinkedIn account is linked. Picker
 * results arrive in onActivityResult by request code and are written into the shown list by the
 * field id stored before the picker opened. Saving validates required fields, posts id/value
 * pairs, then persists the fields locally on a background task, refreshes attendees and finally
 * dismisses the progress dialog. LinkedIn linking chains an auth activity, a profile GET with a
 * bearer token and a POST of the returned id.
 */
package com.norralix.eventsbox.dynamicJoin;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.norralix.eventsbox.JoinLinkedin;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MeetmapDAOImplem;
import com.norralix.eventsbox.dynamicFilter.FilterOptionSelectionActivity;
import com.norralix.eventsbox.interfaces.MenuHomeClicked;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.Join;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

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

/**
 * Picker results come back later through callbacks that carry no field id, so id_date,
 * id_photo_selected and id_file hold which Join a pending picker belongs to, and each result
 * handler matches the shown list against that id.
 */
public class MapProfileDynamicFragment extends Fragment {
    private JoinAdapter joinAdapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    /**
     * One progress dialog shared by the save, link and unlink flows; each flow shows it before its
     * first request and dismisses it on its completion or error paths.
     */
    private ProgressDialog PD;

    /**
     * The fields actually shown by the adapter, after conditional filtering; result handlers and
     * rotation change its entries in place and then call notifyDataSetChanged.
     */
    private ArrayList<Join> joinArrayList;

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private Attendee attendee;
    private AttendeeDAOImplem attendeeDAOImplem;
    private Meetmap meetmap;
    private MeetmapDAOImplem meetmapDAOImplem;
    private JoinDAOImplem joinDAOImplem;

    /**
     * Id of the Join whose image is being picked or rotated; set on item click and on rotation.
     */
    private int id_photo_selected;
    /**
     * Current working image: set by a gallery pick or by rotation, and reset to null on each item
     * click so the next rotation starts from the image the adapter passes in.
     */
    private Bitmap bitmap;
    /**
     * Absolute path of the temp file handed to the camera; the CAMERA result branch loads the
     * captured picture from this path.
     */
    private String mCurrentPhotoPath;

    /**
     * LinkedIn profile endpoint queried with the access token from the auth activity; only its
     * "id" is used.
     */
    final String linkedin_profile_url = "https://api.linkedin.com/v2/me";
    /**
     * Request codes given to startActivityForResult and compared in onActivityResult to route each
     * result to its branch.
     */
    private final int CAMERA = 3333;
    private final int GALLERY = 4444;
    private final int COUNTRY = 5555;
    private final int OPTION = 6666;
    private final int MULTI_CHOICE = 7777;
    private final int LINKEDIN = 8888;
    private final int FILE_PDF = 1234;
    private final int FILE_IMAGE = 5678;
    /**
     * Id of the Join whose date dialog is open; read back in onDateSet.
     */
    private int id_date = 0;
    /**
     * Id of the Join waiting for a picked document; set in uploadFile and read in the FILE_PDF and
     * FILE_IMAGE branches.
     */
    private int id_file = 0;

    private final String id_linkedin = "";
    /**
     * Values of the two controlling fields, read in onCreateView before filtering; if a field is
     * absent the value stays empty, contains finds nothing and the dependent fields are skipped.
     */
    private String value_81460 = "";
    private String value_81404 = "";

    /**
     * Stores the field id, then opens a date dialog starting at today's date; on confirm every
     * Join with that id gets the date as year-month-day text and the list is redrawn.
     */
    public void openDatePicker(Join join){
        id_date = join.getId();
        Calendar mCalendar = Calendar.getInstance();
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {
                // DatePicker months are zero-based, hence the +1; %02d pads to two digits, so
                // month index 8 becomes "09" and day 3 becomes "03".
                String date = selectedYear + "-" + String.format("%02d", (selectedMonth+1)) + "-" + String.format("%02d", (selectedDay));
                // Compares against id_date, stored when the dialog opened, rather than the lambda
                // variable of the same name that shadows the parameter.
                for (Join join : joinArrayList) {
                    if (join.getId() == id_date) {
                        join.setValue(date);
                    }
                }
                joinAdapter.notifyDataSetChanged();
            }
        }, year, month, day);
        mDatePicker.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Needed for this fragment to receive onPrepareOptionsMenu and onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing first means the menu holds only the items from menu_edit_profile instead of
        // adding them to what the host put there.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_edit_profile, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.menu_save_edit_profile) {
            // Saves the list held statically in JoinAdapter, not this fragment's joinArrayList
            // field; the adapter's own save button passes its list through onButtonClick instead.
            saveChanges(JoinAdapter.joinArrayList);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Order matters here: the attendee and event settings must load before the adapter is
        // built (it receives meetmap) and before getMyLinkedin, which reads meetmap.
        View view = inflater.inflate(R.layout.fragment_map_profile_dynamic, container, false);

        joinArrayList = new ArrayList<>();
        eventDatabase = EventDatabase.getInstance(getActivity());

        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        // The stored user id is kept as text and parsed to int, so a non-numeric value throws
        // NumberFormatException here.
        attendee = attendeeDAOImplem.selectAttendee(eventDatabase, Integer.parseInt(PreferencesNorralix.getId(getActivity())), getActivity());

        joinDAOImplem = daoFactory.createJoinDAOImplem();

        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()), getActivity());

        recyclerView = view.findViewById(R.id.recycler_view_dynamic_profile);
        linearLayoutManager = new LinearLayoutManager(getActivity());

        // Row actions from the adapter come back through these callbacks: image taps, rotation,
        // save, file upload, LinkedIn link and unlink, and the date, country and option pickers.
        joinAdapter = new JoinAdapter(meetmap, "", getActivity(), joinArrayList, 2, 0, new JoinAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Join join, ImageView imageView) {
                // Remembers the target field and clears the working bitmap before offering camera
                // or gallery, so a later rotation does not reuse another field's image.
                id_photo_selected = join.getId();
                bitmap = null;
                imageView.setVisibility(View.VISIBLE);
                showPictureDialog();
            }

            @Override
            public void onButtonClick(ArrayList<Join> joinArrayList) {
                saveChanges(joinArrayList);
            }

            @Override
            public void onItemRotate(CircleImageView circleImageView, Bitmap bitmap1, int from, Join join) {

                // When from is 1 the rotation targets a field image: the first call seeds from the
                // adapter's bitmap, every call turns it 90 degrees, and the rotated JPEG is stored
                // as Base64 on the matching Join so the save sends it; four calls give back the
                // first orientation.
                if(from == 1){
                    id_photo_selected = join.getId();
                    if(bitmap == null){
                        bitmap = bitmap1;
                    }

                    if (bitmap != null) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(90);
                        // Scaling to the same size makes a copy; createBitmap with the rotation
                        // matrix then swaps the sides, so an 800x600 image becomes 600x800.
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                        bitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
                        circleImageView.setImageBitmap(bitmap);
                    }

                    for (Join join1 : joinArrayList) {
                        if (join1.getId() == id_photo_selected) {
                            join1.setBitmap(bitmap);
                            join1.setValue(bitMapToString(bitmap));
                        }
                    }
                    joinAdapter.notifyDataSetChanged();
                } else {
                    if (bitmap != null) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(90);
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                        bitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
                        circleImageView.setImageBitmap(bitmap);
                    }
                }
            }

            @Override
            public void uploadFile(Join join) {
                // Stores the target field, then checks media read access (READ_MEDIA_IMAGES from
                // API 33, READ_EXTERNAL_STORAGE before); when granted the PDF picker opens at
                // once, otherwise the permission launcher opens it after a grant.
                id_file = join.getId();
                int write_external_storage_check;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    write_external_storage_check = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_IMAGES);
                } else {
                    write_external_storage_check = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                if (write_external_storage_check == PackageManager.PERMISSION_GRANTED) {
                    pickPDF();
                } else {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        requestDocumentPermissionLauncher.launch(Manifest.permission.READ_MEDIA_IMAGES);
                    } else {
                        requestDocumentPermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                }
            }

            @Override
            public void onCheckboxListener(boolean isChecked) {

            }

            @Override
            public void linkLinkedin() {
                Intent intent = new Intent(getActivity(), JoinLinkedin.class);
                // The auth activity returns an "access_token" extra, handled in the LINKEDIN
                // branch of onActivityResult.
                startActivityForResult(intent, LINKEDIN);
            }

            @Override
            public void unlinkLinkedin() {
                // The dialog is dismissed by the unlink request's response or error handler.
                PD.show();
                unlinkLinkedinAccount();
            }

            @Override
            public void onDatePicker(Join join) {
                openDatePicker(join);
            }

            @Override
            public void onCountrySelected(Join join) {
                Intent intent = new Intent(getActivity(), CountrySelectorActivity.class);
                // The Join travels as a Serializable extra; the result returns it with a "country"
                // extra and is matched back by id.
                intent.putExtra("join", join);
                startActivityForResult(intent, COUNTRY);
            }

            @Override
            public void onOptionSelected(Join join) {
                // The selection screen returns the edited Join, whose value and options replace
                // those of the field with the same id.
                Intent intent = new Intent(getActivity(), FilterOptionSelectionActivity.class);
                intent.putExtra("join", join);
                startActivityForResult(intent, OPTION);
            }

            @Override
            public void onMultiChoiceSelected(Join join) {
                // Uses the same request code as single options, so both kinds go through the
                // OPTION branch of onActivityResult.
                Intent intent = new Intent(getActivity(), FilterOptionSelectionActivity.class);
                intent.putExtra("join", join);
                startActivityForResult(intent, OPTION);
            }
        });

        recyclerView.setAdapter(joinAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Not cancelable, so it stays up until the running request flow dismisses it.
        PD = new ProgressDialog(getActivity());
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Updating...");
        PD.setCancelable(false);

        // First pass over every stored field, before filtering, to read the two controlling values
        // the visibility checks below depend on.
        ArrayList<Join> list_81460_81404 = joinDAOImplem.select(eventDatabase, getActivity());
        for (Join join : list_81460_81404){
            switch (join.getId()) {
                case 81460:
                    value_81460 = join.getValue();
                    break;
                case 81404:
                    value_81404 = join.getValue();
                    break;
            }
        }

        // Second query returns only the fields meant for the edit screen; these are the candidates
        // for display.
        ArrayList<Join> list = joinDAOImplem.selectAtEditProfile(eventDatabase, getActivity());

        // Some fields are only shown when a given option is set in field 81460 or 81404
        for (Join join : list) {
            // contains is a substring test: if value_81460 holds "33374" then field 81455 is kept,
            // and field 81465 is skipped unless "33375" also appears.
            if (join.getId() == 81455 && !value_81460.contains("33374")) {
                continue;
            }
            if (join.getId() == 81465 && !value_81460.contains("33375")) {
                continue;
            }
            if (join.getId() == 81424 && !value_81404.contains("33240")) {
                continue;
            }
            joinArrayList.add(join);
        }
        joinAdapter.notifyDataSetChanged();

        // Only empty fields are filled from the attendee profile, so values already stored for the
        // fields win over the profile.
        for (Join join : joinArrayList) {
            if(join.getRef().equals("name") && join.getValue().equals("")){
                join.setValue(attendee.getName(getActivity()));
            }
            if(join.getRef().equals("last_name") && join.getValue().equals("")){
                join.setValue(attendee.getLastName(getActivity()));
            }
            if(join.getRef().equals("position") && join.getValue().equals("")){
                join.setValue(attendee.getPosition(getActivity()));
            }
            if(join.getRef().equals("company") && join.getValue().equals("")){
                join.setValue(attendee.getCompany(getActivity()));
            }
            if(join.getRef().equals("img") && join.getValue().equals("")){
                join.setValue(attendee.getImg(getActivity()));
            }
            if(join.getRef().equals("description") && join.getValue().equals("")){
                join.setValue(attendee.getDescription(getActivity()));
            }
        }
        joinAdapter.notifyDataSetChanged();

        // Runs last because a successful response inserts a row into joinArrayList and notifies
        // the adapter, both of which must already exist.
        getMyLinkedin();
        return view;
    }

    /**
     * Returns at once when the event's login_linkedin setting is 0; otherwise posts
     * attendee_get_my. Responses are ignored once the fragment is detached, and the error listener
     * does nothing, leaving the form without a LinkedIn row.
     */
    public void getMyLinkedin(){
        if (meetmap.getLogin_linkedin() == 0) {
            return;
        }
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.events-app.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(isAdded() && getActivity() != null){
                    try {
                        parseJsonGetMyLinkedin(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Parameters are read from preferences when Volley builds the request body, not
                // when the request object is created.
                Map<String, String> params = new HashMap<>();
                params.put("action", "attendee_get_my");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("user", PreferencesNorralix.getId(getActivity()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * getInt and getString throw JSONException when "error" or "error_name" is missing; the caller
     * logs it. With error 0 and an "id_linkedin" key, the adapter gets the id and a blank Join of
     * type 50 is inserted at position 0 of the shown list.
     */
    public void parseJsonGetMyLinkedin(String response) throws JSONException {
        JSONObject obj = new JSONObject(response);
        int error = obj.getInt("error");
        String errorName = obj.getString("error_name");
        String id_linkedin = "";

        if (error == 0) {
            JSONObject myObj = obj.getJSONObject("result");
            if (myObj.has("id_linkedin")) {
                id_linkedin = myObj.getString("id_linkedin");
                joinAdapter.changeIdLinkedin(id_linkedin);
                Join join = new Join();
                join.setType(50);
                joinArrayList.add(0, join);
                joinAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Works in two steps per field: a required check, then conversion to an {"id","value"} entry.
     * The first failed check shows an alert and returns before the progress dialog or any request.
     * Example: a text field id 5 with value "abc" and an image field id 7 with no new bitmap
     * produce [{"id":5,"value":"abc"}].
     */
    public void saveChanges(ArrayList<Join> list){
        JSONArray jsonArray = new JSONArray();
        try {
            for (Join join : list) {
                // Required rules: type 3 fails on the value "0", type 10 fails when neither new
                // file data nor a stored value exists, and every other type fails on an empty
                // value.
                if(join.getRequired() == 1){
                    if(join.getType() == 3) {
                        if (join.getValue().equals("0")) {
                            alertCompleteAllFields(join.getType());
                            return;
                        }
                    } else if(join.getType() == 10) {
                        if (join.getPdf_file_base_64().equals("") && join.getValue().equals("")) {
                            alertCompleteAllFields(join.getType());
                            return;
                        }
                    } else {
                        if (join.getValue().equals("")) {
                            alertCompleteAllFields(join.getType());
                            return;
                        }
                    }
                }
                // Image fields (type 4) are sent only when a new or rotated bitmap is attached;
                // their value then holds the Base64 JPEG.
                if(join.getType() == 4){
                    if(join.getBitmap() == null) {
                        continue;
                    }
                } else if(join.getType() == 10){
                    // A type 10 field with no file and no stored value is sent as an empty value;
                    // one with new file data sends the Base64 content; one with only a stored
                    // value sends nothing, leaving the server copy as it is.
                    if (join.getPdf_file_base_64().equals("")  && join.getValue().equals("")) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("id", join.getId());
                        jsonObject.put("value", "");
                        jsonArray.put(jsonObject);
                        continue;
                    } else {
                        if (!join.getPdf_file_base_64().equals("")) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("id", join.getId());
                            jsonObject.put("value", join.getPdf_file_base_64());
                            jsonArray.put(jsonObject);
                        }
                        continue;
                    }
                }
                // The networking field also updates a local preference: value "2" stores 2,
                // anything else stores 1.
                if (join.getRef().equals("networking")) {
                    if (join.getValue().equals("2")) {
                        PreferencesNorralix.setNetworkingActivated(getContext(), 2);
                    } else {
                        PreferencesNorralix.setNetworkingActivated(getContext(), 1);
                    }
                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", join.getId());
                jsonObject.put("value", join.getValue());
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PD.show();
        updateUser(jsonArray, list);
    }

    /**
     * Any app handling GET_CONTENT for application/pdf can answer; the result arrives under
     * FILE_PDF.
     */
    private void pickPDF() {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_GET_CONTENT);
        i.setType("application/pdf");
        startActivityForResult(Intent.createChooser(i, "Select File"), FILE_PDF);
    }

    /**
     * Item 0 opens the camera and item 1 the gallery; each checks its permission first and, if
     * missing, launches the matching permission launcher, whose callback repeats the action after
     * a grant.
     */
    private void showPictureDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        String[] option = {getResources().getString(R.string.sheet_camera), getResources().getString(R.string.sheet_cameraRoll)};
        mBuilder.setItems(option, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case 0:
                        int checkCamera = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
                        if (checkCamera == PackageManager.PERMISSION_GRANTED) {
                            takePhotoFromCamera();
                        } else {
                            requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA);
                        }
                        break;
                    case 1:
                        int checkGallery;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            checkGallery = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_IMAGES);
                        } else {
                            checkGallery = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
                        }
                        if (checkGallery == PackageManager.PERMISSION_GRANTED) {
                            choosePhotoFromGallary();
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                requestCameraGalleryPermissionLauncher.launch(Manifest.permission.READ_MEDIA_IMAGES);
                            } else {
                                requestCameraGalleryPermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
                            }
                        }
                        break;
                }
            }
        });
        mBuilder.show();
    }

    /**
     * The picked image URI comes back in the GALLERY branch of onActivityResult.
     */
    public void choosePhotoFromGallary() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, GALLERY);
    }

    /**
     * Registered in a field initializer, during fragment construction, which meets the requirement
     * that registerForActivityResult be called before the fragment is created; a denial shows an
     * explanatory dialog and nothing else.
     */
    final ActivityResultLauncher<String> requestCameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
            new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean result) {
                    if(result) {
                        takePhotoFromCamera();
                    } else {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext())
                                .setTitle(getString(R.string.permissions_denied))
                                .setMessage(R.string.camera_permission)
                                .setCancelable(true)
                                .setPositiveButton("OK", null);
                        dialog.show();
                    }
                }
            });

    /**
     * Same pattern for gallery access: on a grant the gallery opens, on a denial the files
     * permission message is shown.
     */
    final ActivityResultLauncher<String> requestCameraGalleryPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
            new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean result) {
                    if(result) {
                        choosePhotoFromGallary();
                    } else {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext())
                                .setTitle(R.string.permissions_denied)
                                .setMessage(getString(R.string.files_permission))
                                .setCancelable(true)
                                .setPositiveButton("OK", null);
                        dialog.show();
                    }
                }
            });

    /**
     * Same pattern for documents: on a grant the PDF picker opens.
     */
    final ActivityResultLauncher<String> requestDocumentPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
            new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean result) {
                    if(result) {
                        pickPDF();
                    } else {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext())
                                .setTitle(R.string.permissions_denied)
                                .setMessage(getString(R.string.files_permission))
                                .setCancelable(true)
                                .setPositiveButton("OK", null);
                        dialog.show();
                    }
                }
            });

    /**
     * Launches the camera only when an app can handle the capture intent and the temp file was
     * created; an IOException leaves photoFile null, so nothing is launched. EXTRA_OUTPUT makes
     * the camera write the full picture to the file, and the authority must match a FileProvider
     * declared in the manifest.
     */
    private void takePhotoFromCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {

            }
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(getContext(),
                        "com.norralix.eventsbox.provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, CAMERA);
            }
        }
    }

    /**
     * Creates an empty .jpg in the app-specific pictures folder, named JPEG_ plus a
     * yyyyMMdd_HHmmss timestamp plus a random suffix from createTempFile, and records its path for
     * the CAMERA result.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,
                ".jpg",
                storageDir
        );
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; a cancelled picker leaves the fields as they were.
        if (resultCode == Activity.RESULT_OK) {
            // Loads the picked image, fits it within 800 pixels and stores it, with its Base64
            // JPEG value, on the field chosen earlier; the fragment's working bitmap keeps it so
            // rotation continues from it.
            if (requestCode == GALLERY) {
                if (data == null) {
                    return;
                }
                Uri contentURI = data.getData();
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contentURI);
                    bitmap = scaleDown(bitmap, 800, true);
                    for (Join join : joinArrayList) {
                        if (join.getId() == id_photo_selected) {
                            join.setBitmap(bitmap);
                            join.setValue(bitMapToString(bitmap));
                        }
                    }
                    joinAdapter.notifyDataSetChanged();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Failed!", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == CAMERA) {
                // The capture intent gives back no image data for EXTRA_OUTPUT, so the picture is
                // read from the recorded file and fitted within 1200 pixels; the working bitmap is
                // not set here, so a later rotation starts from the image the adapter passes in.
                File file = new File(mCurrentPhotoPath);
                Bitmap bitmap1 = null;
                try {
                    bitmap1 = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Uri.fromFile(file));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bitmap1 != null) {
                    bitmap1 = scaleDown(bitmap1, 1200, true);
                    for (Join join : joinArrayList) {
                        if (join.getId() == id_photo_selected) {
                            join.setBitmap(bitmap1);
                            join.setValue(bitMapToString(bitmap1));
                        }
                    }
                    joinAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == COUNTRY) {
                // The returned Join only identifies the field; the chosen country text comes from
                // the separate "country" extra.
                Join join = (Join) data.getSerializableExtra("join");
                String value = data.getStringExtra("country");
                for (Join join1 : joinArrayList) {
                    if (join1.getId() == join.getId()) {
                        join1.setValue(value);
                    }
                }
                joinAdapter.notifyDataSetChanged();
            } else if (requestCode == OPTION) {
                // Copies the edited value and replaces the field's option list with the one
                // returned by the selection screen.
                Join join = (Join) data.getSerializableExtra("join");
                for (Join join1 : joinArrayList) {
                    if (join1.getId() == join.getId()) {
                        join1.setValue(join.getValue());
                        join1.getJoinOptions().clear();
                        join1.setJoinOptions(join.getJoinOptions());
                    }
                }
                joinAdapter.notifyDataSetChanged();
            } else if (requestCode == FILE_IMAGE) {
                if (data == null) {
                    return;
                }
                // Reads an image as an attachment: fitted within 800 pixels, stored as Base64 JPEG
                // in the file data slot, with the provider's display name as file name.
                Uri contentURI = data.getData();
                try {
                    Bitmap fileBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contentURI);
                    fileBitmap = scaleDown(fileBitmap, 800, true);
                    String fileName = "";
                    File f = new File(contentURI.toString());
                    String file_str = contentURI.toString();
                    Cursor returnCursor = getActivity().getContentResolver().query(contentURI, null, null, null, null);
                    int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    returnCursor.moveToFirst();
                    fileName = returnCursor.getString(nameIndex);
                    for (Join join : joinArrayList) {
                        if (join.getId() == id_file) {
                            join.setPdf_file_base_64(bitMapToString(fileBitmap));
                            join.setPdf_file_name(fileName);
                        }
                    }
                    joinAdapter.notifyDataSetChanged();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == FILE_PDF) {
                Uri pdfuri = data.getData();
                File f = new File(pdfuri.toString());
                String file_str = pdfuri.toString();
                String path = f.getAbsolutePath();
                String result = "";
                if (file_str.startsWith("content://")) {
                    Cursor cursor = null;
                    try {
                        cursor = getActivity().getApplicationContext().getContentResolver().query(pdfuri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        }
                    } finally {
                        cursor.close();
                    }
                } else if (file_str.startsWith("file://")) {
                    result = f.getName();
                }
                // The whole document is read into memory and Base64-encoded; any failure is logged
                // and the field keeps its previous file data.
                try (InputStream inputStream = getActivity().getContentResolver().openInputStream(pdfuri)) {
                    byte[] pdfInBytes = readBytes(inputStream);
                    String base64File = Base64.encodeToString(pdfInBytes, Base64.DEFAULT);
                    for (Join join : joinArrayList) {
                        if (join.getId() == id_file) {
                            join.setPdf_file_base_64(base64File);
                            join.setPdf_file_name(result);
                        }
                    }
                    joinAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == LINKEDIN) {
                // The dialog stays up through the profile fetch and link request, whose handlers
                // dismiss it.
                PD.show();
                getLinkedinProfile(data.getStringExtra("access_token"));
            }
        }
    }

    /**
     * Copies the stream in 1024-byte reads until read returns -1; a 2500-byte stream takes at
     * least three reads, and an empty stream gives an empty array.
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, bytesRead);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Scales so the longer side equals maxImageSize while keeping the aspect ratio. Example:
     * 4000x3000 at 800 gives ratio min(0.2, 0.267) = 0.2 and 800x600; images smaller than the
     * limit are enlarged, so 400x300 becomes 800x600.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                                   boolean filter) {
        float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());
        return Bitmap.createScaledBitmap(realImage, width, height, filter);
    }

    /**
     * Writes the saved fields to the local database off the main thread; it returns null and does
     * nothing on completion.
     */
    public class updateUserTask extends AsyncTask<ArrayList<Join>, String, String> {

        @Override
        protected String doInBackground(ArrayList<Join>... arrayLists) {
            updateUserFields(arrayLists[0]);
            return null;
        }
    }

    /**
     * Encodes at JPEG quality 100; Base64.DEFAULT inserts line breaks into the output text.
     */
    public String bitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    /**
     * Posts the field_update action with the JSON array as text; the list is passed along so the
     * response handler can store the same fields locally. A network error shows a toast and
     * dismisses the progress dialog.
     */
    private void updateUser(JSONArray jsonArray, ArrayList<Join> list) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.events-app.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJsonUpdateUser(response, list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                PD.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "field_update");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("fields", String.valueOf(jsonArray));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * With error 0 a non-empty "photo" from the server is stored locally, the fields are written
     * in the background and the attendee refresh begins, leaving the dialog up until updateDone;
     * any other error code only dismisses the dialog.
     */
    public void parseJsonUpdateUser(String response, ArrayList<Join> list) throws JSONException {
        JSONObject obj = new JSONObject(response);
        int error = obj.getInt("error");
        String errorName = obj.getString("error_name");
        String new_lang = "";

        if (error == 0) {
            for (Join join : list) {
                if (join.getRef().equals("lang")) {
                    new_lang = join.getValue();
                    continue;
                }
            }
            String attendee_photo = obj.getString("photo");
            if (!attendee_photo.equals("")) {
                joinDAOImplem.updatePhoto(eventDatabase, attendee_photo, getActivity());
            }
            new updateUserTask().execute(list);
            getNewAttendees();
        } else {
            PD.dismiss();
        }
    }

    /**
     * Runs on the AsyncTask thread; image fields (type 4) are skipped here, and the photo returned
     * by the server is stored separately through updatePhoto.
     */
    public void updateUserFields(ArrayList<Join> list){
        if (joinDAOImplem != null && eventDatabase != null) {
            for (Join join : list) {
                if(join.getType() != 4){
                    joinDAOImplem.updateField(eventDatabase, join, getActivity());
                }
            }
        }
    }

    /**
     * Image fields get the required-photo message and all other types the generic complete-fields
     * message; the dialog can only be closed with OK.
     */
    public void alertCompleteAllFields(int type) {
        String message = "";
        if(type == 4){
            message = getResources().getString(R.string.required_photo);
        } else {
            message = getResources().getString(R.string.complete_fields);
        }
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setCancelable(false);
        builder1.setTitle(getResources().getString(R.string.app_name));
        builder1.setMessage(message);
        builder1.setNegativeButton(
                "OK", null);
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * setDuration overrides LENGTH_LONG, so the saved message stays until dismissed. The host
     * activity must implement MenuHomeClicked or the cast throws ClassCastException.
     */
    private void updateDone(){
        PD.dismiss();
        Snackbar.make((RelativeLayout) getActivity().findViewById(R.id.dynamic_profile_layout), R.string.edit_profile_saved, Snackbar.LENGTH_LONG).setDuration(Snackbar.LENGTH_INDEFINITE).show();
        MenuHomeClicked menuHomeClicked = (MenuHomeClicked) getActivity();
        if (menuHomeClicked != null) {
            menuHomeClicked.profileUpated();
        }
    }

    /**
     * Requests attendees changed since the stored last-update date. Success parses them on a
     * background task before finishing; an error finishes straight away, so the save still ends
     * even if this refresh fails.
     */
    public void getNewAttendees(){
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.events-app.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (isAdded() && getActivity() != null) {
                    new getNewAttendeesTask().execute(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (isAdded() && getActivity() != null) {
                    updateDone();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "attendee_get_news");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("date", PreferencesNorralix.getAttendeeLastUpdate(getActivity()));
                params.put("os", "android");
                params.put("all", "1");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Parses on a background thread; onPostExecute runs on the main thread and finishes the save
     * if the fragment is still attached, even when parsing failed and was only logged.
     */
    private class getNewAttendeesTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                parseJSONgetNewAttendees(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isAdded() && getActivity() != null) {
                updateDone();
            }
        }
    }

    /**
     * Stores the server's date_host as the new last-update date, then maps the name, last_name,
     * position and company refs to their field ids (0 when absent) so each result can be built
     * into an Attendee and inserted locally.
     */
    private void parseJSONgetNewAttendees(String response) throws JSONException {
        Gson gson = new Gson();
        JSONObject obj = new JSONObject(response);
        int error = obj.getInt("error");
        String errorName = obj.getString("error_name");
        String date_host = obj.getString("date_host");

        if (error == 0) {
            PreferencesNorralix.setAttendeeLastUpdate(getActivity(), date_host);
            int id_nameItem = 0  , id_lastnameItem = 0, id_positionItem = 0, id_companyItem = 0;

            ArrayList<Join> list = PreferencesNorralix.getDynamicFields(getActivity());
            for (Join join : list) {
                switch (join.getRef()) {
                    case "name":
                        id_nameItem = join.getId();
                        break;
                    case "last_name":
                        id_lastnameItem = join.getId();
                        break;
                    case "position":
                        id_positionItem = join.getId();
                        break;
                    case "company":
                        id_companyItem = join.getId();
                        break;
                }
            }
            JSONArray jsonObject = obj.getJSONArray("results");
            for (int i = 0; i < jsonObject.length(); i++) {
                JSONObject myObjetc = jsonObject.getJSONObject(i);
                Attendee attendee = new Attendee(myObjetc, gson, id_nameItem, id_lastnameItem, id_positionItem, id_companyItem);
                attendeeDAOImplem.dynamicInsert(attendee, eventDatabase, getActivity());
            }
        }
    }

    /**
     * Posts user_unlink_linkedin; each path that runs while the fragment is attached dismisses the
     * progress dialog.
     */
    private void unlinkLinkedinAccount() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.events-app.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (isAdded() && getActivity() != null) {
                    try {
                        parseJsonUnlinkLinkedinAccount(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        PD.dismiss();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (isAdded() && getActivity() != null) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    PD.dismiss();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "user_unlink_linkedin");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("user", PreferencesNorralix.getId(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                params.put("api_key", "YOUR_API_KEY");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Success clears the LinkedIn id in the adapter; any other error code shows the generic
     * network message.
     */
    public void parseJsonUnlinkLinkedinAccount(String response) throws JSONException {
        JSONObject obj = new JSONObject(response);
        int error = obj.getInt("error");
        String errorName = obj.getString("error_name");

        if (error == 0) {
            joinAdapter.changeIdLinkedin("");
        } else {
            Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
        PD.dismiss();
    }

    /**
     * GET with the access token as a Bearer header; success parses the profile and starts linking,
     * and any failure shows a toast and dismisses the dialog.
     */
    private void getLinkedinProfile(String access_token) {
        StringRequest request = new StringRequest(Request.Method.GET, linkedin_profile_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (isAdded() && getActivity() != null) {
                    try {
                        parseJSONgetLinkedinProfile(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        PD.dismiss();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (isAdded() && getActivity() != null) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    PD.dismiss();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + access_token);
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Only the profile's "id" is read; if it is missing, JSONException reaches the caller, which
     * shows a toast and dismisses the dialog.
     */
    private void parseJSONgetLinkedinProfile(String response) throws JSONException {
        String id_linkedin = "";
        JSONObject obj = new JSONObject(response);
        id_linkedin = obj.getString("id");
        linkLinkedinAccount(id_linkedin);
    }

    /**
     * Reuses the field_update action but sends id_linkedin instead of a fields array.
     */
    private void linkLinkedinAccount(String id_linkedin) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.events-app.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (isAdded() && getActivity() != null) {
                    try {
                        parseJsonLinkLinkedinAccount(response, id_linkedin);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        PD.dismiss();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (isAdded() && getActivity() != null) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    PD.dismiss();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "field_update");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("id_linkedin", id_linkedin);
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                params.put("api_key", "YOUR_API_KEY");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Error 0 stores the id in the adapter, error 5 shows the message for an account already
     * linked elsewhere, other codes show the generic message; the dialog is dismissed in every
     * branch.
     */
    public void parseJsonLinkLinkedinAccount(String response, String id_linkedin) throws JSONException {
        JSONObject obj = new JSONObject(response);
        int error = obj.getInt("error");
        String errorName = obj.getString("error_name");

        if (error == 0) {
            joinAdapter.changeIdLinkedin(id_linkedin);
        } else if (error == 5) {
            Toast.makeText(getActivity(), "" + getResources().getString(R.string.linkedin_another_account_linked), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
        PD.dismiss();
    }
}
