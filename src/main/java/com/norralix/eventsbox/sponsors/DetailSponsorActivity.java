/*
 * Shows a swipeable pager of sponsor detail pages, built from the serialized sponsor list and
 * start index passed in the launching intent, and keeps an action-bar favorite star in step with
 * the page on screen. Each sponsor that points to an exhibitor found in the local database gets an
 * exhibitor profile page; every other sponsor gets a DetailSponsorFragment. The field `sponsor`
 * follows the selected page and is what the favorite toggle acts on. With an empty stored token
 * the toggle writes to local favorite preferences at once; otherwise it posts the change and
 * applies it only after a reply whose error code is 0.
 */
package com.norralix.eventsbox.sponsors;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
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
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.exhibitor.ExhibitorDAOImplem;
import com.norralix.eventsbox.exhibitor2.ProfileExhibitor2Fragment;
import com.norralix.eventsbox.model.Exhibitor;
import com.norralix.eventsbox.model.Sponsor;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailSponsorActivity extends AppCompatActivity {

    /**
     * One fragment per entry of sponsorArrayList, in the same order, so pager position i always
     * shows sponsor i.
     */
    private List<Fragment> detailContactFragments;
    private FragmentPagerAdapter adapterViewPager;
    private ViewPager viewPagerDetail;

    /**
     * Sponsor on screen, replaced in onCreate and on every page selection; changeFav and the star
     * icon read it.
     */
    private Sponsor sponsor = new Sponsor();
    /**
     * Start position from the intent, default 0. onCreateOptionsMenu also reads it, so the first
     * star icon reflects the starting sponsor.
     */
    private int indexSponsor;

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private ExhibitorDAOImplem exhibitorDAOImplem;

    private ArrayList<Sponsor> sponsorArrayList;
    private int currentPage;

    /**
     * Kept from onCreateOptionsMenu so the page listener and favorite handlers can change item
     * icons after the menu is built.
     */
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_sponsor);

        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        exhibitorDAOImplem = daoFactory.createExhibitorDAOImplem();

        sponsorArrayList = new ArrayList<>();
        indexSponsor = getIntent().getIntExtra("indexSponsor",0);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }
        // Gives the shared profile box background a 2-pixel stroke in the event theme color.
        final GradientDrawable gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.background_profile_box);
        gradientDrawable.setStroke(2, PreferencesNorralix.getColor(this));
        viewPagerDetail = findViewById(R.id.viewPagerDetailSponsor);
        // The list must hold at least indexSponsor + 1 entries, because get(indexSponsor) throws
        // otherwise.
        sponsorArrayList = (ArrayList<Sponsor>) getIntent().getSerializableExtra("listaSponsors");
        sponsor = sponsorArrayList.get(indexSponsor);

        detailContactFragments = new ArrayList<>();

        for(Sponsor sponsor : sponsorArrayList) {
            if(sponsor.getExhibitor() != 0) {
                // The DAO returns an exhibitor whose id is 0 when none matches, so that case falls
                // back to the plain sponsor page below.
                Exhibitor exhibitor = exhibitorDAOImplem.selectExhibitor(eventDatabase, sponsor.getExhibitor(), getApplicationContext());
                if(exhibitor.getId() != 0)
                    this.detailContactFragments.add(ProfileExhibitor2Fragment.newInstance(exhibitor.getId()));
                else
                    this.detailContactFragments.add(DetailSponsorFragment.newInstance(sponsor));
            } else {
                this.detailContactFragments.add(DetailSponsorFragment.newInstance(sponsor));
            }
        }

        adapterViewPager = new MyPagerAdapter(getSupportFragmentManager(), detailContactFragments);
        viewPagerDetail.setAdapter((MyPagerAdapter) adapterViewPager);
        // The listener is added after setCurrentItem, so onPageSelected does not fire for the
        // starting page: the title stays empty and no interaction is sent until the first swipe.
        viewPagerDetail.setPageTransformer(true, new ZoomOutPageTransformer());
        viewPagerDetail.setCurrentItem(indexSponsor);
        currentPage = indexSponsor;

        viewPagerDetail.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override

            public void onPageSelected(int position) {
                // Updates the title, reports the new sponsor's id through AccesPageAPI, moves
                // `sponsor` to the new page and refreshes the menu icons.
                currentPage =position;
                setTitle(sponsorArrayList.get(currentPage).getName());
                new AccesPageAPI(getApplicationContext(), 53).addInteractionContent(sponsorArrayList.get(currentPage).getId());
                sponsor = sponsorArrayList.get(currentPage);

                //icona preferito+
                if(PreferencesNorralix.getNetworkingActivated(getApplicationContext()) == 2)
                    menu.findItem(R.id.item_chat_speaker).setVisible(false);

                // A favorite value of 0 shows the empty star; any other value shows the filled
                // one.
                if(sponsor.getFavorite(getApplicationContext()) == 0)
                    menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(R.drawable.ic_star_new_empty));
                else
                    menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(R.drawable.ic_star_new));
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home closes the activity. For the star, a current value of 1 requests 0 and any other
        // value requests 1; that branch still falls through to the superclass result.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        else if (id == R.id.item_favorite_speaker){
            if(sponsor.getFavorite(getApplicationContext()) == 1)
                changeFav(0);
            else
                changeFav(1);
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chat_speakers, menu);
        this.menu = menu;

        // Reads the start index, not currentPage, so the icon set here belongs to the sponsor the
        // activity opened on.
        Sponsor sponsor = sponsorArrayList.get(indexSponsor);

        //icona preferito
        menu.findItem(R.id.item_chat_speaker).setVisible(false);
        if(sponsor.getFavorite(getApplicationContext()) == 0)
            menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(R.drawable.ic_star_new_empty));
        else
            menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(R.drawable.ic_star_new));
        // Made visible first, then hidden again when the favorites permission is off, so the
        // permission check has the final say.
        menu.findItem(R.id.item_favorite_speaker).setVisible(true);

        if(!PreferencesNorralix.getPermsFavs(getApplicationContext())) {
            menu.findItem(R.id.item_favorite_speaker).setVisible(false);
        }
        return true;
    }

    /**
     * fav is the requested state: 0 removes the sponsor from favorites, 1 adds it.
     */
    public void changeFav(final int fav) {

        // An empty token skips the network: the icon and the local preference change at once.
        if(PreferencesNorralix.getToken(getApplicationContext()).equals("")) {
            if(fav == 0) {
                menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(R.drawable.ic_star_new_empty));
                PreferencesFavs.deleteFavoriteSponsor(getApplicationContext(), sponsor.getId());
            } else {
                menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(R.drawable.ic_star_new));
                PreferencesFavs.addFavoriteSponsor(getApplicationContext(), sponsor.getId());
            }
        } else {
            // The sponsor is taken at the tap, so a swipe before the reply does not change which
            // one is set.
            final Sponsor favSponsor = sponsor;
            // POST whose form fields come from getParams below. The reply goes to parseChangeFav
            // together with the sponsor captured at the tap.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.norralix.com/api/favorites.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        parseChangeFav(response, fav, favSponsor);
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure only shows a toast; the icon and local favorites keep
                    // their old state.
                    Toast.makeText(getApplicationContext() , getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("action","set");
                    params.put("os","android");
                    params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                    params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                    params.put("type", "sponsor");
                    params.put("set", String.valueOf(fav));
                    params.put("content", String.valueOf(favSponsor.getId()));
                    return params;
                }
            };
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
        }

    }

    /**
     * The reply must hold an "error" object with "code" and "message"; otherwise JSONException
     * reaches the caller, which only prints it. Code 0 commits the change to local favorites. The
     * icon changes only while favSponsor is still the object on screen. Example: tap on page 2,
     * swipe to page 3, reply arrives; page 2's sponsor is saved, and page 3's star is left alone.
     */
    public void parseChangeFav(String response, int fav, Sponsor favSponsor) throws JSONException, IOException {
        JSONObject jObject = new JSONObject(response);
        int code = jObject.getJSONObject("error").getInt("code");
        String message = jObject.getJSONObject("error").getString("message");

        if(code == 0) {
            if(fav == 0) {
                if(favSponsor == sponsor)
                    menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(R.drawable.ic_star_new_empty));
                PreferencesFavs.deleteFavoriteSponsor(getApplicationContext(), favSponsor.getId());
            } else {
                if(favSponsor == sponsor)
                    menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(R.drawable.ic_star_new));
                PreferencesFavs.addFavoriteSponsor(getApplicationContext(), favSponsor.getId());
            }
        } else {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Serves the fragments built in onCreate instead of creating them in getItem. The fragments
     * list is owned by the activity and not copied.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments;

        public MyPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            //Remove all previous Fragments
            if (fm.getFragments() != null) {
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
            return fragments.get(position);
        }
    }

    /**
     * position is the page's offset from the center: 0 is centered, -1 one full page to the left,
     * 1 one full page to the right.
     */
    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.75f;

        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);
            } else if (position <= 0) { // [-1,0]
                // Use the default slide transition when moving to the left page
                view.setAlpha(1);
                // Pages are reused across swipes, so a page that was faded or scaled while on the
                // right must be reset here.
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);

            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                view.setAlpha(1 - position);

                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);

                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE
                        + (1 - MIN_SCALE) * (1 - Math.abs(position));
                // Example: at position 0.5 the alpha is 0.5, translationX is minus half the width
                // (so the page stays in place instead of sliding), and the scale is 0.75 + 0.25 ×
                // 0.5 = 0.875.
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }
}
