/*
 * Shows one exhibitor product in detail. It reads the product and its exhibitor from the launching
 * intent, then fills in the image, texts, category tags, embedded video, document list and a list
 * of the exhibitor's other products. The exhibitor card is looked up in the background. onCreate
 * binds every view before the load methods run, because each of them writes straight into those
 * views. The menu star mirrors the product's stored favourite flag: tapping it posts the new value
 * through Volley and, on a successful reply, updates the icon and the local favourites store.
 * Choosing another product or a document opens a new screen, and a custom WebChromeClient handles
 * fullscreen video over the window's decor view.
 */
package com.norralix.eventsbox.exhibitor2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.norralix.eventsbox.CustomView.SimpleDividerItemDecoration;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.AccesPageAPI;
import com.norralix.eventsbox.api.InteractionAPI;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesFavs;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MeetmapDAOImplem;
import com.norralix.eventsbox.documents.DocumentViewerActivity;
import com.norralix.eventsbox.exhibitor.CatExhibitorDAOImplem;
import com.norralix.eventsbox.exhibitor.ExhibitorDAOImplem;
import com.norralix.eventsbox.exhibitor.ExhibitorDocumentsAdapter;
import com.norralix.eventsbox.model.CatExhibitor;
import com.norralix.eventsbox.model.Document;
import com.norralix.eventsbox.model.Exhibitor;
import com.norralix.eventsbox.model.ExhibitorProduct;
import com.norralix.eventsbox.model.ExhibitorProductCat;
import com.norralix.eventsbox.model.ExhibitorProductImage;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailExhibitorProductActivity extends AppCompatActivity {

    /**
     * Kept from onCreateOptionsMenu so that toggleContactFav and parseChangeFav can change the
     * star icon later; it stays null until the menu has been created.
     */
    private Menu menu;
    //dao
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private ExhibitorDAOImplem exhibitorDAOImplem;
    private CatExhibitorDAOImplem catExhibitorDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;
    /**
     * Event configuration loaded in onCreate for the current event id; loadMoreProducts reads its
     * marketplace_descriptive flag to choose how other products are listed.
     */
    private Meetmap meetmap;

    // extra intent
    private Exhibitor exhibitor;
    /**
     * Product shown on this screen, taken from the "product" extra; every load method and the
     * favourite request read it, so the launching intent must supply it.
     */
    private ExhibitorProduct product;

    //variables
    private boolean in_api = false;
    /**
     * Exhibitor categories matched in loadMoreProducts; it starts empty in onCreate and is only
     * ever appended to.
     */
    private ArrayList<CatExhibitor> catExhibitors;

    //elementos empresa
    private TextView exhibitor_empty_image, exhibitor_name, exhibitor_title;
    private ImageView exhibitor_image;
    private ConstraintLayout exhibitor_layout;
    private LinearLayout exhibitor_background;

    public LinearLayout novedad_layout;
    public TextView novedad;

    // elementos producto
    private TextView desc;
    private ImageView imageView;
    private TextView location;
    private TextView name;
    private RecyclerView recyclerViewCats;

    // video
    private CardView video_layout;
    private WebView video;

    // documentos
    private RecyclerView recyclerViewDocs;
    private TextView titleDocs;
    private ConstraintLayout documents_layout;

    // más productos
    private LinearLayout products_container;
    private RecyclerView products_recyclerView;
    private TextView more_products;

    /**
     * Alternate products block for the descriptive list style; loadMoreProducts leaves at most one
     * of the two product containers visible.
     */
    private ConstraintLayout products_desc_container;
    private RecyclerView products_desc_recyclerView;
    private TextView more_products_desc;

    /**
     * Home closes the screen; the favourite item sends the opposite of the stored flag through
     * changeFav, so 1 becomes 0 and any other value becomes 1.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        switch (item.getItemId()) {
            case android.R.id.home: // Press back arrow
                finish();
                return true;
            case R.id.item_favorite_exhibitor:
                // in_api blocks a second request until the first one answers; both Volley
                // listeners reset it to false, so a tap made while a request is pending is
                // ignored.
                if (!in_api) {
                    in_api = true;
                    if (product.getFavorite(getApplicationContext()) == 1)
                        changeFav(0);
                    else
                        changeFav(1);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates the shared exhibitor menu, hides its contact item, which this screen does not use,
     * and sets the star to the current favourite state.
     */
    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        getMenuInflater().inflate(R.menu.menu_exhibitors, menu);
        this.menu = menu;
        menu.findItem(R.id.item_contact_exhibitor).setVisible(false);
        toggleContactFav();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the star each time the screen comes back to the foreground; the null check
        // covers a resume that happens before onCreateOptionsMenu has stored the menu.
        if (product != null && menu != null) {
            toggleContactFav();
        }

    }

    /**
     * Shows the empty star only for a flag of 0; any other value shows the filled star. The menu
     * must already be set.
     */
    public void toggleContactFav() {
        if (product.getFavorite(getApplicationContext()) == 0) {
            menu.findItem(R.id.item_favorite_exhibitor).setIcon(getResources().getDrawable(R.drawable.ic_star_new_empty));
        } else {
            menu.findItem(R.id.item_favorite_exhibitor).setIcon(getResources().getDrawable(R.drawable.ic_star_new));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_exhibitor_product);

        // extra
        product = (ExhibitorProduct) getIntent().getSerializableExtra("product");
        // Both extras are required: exhibitor feeds the action bar title, loadMoreProducts and the
        // document interaction log.
        exhibitor = (Exhibitor) getIntent().getSerializableExtra("exhibitor");
        catExhibitors = new ArrayList<CatExhibitor>();

        // componentes empresa
        exhibitor_empty_image = findViewById(R.id.empty_image);
        exhibitor_image = findViewById(R.id.exhibitor_image);
        exhibitor_title = findViewById(R.id.title_exhibitor_profile);
        exhibitor_name = findViewById(R.id.exhibitor_name);
        exhibitor_layout = findViewById(R.id.exhibitor_profile);
        exhibitor_background = findViewById(R.id.exhibitor_profile2);
        exhibitor_title.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));
        // The exhibitor card stays hidden until the loadExhibitor task finds a matching exhibitor.
        exhibitor_layout.setVisibility(View.GONE);

        eventDatabase = EventDatabase.getInstance(getApplicationContext());
        daoFactory = new DAOFactory();
        exhibitorDAOImplem = daoFactory.createExhibitorDAOImplem();
        catExhibitorDAOImplem = daoFactory.createCatExhibitorDAOImplem();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        // Fetched for the event id stored in preferences; loadMoreProducts reads it, so this has
        // to run before that call.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getApplicationContext()), getApplicationContext());


        if( getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // An exhibitor id of 0 gets the generic products title instead of an exhibitor name.
            if (exhibitor.getId() == 0)
                getSupportActionBar().setTitle(getResources().getString(R.string.products));
            else
                getSupportActionBar().setTitle(exhibitor.getName());
        }

        // componentes producto
        novedad_layout = findViewById(R.id.product_new_layout);
        novedad = findViewById(R.id.product_new_text);

        imageView = findViewById(R.id.detail_product_image);
        location = findViewById(R.id.detail_product_location);
        desc = findViewById(R.id.detail_product_desc);
        name = findViewById(R.id.detail_product_name);
        recyclerViewCats = findViewById(R.id.detail_product_tags);

        video_layout = findViewById(R.id.item_exhibitor_video_layout);
        video = findViewById(R.id.item_exhibitor_video);

        // documentos
        recyclerViewDocs = findViewById(R.id.item_exhibitor_recycler_docs);
        titleDocs = findViewById(R.id.item_exhibitor_docs_title);
        documents_layout = findViewById(R.id.item_exhibitor_documents_layout);

        // más productos
        products_container = findViewById(R.id.item_exhibitor_products_layout);
        products_recyclerView = findViewById(R.id.item_exhibitor_recycler_products);
        more_products = findViewById(R.id.item_exhibitor_products_title);

        products_desc_container = findViewById(R.id.item_exhibitor_products_desc_layout);
        products_desc_recyclerView = findViewById(R.id.item_exhibitor_recycler_products_desc);
        more_products_desc = findViewById(R.id.item_exhibitor_products_desc_title);

        // All views above must be bound first, because each load method writes into them directly;
        // loadMoreProducts also needs meetmap and catExhibitors to be ready.
        loadInfo();
        loadCategories();
        loadVideo();
        loadDocuments();
        loadMoreProducts();

        // Each bordered box gets a 2-pixel stroke in the event colour; the casts assume these
        // backgrounds are GradientDrawables.
        GradientDrawable u = (GradientDrawable) getResources().getDrawable(R.drawable.background_profile_box);
        u.setStroke(2, PreferencesNorralix.getColor(this));

        GradientDrawable x = (GradientDrawable) exhibitor_background.getBackground();
        x.setStroke(2, PreferencesNorralix.getColor(this));

        GradientDrawable y = (GradientDrawable) recyclerViewDocs.getBackground();
        y.setStroke(2, PreferencesNorralix.getColor(this));

        GradientDrawable z= (GradientDrawable) products_desc_recyclerView.getBackground();
        z.setStroke(2, PreferencesNorralix.getColor(this));

        // Started after the synchronous loads; its result fills only the exhibitor card.
        new loadExhibitor().execute();
    }

    // datos empresa
    public class loadExhibitor extends AsyncTask<String,String,Exhibitor> {
        /**
         * Reads every exhibitor from the database off the main thread and returns the first one
         * whose id equals the product's exhibitor id, or null when none matches.
         */
        @Override
        protected Exhibitor doInBackground(String... strings) {
            ArrayList<Exhibitor> exhibitorArrayList = exhibitorDAOImplem.select(eventDatabase, getApplicationContext());
            for (final Exhibitor exhibitor: exhibitorArrayList) {
                if (exhibitor.getId() == product.getId_exhibitor())
                    return exhibitor;
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Exhibitor exhibitor) {
            super.onPostExecute(exhibitor);
            // Skips the update if the screen is closing or no exhibitor matched, which leaves the
            // card hidden.
            if (isFinishing() || exhibitor == null)
                return;

            exhibitor_name.setText(exhibitor.getName());

            // Without a logo the card shows the first character of the name instead, so "Orbit"
            // gives "O"; an empty name shows "-".
            if (exhibitor.getLogo().equals("")) {
                exhibitor_image.setVisibility(View.GONE);
                exhibitor_empty_image.setVisibility(View.VISIBLE);
                if (!exhibitor.getName().equals("")) {
                    char c = exhibitor.getName().charAt(0);
                    String name2 = String.valueOf(c);
                    exhibitor_empty_image.setText(name2);
                } else {
                    exhibitor_empty_image.setText("-");
                }
                exhibitor_empty_image.setAlpha(0.7f);
                // The placeholder keeps its own background shape but takes the event colour as its
                // fill.
                GradientDrawable background = (GradientDrawable) exhibitor_empty_image.getBackground();
                background.setColor(PreferencesNorralix.getColor(getApplicationContext()));
                exhibitor_empty_image.setBackground(background);
            } else {
                exhibitor_image.setVisibility(View.VISIBLE);
                exhibitor_empty_image.setVisibility(View.GONE);
                Picasso.get().load(exhibitor.getLogo()).into(exhibitor_image);
            }
            exhibitor_layout.setVisibility(View.VISIBLE);
            exhibitor_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;

                    ArrayList<Exhibitor> list = new ArrayList<>();
                    list.add(exhibitor);

                    // Opens the exhibitor detail screen with a one-item list and index 0, so that
                    // screen shows just this exhibitor.
                    intent = new Intent(getApplicationContext(), DetailExhibitor2Activity.class);
                    Bundle b = new Bundle();
                    intent.putExtra("listaExhibitors", list);
                    intent.putExtra("indexExhibitor", 0);

                    // b has no entries, so this adds nothing beyond the extras already set.
                    intent.putExtras(b);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Fills in the name, first image, location and description; an empty text or a missing image
     * hides its view rather than leaving blank space.
     */
    void loadInfo() {
        name.setText(product.getName());
        ArrayList<ExhibitorProductImage> images = product.getImagesArrayList();
        String image = "";
        // Only the first image is used; with no images the string stays empty and the image view
        // is hidden.
        if (images.size() >= 1) {
            image = images.get(0).getUrl();
        }
        if (!image.equals("")) {
            Picasso.get().load(image).into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }

        if (product.getLocation().equals(""))
            location.setVisibility(View.GONE);
        else
            location.setText(product.getLocation());

        if (product.getDescription().equals(""))
            desc.setVisibility(View.GONE);
        else
            desc.setText(product.getDescription());

        novedad.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

        // The badge border is built in code so that its stroke uses the event colour on a white
        // fill.
        GradientDrawable background = new GradientDrawable();
        background.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
        background.setColor(Color.WHITE);
        novedad_layout.setBackground(background);

        if (product.getCategories().contains("32") || product.getCategories().contains("28")) {
            novedad_layout.setVisibility(View.VISIBLE);
        } else {
            novedad_layout.setVisibility(View.GONE);
        }
        novedad_layout.setVisibility(View.GONE); // always hidden, whatever the categories above
    }

    /**
     * Shows only the product's own categories as wrapping tags: from the full category list it
     * keeps those whose id appears in the comma-separated list. For "4,12", a category with id 12
     * is kept and one with id 1 is not, because whole list elements are compared.
     */
    void loadCategories() {
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getApplicationContext());
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);

        ArrayList<ExhibitorProductCat> categoryArrayList = new ArrayList<>();
        TagsExhibitorProductAdapter adapter = new TagsExhibitorProductAdapter(categoryArrayList, getApplicationContext());
        // The adapter holds the same list object that is filled below, which is why
        // notifyDataSetChanged is enough to show the tags.
        recyclerViewCats.setAdapter(adapter);
        recyclerViewCats.setLayoutManager(layoutManager);

        for (ExhibitorProductCat category: product.getAllCategoriesArrayList()) {
            if (Arrays.asList(product.getCategories().split(",")).contains(String.valueOf(category.getId()))) {
                categoryArrayList.add(category);
            }
        }

        adapter.notifyDataSetChanged();

        // An empty result hides the tag row entirely.
        if (categoryArrayList.isEmpty())
            recyclerViewCats.setVisibility(View.GONE);
    }

    /**
     * Embeds the product's video URL as the src of a full-width iframe loaded into the WebView; an
     * empty URL hides the video card.
     */
    void loadVideo() {
        // The custom client is needed for fullscreen playback; see ChromeClient.
        video.setWebChromeClient(new ChromeClient());
        WebSettings webSettings = video.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowFileAccess(true);

        String video_str = product.getVideo();
        if (!video_str.equals("")) {
            video_layout.setVisibility(View.VISIBLE);
            String video_html = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"" + video_str + "\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
            // The markup passes through PreferencesApp.sanitizeHtml before loading, with no base
            // URL and no history URL.
            video.loadDataWithBaseURL(null, PreferencesApp.sanitizeHtml(video_html), "text/html", "utf-8", null);
        } else {
            video_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Lists the product's documents in a vertical list and hides the whole section when there are
     * none.
     */
    void loadDocuments() {
        ArrayList<Document> tmp_docs = product.getDocumentsArrayList();
        if (tmp_docs.size() > 0) {
            documents_layout.setVisibility(View.VISIBLE);
            titleDocs.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));
            final ExhibitorDocumentsAdapter adapter = new ExhibitorDocumentsAdapter(getApplicationContext(), tmp_docs, new ExhibitorDocumentsAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(final Document item_clicked) {
                    // On each tap, the interaction with the exhibitor is logged first, then the
                    // viewer opens on the document's file URL, and finally a click is recorded for
                    // the document id.
                    new InteractionAPI(getApplicationContext()).exhibitorDocument(exhibitor,item_clicked);

                    Intent toDocumentViewer = new Intent(getApplicationContext(), DocumentViewerActivity.class);
                    toDocumentViewer.putExtra("url", item_clicked.getFile());
                    startActivity(toDocumentViewer);

                    new AccesPageAPI(getApplicationContext(), item_clicked.getId()).addClickDoc();
                }
            });

            recyclerViewDocs.setAdapter(adapter);
            recyclerViewDocs.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        } else {
            documents_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the list of the exhibitor's other products, leaving out the one on screen by
     * comparing product ids; with nothing left, both product containers are hidden.
     */
    void loadMoreProducts() {
        more_products_desc.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));
        ArrayList<ExhibitorProduct> productsfiltered = new ArrayList<ExhibitorProduct>();
        for (ExhibitorProduct product2: exhibitor.getProductsArrayList()) {
            if (product2.getId_product() != product.getId_product())
                productsfiltered.add(product2);
        }

        if (!productsfiltered.isEmpty()) {
            // Exhibitor category ids arrive as one comma-separated string. For " 3,7 ", trimming
            // and splitting give "3" and "7", and each is trimmed and parsed before comparison;
            // empty pieces are skipped.
            String[] ids = exhibitor.getCategories().trim().split(",");

            // Loads all stored exhibitor categories and keeps those the exhibitor lists; an id
            // listed twice adds its category twice.
            for (CatExhibitor temp_category : catExhibitorDAOImplem.select(eventDatabase, getApplicationContext())) {
                for (String id : ids) {
                    if (!id.equals(""))
                        if (Integer.parseInt(id.trim()) == temp_category.getId())
                            catExhibitors.add(temp_category);
                }
            }

            // The heading is customised only when exactly one matched category has a products
            // name, which is lower-cased into the $prods placeholder; with two such names size is
            // 2 and the default titles stay.
            String name2 = "";
            int size = 0;
            for (CatExhibitor exhibitorCategory : catExhibitors) {
                if (!exhibitorCategory.getProducts_name().equals("")) {
                    size += 1;
                    name2 = exhibitorCategory.getProducts_name();
                }
            }
            if (size == 1) {
                more_products.setText(getString(R.string.more_products_custom).replace("$prods", name2.toLowerCase()));
                more_products_desc.setText(getString(R.string.more_products_custom).replace("$prods", name2.toLowerCase()));
            }

            // A flag of 0 gives the horizontal card list; any other value gives the vertical
            // descriptive list with dividers. The container that is not used is hidden.
            if (meetmap.getMarketplace_descriptive() == 0) {
                final ExhibitorProductsAdapter adapter = new ExhibitorProductsAdapter(getApplicationContext(), productsfiltered, new ExhibitorProductsAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(ExhibitorProduct item) {
                        openProduct(item);
                    }
                });

                LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
                products_recyclerView.setLayoutManager(layoutManager);
                products_recyclerView.setAdapter(adapter);

                // hideshow card view
                products_desc_container.setVisibility(View.GONE);
            } else {
                final ExhibitorProductsListAdapter adapter = new ExhibitorProductsListAdapter(getApplicationContext(), productsfiltered, new ExhibitorProductsListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(ExhibitorProduct item) {
                        openProduct(item);
                    }
                });

                products_desc_recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                products_desc_recyclerView.addItemDecoration(new SimpleDividerItemDecoration(
                        getApplicationContext()
                ));
                products_desc_recyclerView.setAdapter(adapter);

                // hideshow card view
                products_container.setVisibility(View.GONE);
            }
        } else {
            // nothing to do, hide layouts
            products_container.setVisibility(View.GONE);
            products_desc_container.setVisibility(View.GONE);
        }

    }

    // OPEN A PRODUCT FROM A LIST
    public void openProduct(ExhibitorProduct product) {
        // Starts a new copy of this screen for the chosen product with the same exhibitor, so the
        // back stack gains one entry for each product opened.
        Intent i = new Intent(getApplicationContext(), DetailExhibitorProductActivity.class);
        i.putExtra("product", product);
        i.putExtra("exhibitor", exhibitor);
        startActivity(i);
    }

    /**
     * Posts the requested favourite value for this product as form fields to the favourites
     * endpoint. The success listener hands the reply to parseChangeFav, and both listeners clear
     * in_api so the star can be tapped again.
     */
    public void changeFav(final int fav) {
        String url = "https://api.example/api/favorites.php";
        StringRequest request = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseChangeFav(response, fav);
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                        in_api = false;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        in_api = false;
                        // Any network error shows the no-connection toast and leaves the favourite
                        // unchanged.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("action", "set");
                map.put("os", "android");
                map.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                map.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                map.put("type", "product");
                map.put("set", String.valueOf(fav));
                map.put("content", String.valueOf(product.getId_product()));
                return map;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Expects an object holding an error object with a code and a message. Code 0 means success,
     * and the icon and the local favourites list then follow fav; any other code shows the
     * server's message in a toast.
     */
    public void parseChangeFav(String response, int fav) throws JSONException, IOException {
        JSONObject jsonObject = new JSONObject(response);
        // A reply without the error object throws JSONException, which the listener in changeFav
        // catches.
        int error_code = jsonObject.getJSONObject("error").getInt("code");
        String message = jsonObject.getJSONObject("error").getString("message");
        if (error_code == 0) {
            if (fav == 0) {
                menu.findItem(R.id.item_favorite_exhibitor).setIcon(getResources().getDrawable(R.drawable.ic_star_new_empty));
                PreferencesFavs.deleteFavoriteProducts(getApplicationContext(), product.getId_product());
            }
            else {
                menu.findItem(R.id.item_favorite_exhibitor).setIcon(getResources().getDrawable(R.drawable.ic_star_new));
                PreferencesFavs.addFavoriteProduct(getApplicationContext(), product.getId_product());
            }
        } else {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Supports fullscreen video: the page's fullscreen view is laid over the whole decor view, and
     * the previous system UI visibility and orientation are saved so they can be restored when it
     * closes.
     */
    private class ChromeClient extends WebChromeClient {
        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        ChromeClient() {}

        /**
         * Returns null while no fullscreen view is shown; otherwise it decodes a bitmap from the
         * app's resources.
         */
        public Bitmap getDefaultVideoPoster() {
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getResources(), 2130837573);
        }

        /**
         * Undoes onShowCustomView: it removes the view, restores the saved UI flags and
         * orientation, then notifies the WebView through the callback. It relies on a view and
         * callback having been stored.
         */
        public void onHideCustomView() {
            ((FrameLayout) getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        public void onShowCustomView(View paramView, CustomViewCallback paramCustomViewCallback) {
            // A second show request while a view is already showing closes the current view
            // instead of replacing it.
            if (this.mCustomView != null) {
                onHideCustomView();
                return;
            }
            this.mCustomView = paramView;
            // Saved before anything changes so that onHideCustomView can put them back.
            this.mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getRequestedOrientation();
            this.mCustomViewCallback = paramCustomViewCallback;
            ((FrameLayout) getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            getWindow().getDecorView().setSystemUiVisibility(3846);
        }
    }
}
