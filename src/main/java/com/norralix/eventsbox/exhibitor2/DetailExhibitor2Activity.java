/*
 * Shows one exhibitor per page in a swipeable pager and keeps the action bar's favourite star
 * matched to the exhibitor on screen. onCreate takes the exhibitor list and start index from the
 * intent, then logs an access and sends a "visited" request for the first exhibitor. It then
 * builds one profile fragment per exhibitor. Each later page selection repeats the logging and the
 * visited request for the new exhibitor and refreshes the star. auxExhibitor holds the exhibitor
 * on screen and is shared by the menu handler, the favourite request and its reply. The star can
 * only change after onCreateOptionsMenu has stored the menu.
 */
package com.norralix.eventsbox.exhibitor2;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.AccesPageAPI;
import com.norralix.eventsbox.api.PreferencesFavs;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.Exhibitor;
import com.norralix.eventsbox.singleton.VolleySingleton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailExhibitor2Activity extends AppCompatActivity {

    /**
     * Static, so other classes can reach the pager without a reference to this activity.
     */
    public static ViewPager viewPagerDetail;
    /**
     * Written on every page selection and not reset in this class. The start page never sets it,
     * because the listener is attached after setCurrentItem.
     */
    public static int currentPage;
    private List<Fragment> detailContactFragments;
    private FragmentPagerAdapter adapterViewPager;
    private ArrayList<Exhibitor> exhibitorArrayList;
    /**
     * The exhibitor now on screen. It changes on each page selection and is read when the
     * favourite item is tapped.
     */
    private Exhibitor auxExhibitor;
    private int indexExhibitor;
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_exhibitor2);

        exhibitorArrayList = new ArrayList<>();

        indexExhibitor = getIntent().getIntExtra("indexExhibitor",0);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(DetailExhibitor2Activity.this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }

        Drawable drawableBack = this.getResources().getDrawable(R.drawable.background_profile_box);
        // The cast needs background_profile_box to be a shape drawable, or it throws
        // ClassCastException. No mutate() is called, so the 2-pixel stroke in the event colour
        // goes into the drawable's shared state and also shows in other views that load this
        // resource.
        GradientDrawable gradientDrawable = (GradientDrawable)drawableBack;
        gradientDrawable.setStroke(2, PreferencesNorralix.getColor(DetailExhibitor2Activity.this));

        viewPagerDetail = (ViewPager) findViewById(R.id.viewPagerDetailExhibitor);

        // A list passed in the intent takes priority. Otherwise the static list from
        // MapNorralixActivity is used by reference, so it must already be filled before this
        // screen opens.
        if (getIntent().hasExtra("listaExhibitors")) {
            exhibitorArrayList = (ArrayList <Exhibitor>) getIntent().getSerializableExtra("listaExhibitors");
        }else {
            exhibitorArrayList = MapNorralixActivity.exhibitorArrayList;
        }

        indexExhibitor = getIntent().getIntExtra("indexExhibitor", 0);
        int index = indexExhibitor;
        // The index must fall inside the list, or get throws IndexOutOfBoundsException. An empty
        // list fails at this line.
        auxExhibitor = exhibitorArrayList.get(index);

        // The start exhibitor is logged here because selecting the start page below fires no
        // onPageSelected.
        AccesPageAPI accesPageAPI = new AccesPageAPI(getApplicationContext(), 54);
        accesPageAPI.addInteractionContent(auxExhibitor.getId());

        exhibitorAction(auxExhibitor.getId());

        detailContactFragments = new ArrayList<>();

        // Fragments are added in list order, so pager position equals list index. onPageSelected
        // depends on this when it reads exhibitorArrayList.get(currentPage).
        for (Exhibitor ex : exhibitorArrayList) {
            detailContactFragments.add(ProfileExhibitor2Fragment.newInstance(ex.getId()));
        }

        adapterViewPager = new MyPagerAdapter(getSupportFragmentManager(), detailContactFragments);
        viewPagerDetail.setAdapter(adapterViewPager);
        // The true argument draws pages from last to first, so the page on the left is drawn over
        // the page being faded and shrunk on the right.
        viewPagerDetail.setPageTransformer(true, new ZoomOutPageTransformer());

        // This runs before the listener is attached, so the jump to the start page triggers none
        // of the per-page work.
        viewPagerDetail.setCurrentItem(indexExhibitor);

        viewPagerDetail.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pageSelected) {
                currentPage = pageSelected;
                Exhibitor item = exhibitorArrayList.get(currentPage);
                auxExhibitor = item;
                AccesPageAPI accesPageAPI = new AccesPageAPI(getApplicationContext(), 54);
                accesPageAPI.addInteractionContent(item.getId());

                exhibitorAction(auxExhibitor.getId());

                // Each swipe refreshes the star for the new exhibitor. This needs the menu stored
                // by onCreateOptionsMenu.
                toggleContactFav(item);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        if (id == R.id.item_favorite_exhibitor) {

            // A value of 1 means the exhibitor is a favourite, so the server is asked to clear it
            // with 0. Any other value asks to set it with 1. Afterwards the item still falls
            // through to super.
            if (auxExhibitor.getFavorite(getApplicationContext()) == 1) {
                //es favorit

                changeFav(0);
            } else {

                changeFav(1);
                //no es favorit
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Local favourites and the star icon change only after the server replies with code 0.
     * The exhibitor is taken at the tap, so "content" and the stored favourite refer to it.
     */
    public void changeFav(final int fav) {
        final Exhibitor exhibitor = auxExhibitor;

        // Volley sends this as a form POST and calls getParams for the body when it builds the
        // request.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/favorites.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseChangeFav(response, fav, exhibitor);
                        } catch (JSONException e) {
                            // A malformed or unexpected reply is only logged. The star and the
                            // stored favourites stay as they were.
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP failure shows a toast and changes nothing locally.
                        Toast.makeText(DetailExhibitor2Activity.this.getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("action", "set");
                params.put("os", "android");
                params.put("token", PreferencesNorralix.getToken(DetailExhibitor2Activity.this.getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(DetailExhibitor2Activity.this.getApplicationContext())));
                params.put("type", "exhibitor");
                params.put("set", String.valueOf(fav));
                params.put("content", String.valueOf(exhibitor.getId()));

                return params;
            }
        };
        VolleySingleton.getInstance(DetailExhibitor2Activity.this.getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * This public overload applies the reply to the exhibitor on screen when it is called, not to
     * one captured at the tap.
     */
    public void parseChangeFav(String response, int fav) throws JSONException, IOException {
        parseChangeFav(response, fav, auxExhibitor);
    }

    private void parseChangeFav(String response, int fav, Exhibitor exhibitor) throws JSONException, IOException {

        JSONObject jobj = new JSONObject(response);

        // If "error", "code" or "message" is missing, JSONException is thrown, and the changeFav
        // listener only logs it.
        int error_code = jobj.getJSONObject("error").getInt("code");
        String error_message = jobj.getJSONObject("error").getString("message");

        if (error_code == 0) {
            // The exhibitor tapped is stored, and the star then shows the exhibitor now on screen.
            if (fav == 0) {
                menu.findItem(R.id.item_favorite_exhibitor).setIcon(getResources().getDrawable(R.drawable.ic_star_new_empty));
                PreferencesFavs.deleteFavoriteExhibitor(DetailExhibitor2Activity.this.getApplicationContext(), exhibitor.getId());
            } else {
                menu.findItem(R.id.item_favorite_exhibitor).setIcon(getResources().getDrawable(R.drawable.ic_star_new));
                PreferencesFavs.addFavoriteExhibitor(DetailExhibitor2Activity.this.getApplicationContext(), exhibitor.getId());
            }
            toggleContactFav(auxExhibitor);
        } else {
            // A non-zero code shows the server's own message and leaves the favourite state
            // untouched.
            Toast.makeText(DetailExhibitor2Activity.this.getApplicationContext(), error_message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The static pager is cleared only while it still belongs to this instance. This way a
        // newer instance that has already set it keeps its pager.
        if (viewPagerDetail != null && viewPagerDetail.getContext() == this) {
            viewPagerDetail = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_exhibitors, menu);
        this.menu = menu;

        // This screen always hides the contact action.
        menu.findItem(R.id.item_contact_exhibitor).setVisible(false);
        // Sets the star for the exhibitor at the start index given in the intent.
        toggleContactFav(exhibitorArrayList.get(indexExhibitor));

        // Without the favourites permission the star is hidden, so the menu offers no path to
        // changeFav.
        if (!PreferencesNorralix.getPermsFavs(getApplicationContext())) {
            menu.findItem(R.id.item_favorite_exhibitor).setVisible(false);
        }

        return true;
    }

    public void toggleContactFav (Exhibitor exhibitor) {
        // A value of 0 shows the empty star, and any other value shows the filled star.
        if (exhibitor.getFavorite(getApplicationContext()) == 0) {
            menu.findItem(R.id.item_favorite_exhibitor).setIcon(getResources().getDrawable(R.drawable.ic_star_new_empty));
        } else {
            menu.findItem(R.id.item_favorite_exhibitor).setIcon(getResources().getDrawable(R.drawable.ic_star_new));
        }
    }

    /**
     * The exhibitor id is sent as "stand" with the event and token. The reply and any error are
     * both ignored, so a failed call is neither retried nor shown. The token is read once here,
     * while the event id is read when Volley builds the body.
     */
    public void exhibitorAction(final int stand) {
        final String tokenShared;
        tokenShared = PreferencesNorralix.getToken(getApplicationContext());

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("action", "exhibitor_visited");
                params.put("device", "android");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(DetailExhibitor2Activity.this.getApplicationContext())));
                params.put("token", tokenShared);
                params.put("stand", String.valueOf(stand));
                params.put("os", "android");

                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Serves a list of fragments built in advance, by position, and reports its size as the page
     * count.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments;

        public MyPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
            super(fragmentManager);

            if (fragmentManager.getFragments() != null) {
                fragmentManager.getFragments().clear();
            }

            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the manager holds no fragment for the
            // position yet. It returns the instance onCreate built, not a new one.
            return fragments.get(position);
        }
    }

    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.75f;

        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 0) { // [-1,0]
                // A page on the left, or the centred page, keeps full size and opacity and slides
                // normally.
                view.setAlpha(1);
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);

            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                view.setAlpha(1 - position);

                // Counteract the default swipe
                view.setTranslationX(pageWidth * -position);

                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE
                        + (1 - MIN_SCALE) * (1 - Math.abs(position));
                // For example, at position 0.5 the page has alpha 0.5 and is shifted back by half
                // its width, so it stays in place. It is scaled to 0.75 + 0.25 × 0.5 = 0.875. At
                // position 1 it reaches alpha 0 and scale 0.75.
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }
}
