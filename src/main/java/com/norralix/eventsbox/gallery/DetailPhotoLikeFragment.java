/*
 * Shows one gallery photo with its description, its like count and the attendee who posted it, and
 * lets the user toggle a like on it. newInstance stores the photo in the arguments, and onCreate
 * reads it back. onCreateView then reloads the photo and the poster from the local EventDatabase
 * through the DAO factory, fills the views and wires the click handlers. Tapping the heart calls
 * likePhoto, which posts a Volley request. A reply with error 0 goes through parseJSONlikePhoto to
 * clickLikePhoto, which updates the count, the icon and the stored photo, so the photo field is
 * shared state across these steps.
 */
package com.norralix.eventsbox.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.attendees.DetailAttendeeActivity;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.Photo;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailPhotoLikeFragment extends Fragment {

    private Photo photo;
    private ImageView imageAttendee;
    private TextView noImage, nameAttendee, descPhoto, number_likes;
    private ImageView imagePhoto, likes;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private Attendee attendee;
    private ConstraintLayout layoutAttendee;
    private EventDatabase eventDatabase;
    private PhotoDAOImplem photoDAOImplem;
    private ArrayList<Attendee> attendees;

    /**
     * Creates the fragment with the photo placed in its arguments under "photo", where onCreate
     * expects to find it.
     */
    public static DetailPhotoLikeFragment newInstance(Photo photo)
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable("photo", photo);
        DetailPhotoLikeFragment detailPhotoLikeFragment = new DetailPhotoLikeFragment();
        detailPhotoLikeFragment.setArguments(bundle);
        return detailPhotoLikeFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This needs the arguments set by newInstance; a fragment built any other way has none,
        // and this line would then throw.
        photo = (Photo) getArguments().getSerializable("photo");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_detail_photo_like, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        photoDAOImplem = daoFactory.createPhotoDAOImplem();
        attendees = new ArrayList<>();

        imageAttendee = root.findViewById(R.id.detailPhotoImageAttendee);
        noImage = root.findViewById(R.id.detailPhotoNoImageAttendee);
        imagePhoto = root.findViewById(R.id.detailPhotoImage);
        nameAttendee = root.findViewById(R.id.detailPhotoName);
        descPhoto = root.findViewById(R.id.detailPhotoDesc);
        likes = root.findViewById(R.id.detailphotoLike);
        number_likes = root.findViewById(R.id.detailphotoLikeText);
        layoutAttendee = root.findViewById(R.id.detailLayout);

        // Reloads the photo by id from the local database and replaces the copy from the
        // arguments. The likes and my_like values shown then reflect any toggle saved earlier by
        // clickLikePhoto.
        photo = photoDAOImplem.selectPhoto(eventDatabase, photo.getId(), getActivity());

        attendee = attendeeDAOImplem.selectAttendee(eventDatabase, photo.getUser(), getActivity());

        descPhoto.setText(photo.getDesc());

        // An empty image string skips loading, so the photo view keeps its layout default.
        if(!photo.getImage().equals("")){
            Picasso.get().load(photo.getImage()).into(imagePhoto);
        }

        if(!attendee.getImg(getActivity()).equals("")){
            Picasso.get()
                    .load(attendee.getImg(getActivity()))
                    .into(imageAttendee);
            noImage.setVisibility(View.GONE);
            imageAttendee.setVisibility(View.VISIBLE);
        }else{
            imageAttendee.setVisibility(View.INVISIBLE);
            noImage.setVisibility(View.VISIBLE);

            // An attendee whose id is 0 always shows "-". Otherwise the first letter of the first
            // name is shown, for example "A" for "Ana", and an empty name also gives "-".
            if(attendee.getId() != 0){
                if(!attendee.getName(getContext()).equals("")) {
                    String element = String.valueOf(attendee.getName(getContext()).charAt(0));
                    noImage.setText(element);
                }else{
                    noImage.setText("-");
                }
            }else{
                noImage.setText("-");
            }
            noImage.setAlpha(0.7f);
            // The cast requires the placeholder's background in the layout to be a
            // GradientDrawable. Recolouring it tints the initial's circle with the colour from
            // PreferencesNorralix.
            GradientDrawable backgroundNo = (GradientDrawable)noImage.getBackground();
            backgroundNo.setColor(PreferencesNorralix.getColor(getContext()));
            noImage.setBackground(backgroundNo);
        }

        // A my_like of 1 shows the filled heart, and any other value shows the outline.
        if(photo.getMy_like() == 1){
            likes.setImageDrawable(getResources().getDrawable(R.drawable.ic_like_board));
        }else{
            likes.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_border_black_24dp));
        }

        likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only 0 counts as not liked and sends an add; any other value sends a remove. The
                // listener reads the field, so it sees the photo as updated by earlier toggles.
                if(photo.getMy_like() == 0){
                    likePhoto("gallery_add_like", photo);
                }else{
                    likePhoto("gallery_remove_like", photo);
                }
            }
        });

        number_likes.setText(photo.getLikes()  + " " + getString(R.string.likes));

        imagePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentZoom = new Intent(getActivity(), DetailPhotoZoomActivity.class);
                // Passes the host activity's current pager page to the zoom screen, so it opens on
                // the page currently shown in the pager.
                intentZoom.putExtra("index",DetailPhotoActivity.viewPagerDetail.getCurrentItem());
                startActivity(intentZoom);
            }
        });

        // An empty first name is treated as a deleted user. The attendee row is then not clickable
        // and shows the user_deleted text instead.
        if(!attendee.getName(getContext()).equals("")){
            layoutAttendee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    attendees.clear();
                    attendees.add(attendee);
                    Intent intentDetailAttendee = new Intent(getActivity(), DetailAttendeeActivity.class);
                    // The detail screen gets a one-item list, with index 0 and "single" set to 1,
                    // so it opens on just this attendee.
                    intentDetailAttendee.putExtra("listaAttendees",attendees);
                    intentDetailAttendee.putExtra("indexAttendee",0);
                    intentDetailAttendee.putExtra("single",1);
                    startActivity(intentDetailAttendee);
                }
            });

            nameAttendee.setText(attendee.getName(getActivity()) + " " + attendee.getLastName(getContext()));
        }else{
            nameAttendee.setText(getResources().getString(R.string.user_deleted));
        }

        return root;
    }

    private void likePhoto (final String action, final Photo photo){
        // Kept for the request body, which Volley builds later, when the fragment may be detached.
        final Context context = getContext();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply can arrive after the fragment is detached. Parsing is skipped then,
                // because clickLikePhoto needs views, resources and the activity.
                if (isAdded() && getActivity() != null) {
                    try {
                        parseJSONlikePhoto(response, action, photo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }){
            @Override
            protected Map<String, String> getParams(){
                // Builds the POST form, with the action chosen by the click handler, the photo id,
                // the stored token and event id, and the device language.
                Map<String, String> params = new HashMap<String, String>();
                params.put("action",action);
                params.put("photo",String.valueOf(photo.getId()));
                params.put("token",PreferencesNorralix.getToken(context));
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(context)));
                params.put("os","android");
                params.put("lang",  Locale.getDefault().getLanguage());

                return params;
            }
        };

        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }
    private void parseJSONlikePhoto(String response, String action, Photo photo) throws JSONException {

        JSONObject jsonObject;
        jsonObject = new JSONObject(response);
        // getInt and getString throw when "error" or "error_name" is missing. The exception is
        // caught in onResponse and no like change is applied.
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");
        if(error == 0){
            // The new state is the opposite of my_like at the time the reply arrives, with 0
            // becoming 1 (+1) and anything else becoming 0 (-1).
            if(photo.getMy_like() == 0){
                clickLikePhoto(photo, 1, 1);
            }else{
                clickLikePhoto(photo,0, -1);
            }
        }

    }

    public void clickLikePhoto(Photo photo, int my_like, int pos_neg){
        photo.setMy_like(my_like);
        // The count never goes below zero, so removing a like at 0 stays at 0. Otherwise, for
        // example, 3 likes with pos_neg -1 gives 2, and 3 with +1 gives 4.
        if(photo.getLikes() == 0 && pos_neg == -1){
            number_likes.setText("0" + " " + getString(R.string.likes));
            photo.setLikes(0);
        }else{
            int likes = photo.getLikes() + pos_neg;
            number_likes.setText(likes + " " + getString(R.string.likes));
            photo.setLikes(likes);
        }
        // Saves the changed photo locally, so the next selectPhoto in onCreateView reads the new
        // count and like state.
        photoDAOImplem.insert(photo, eventDatabase, getActivity());

        if(my_like == 1){
            likes.setImageDrawable(getResources().getDrawable(R.drawable.ic_like_board));
        }else{
            likes.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_border_black_24dp));
        }
    }
}
