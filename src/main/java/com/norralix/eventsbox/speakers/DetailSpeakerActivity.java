/*
 * Shows speaker profiles in a swipeable ViewPager, one ProfileSpeakerFragment per speaker, with a
 * copy of the last speaker before the first and of the first after the last so swiping past either
 * end wraps around. The speaker list comes from the "listaSpeakers" intent extra or, without it,
 * from MapSpeakers2Fragment's static list, and "indexSpeaker" picks the starting speaker. A
 * page-change listener keeps auxSpeaker, speakerPosition and the options menu's chat and favourite
 * items in step with the shown speaker, and it reads the menu field that onCreateOptionsMenu sets.
 * The favourite toggle goes through changeFav, which stores the choice locally or, with a session
 * token, after the server confirms it in parseChangeFav.
 */
package com.norralix.eventsbox.speakers;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.AccesPageAPI;
import com.norralix.eventsbox.api.PreferencesFavs;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.messages.MessageActivity;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.Speaker;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailSpeakerActivity extends AppCompatActivity {

    /**
     * Last position the pager reported, padding positions included.
     */
    private int currentPage;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    /**
     * Speaker currently shown; the favourite toggle and parseChangeFav read it, and each real page
     * selection replaces it.
     */
    private Speaker auxSpeaker;
    private ArrayList<Speaker> speakerArrayList;

    /**
     * indexSpeaker is the starting position, shifted by one once padding is added; speakerPosition
     * is the last real page and picks the speaker for the chat action.
     */
    private int indexSpeaker, speakerPosition;

    private Speaker speaker;

    /**
     * Set in onCreateOptionsMenu and null before that call.
     */
    private Menu menu;

    private ViewPager viewPagerDetail;
    private FragmentPagerAdapter adapterViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_speaker);

        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        speakerArrayList = new ArrayList<>();

        if(getIntent().hasExtra("listaSpeakers")){
            // Copying into a new ArrayList means the padding below changes this copy, not the list
            // held in the extra.
            speakerArrayList = new ArrayList<>((ArrayList<Speaker>) getIntent().getSerializableExtra("listaSpeakers"));
            indexSpeaker = getIntent().getIntExtra("indexSpeaker", 0);
            // With an empty list, or an index outside it, get throws IndexOutOfBoundsException;
            // the default index is 0.
            speaker = speakerArrayList.get(indexSpeaker);
            auxSpeaker = speakerArrayList.get(indexSpeaker);
        } else {
            // The copy keeps the wrap-around padding out of MapSpeakers2Fragment's static list.
            speakerArrayList = new ArrayList<>(MapSpeakers2Fragment.speakerArrayList);
            indexSpeaker = getIntent().getIntExtra("indexSpeaker", 0);
            speaker = speakerArrayList.get(indexSpeaker);
            auxSpeaker = speakerArrayList.get(indexSpeaker);
        }


        viewPagerDetail = (ViewPager) findViewById(R.id.viewPagerDetailSpeaker);

        // Wrap-around pages: a copy of the last speaker first and of the first speaker last
        if(speakerArrayList.size() > 1){
            // Example with [A, B, C]: inserting C at 0 gives [C, A, B, C], then get(1) is A,
            // giving [C, A, B, C, A]. A single speaker gets no padding and no wrapping.
            speakerArrayList.add(0, speakerArrayList.get(speakerArrayList.size()-1));
            speakerArrayList.add(speakerArrayList.get(1));

            // After padding each real speaker sits one position later, so starting index 0 (A)
            // becomes page 1.
            indexSpeaker += 1;
        }

        List<Fragment> fragments = new ArrayList<>();

        for (Speaker tempSpeaker: speakerArrayList) {
            // Copies get their own fragment for the same speaker id, so both ends of the pager
            // show real profiles.
            fragments.add(ProfileSpeakerFragment.newInstance(tempSpeaker.getId()));
        }

        adapterViewPager = new MyPagerAdapter(getSupportFragmentManager(), fragments);
        viewPagerDetail.setAdapter(adapterViewPager);
        viewPagerDetail.setPageTransformer(true, new ZoomOutPageTransformer());
        // The listener is attached after this call, so the starting page does not run
        // onPageSelected; onCreateOptionsMenu sets up the menu for it instead.
        viewPagerDetail.setCurrentItem(indexSpeaker);
        speakerPosition = indexSpeaker;

        viewPagerDetail.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                currentPage = position;

                if (currentPage == 0){
                    // Reaching a copy page jumps to its real page without animating back. In [C,
                    // A, B, C, A], landing on 0 goes to size-2 = 3 (the real C), and landing on 4
                    // goes to 1 (the real A); that jump fires this listener again for the real
                    // page.
                    viewPagerDetail.setCurrentItem(speakerArrayList.size() - 2);

                } else if (currentPage == speakerArrayList.size()-1){
                    viewPagerDetail.setCurrentItem(1);
                } else {
                    setTitle(speakerArrayList.get(currentPage).getName());
                    speakerPosition = currentPage;

                    // Records a view of the shown speaker's id through AccesPageAPI each time a
                    // real page is selected.
                    AccesPageAPI accesPageAPI = new AccesPageAPI(getApplicationContext(), 48);
                    accesPageAPI.addInteractionContent(speakerArrayList.get(currentPage).getId());

                    Speaker auxSpeaker = speakerArrayList.get(currentPage);

                    DetailSpeakerActivity.this.auxSpeaker = auxSpeaker;

                    // A networking value of 2 hides chat for every speaker; otherwise chat shows
                    // only for speakers whose user id is not 0, matching onCreateOptionsMenu.
                    if (PreferencesNorralix.getNetworkingActivated(getApplicationContext()) == 2){
                        menu.findItem(R.id.item_chat_speaker).setVisible(false);
                    } else {
                        menu.findItem(R.id.item_chat_speaker).setVisible((auxSpeaker.getUser() != 0));
                    }

                    // A favourite value of 0 shows the empty star, and any other value shows the
                    // filled star.
                    if (auxSpeaker.getFavorite(getApplicationContext()) == 0){
                        menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(R.drawable.ic_star_new_empty));
                    } else {
                        menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(R.drawable.ic_star_new));
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }

        if (itemId == R.id.item_chat_speaker) {
            // The attendee is looked up by the user id of the speaker at speakerPosition, not by
            // auxSpeaker.
            Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, speakerArrayList.get(speakerPosition).getUser(), getApplicationContext());

            // An attendee with networking set to 2 gets a toast, and the tap is consumed without
            // opening a chat.
            if(attendee.getNetworking() == 2){
                Toast.makeText(this, "Networking deactivated", Toast.LENGTH_SHORT).show();
                return true;
            }

            // When the attendee id is 0, no chat opens and the call falls through to the
            // superclass.
            if (attendee.getId() != 0) {
                Intent intent = new Intent(getApplicationContext(), MessageActivity.class);
                Bundle extras = new Bundle();
                extras.putInt("idUser", attendee.getId());
                extras.putString("name", attendee.getName(getApplicationContext()));
                extras.putString("urlImage", attendee.getImg(getApplicationContext()));
                extras.putSerializable("attendee", attendee);

                intent.putExtras(extras);
                startActivity(intent);
                return true;
            }
        } else if (itemId == R.id.item_favorite_speaker) {
            // Toggles: a current value of 1 requests 0, and any other value requests 1; the call
            // then falls through to the superclass.
            if (auxSpeaker.getFavorite(getApplicationContext()) == 1){
                changeFav(0);
            } else {
                changeFav(1);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shared static flag is reset each time this activity comes back to the foreground.
        ProfileSpeakerFragment.interacted = false;
    }

    /**
     * fav is the target state, 0 to remove and 1 to add, applied to auxSpeaker either at once or
     * when the server reply reaches parseChangeFav.
     */
    public void changeFav (final int fav) {
        // Without a session token the favourite is only stored locally
        if (PreferencesNorralix.getToken(getApplicationContext()).equals("")){
            if (fav == 0) {
                menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(R.drawable.ic_star_new_empty));
                PreferencesFavs.deleteFavoriteSpeaker(getApplicationContext(), auxSpeaker.getId());

            } else {
                menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(R.drawable.ic_star_new));

                PreferencesFavs.addFavoriteSpeaker(getApplicationContext(), auxSpeaker.getId());
            }
        } else {
            // With a token, the icon and the local store change only after the server answers with
            // code 0; a request error shows the no-internet toast and changes nothing. The speaker
            // is taken at the tap, so a swipe before the reply does not change which one is set.
            final Speaker favSpeaker = auxSpeaker;
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.example/api/favorites.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        parseChangeFav(response, fav, favSpeaker);
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String,String> getParams(){
                    Map<String,String> params = new HashMap<String, String>();
                    params.put("action","set");
                    params.put("os","android");
                    params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                    params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                    params.put("type", "speaker");
                    // set is the requested state, 0 or 1 as chosen in onOptionsItemSelected;
                    // content is the id of the speaker shown at the tap.
                    params.put("set", String.valueOf(fav));
                    params.put("content", String.valueOf(favSpeaker.getId()));

                    return params;
                }
            };

            // The request is queued on the app-wide Volley queue, and its listeners run later on
            // the main thread.
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
        }
    }

    public void parseChangeFav(String response, int fav, Speaker favSpeaker) throws JSONException, IOException {

        // The reply must be a JSON object with an "error" object holding "code" and "message"; a
        // missing key throws JSONException, which onResponse catches and prints, leaving the icon
        // and the store unchanged.
        JSONObject jsonObject = new JSONObject(response);

        int codeError = jsonObject.getJSONObject("error").getInt("code");
        String messageError = jsonObject.getJSONObject("error").getString("message");

        if(codeError == 0) {
            if (fav == 0) {
                // This compares references, so the star changes only if the shown speaker is still
                // the tapped object; a wrap-around copy holds the same object, so it counts as the
                // same speaker.
                if (favSpeaker == auxSpeaker)
                    menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(R.drawable.ic_star_new_empty));
                // The local store changes for the tapped speaker even when the user has swiped
                // elsewhere.
                PreferencesFavs.deleteFavoriteSpeaker(getApplicationContext(), favSpeaker.getId());

            } else {
                if (favSpeaker == auxSpeaker)
                    menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(R.drawable.ic_star_new));

                PreferencesFavs.addFavoriteSpeaker(getApplicationContext(), favSpeaker.getId());
            }

        } else {
            // Any non-zero code shows the server's message and changes nothing.
            Toast.makeText(getApplicationContext(), messageError, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat_speakers, menu);
        // Kept so the page listener and the favourite methods can update these items later.
        this.menu = menu;

        // indexSpeaker already includes the padding shift, so this is the speaker on the starting
        // page.
        Speaker speaker = speakerArrayList.get(indexSpeaker);
        menu.findItem(R.id.item_chat_speaker).setVisible((speaker.getUser() != 0)
                && PreferencesNorralix.getNetworkingActivated(getApplicationContext()) != 2);

        if (speaker.getFavorite(getApplicationContext()) == 0){
            menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(R.drawable.ic_star_new_empty));
        } else {
            menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(R.drawable.ic_star_new));
        }

        // The favourite item shows only while getPermsFavs returns true.
        menu.findItem(R.id.item_favorite_speaker).setVisible(true);
        if (!PreferencesNorralix.getPermsFavs(getApplicationContext())) {
            menu.findItem(R.id.item_favorite_speaker).setVisible(false);
        }

        return true;
    }

    /**
     * Animates pages during a swipe: the page leaving to the left moves normally, and the page
     * coming from the right is held in place as it fades and grows.
     */
    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.75f;

        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            // Below -1 the page is fully off-screen to the left, and above 1 to the right, so it
            // is made invisible.
            if (position < -1) {
                view.setAlpha(0f);
            } else if (position <= 0) {
                view.setAlpha(1f);
                view.setTranslationX(0f);
                view.setScaleX(1f);
                view.setScaleY(1f);
            } else if (position <= 1) {
                view.setAlpha(1 - position);
                // Moving by -position times the width cancels the pager's own slide, so the
                // incoming page stays centred under the outgoing one.
                view.setTranslationX(pageWidth * -position);
                // Scale runs from 0.75 at position 1 to 1 at position 0; at 0.5 it is 0.75 + 0.25
                // × 0.5 = 0.875, with alpha 0.5.
                float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
            } else {
                view.setAlpha(0f);
            }
        }
    }

    /**
     * Serves the fragments that onCreate built, one per page in the padded list, by position.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments;

        public MyPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);

            // Clears the list that the manager returns for its fragments before the new list is
            // kept.
            if (fm.getFragments() != null){
                fm.getFragments().clear();
            }

            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // One prebuilt fragment per padded entry, copies included, so page positions match
            // speakerArrayList.
            return fragments.get(position);
        }

    }
}
