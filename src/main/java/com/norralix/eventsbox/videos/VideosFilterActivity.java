/*
 * Lets the user pick one sort order and at most one tag category, previews how many videos match,
 * and returns the choice to the calling activity. The starting sort and category come from the
 * launching intent, and two chip lists show and toggle the current selection. Two view models,
 * filtered by the event id stored in preferences, feed the tag chips and a shared video list. Each
 * change of category or of video list starts a CountResults task, which writes the total onto the
 * show button. The show button returns the selection, and the delete button returns a cleared one.
 */
package com.norralix.eventsbox.videos;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.exhibitor.CatExhibitorDAOImplem;
import com.norralix.eventsbox.exhibitor.ExhibitorDAOImplem;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.norralix.eventsbox.videos.tags.VideoTag;
import com.norralix.eventsbox.videos.tags.VideoTagViewModel;

import java.util.ArrayList;
import java.util.List;

public class VideosFilterActivity extends AppCompatActivity {


    private CatExhibitorDAOImplem catExhibitorDAOImplem;
    /**
     * Selected sort type, matching a VideoFilter type from 1 to 4. A value of 0 means no sort chip
     * is highlighted. It stays 1 when the intent has no "sort" extra.
     */
    private int sort=1;
    /**
     * Selected tag id, with 0 meaning no category. It drives both the tag highlight and the filter
     * used by CountResults.
     */
    private int idCatSelected;
    private DAOFactory daoFactory;
    private ExhibitorDAOImplem exhibitorDAOImplem;
    private EventDatabase eventDatabase;
    private VideoTagsFilterAdapter videoTagsFilterAdapter;
    private VideosFilterAdapter videosFilterAdapter;
    private LinearLayout categories;
    private LinearLayout buttons;

    private TextView titleCat;
    private TextView showButton;
    private TextView deleteButton;
    /**
     * The tag that was tapped and is still selected. It is null when no category is chosen.
     */
    private VideoTag videoTag =null;
    /**
     * Both lists are final and shared. The tag adapter reads videoTagArrayList directly, and
     * CountResults copies videoArrayList, so the observers refill them in place instead of
     * replacing them.
     */
    final ArrayList<VideoTag> videoTagArrayList = new ArrayList<>();
    final ArrayList<Video> videoArrayList = new ArrayList<>();
    private VideoViewModel videoViewModel;

    private Observer<List<VideoTag>> observerVideoTags;
    private Observer<List<Video>> observerVideos;
    private VideoTagViewModel videoTagViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos_filter);

        if(getSupportActionBar()!=null) {
            getSupportActionBar().setBackgroundDrawable((new ColorDrawable(PreferencesNorralix.getColor(this))));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if(getIntent().hasExtra("sort")) {
            sort = getIntent().getIntExtra("sort",1);
        }
        if(getIntent().hasExtra("cat")) {
            idCatSelected = getIntent().getIntExtra("cat",0);
        }
        setTitle(getResources().getString(R.string.sort_filter));

        categories = findViewById(R.id.videos_sort_categories);
        titleCat = findViewById(R.id.titleListViewCatVideos);
        titleCat.setVisibility(View.GONE);
        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(VideosFilterActivity.this);
        catExhibitorDAOImplem = daoFactory.createCatExhibitorDAOImplem();
        exhibitorDAOImplem = daoFactory.createExhibitorDAOImplem();

        RecyclerView recyclerView = findViewById(R.id.videos_cat_recycler_view);
        videoTagsFilterAdapter = new VideoTagsFilterAdapter(this, videoTagArrayList, new VideoTagsFilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(VideoTag clickedTag) {
                videoTag = clickedTag;
                // Tapping the selected tag again clears the category, and tapping any other tag
                // selects it. In both cases the highlight and the count are refreshed.
                if(idCatSelected==videoTag.getId()){
                    idCatSelected = 0;
                    videoTag = null;
                }else{
                    idCatSelected = videoTag.getId();
                }
                videoTagsFilterAdapter.setType(idCatSelected);
                new VideosFilterActivity.CountResults().execute();

            }
        });
        recyclerView.setAdapter(videoTagsFilterAdapter);
        final FlexboxLayoutManager layoutManagerCat = new FlexboxLayoutManager(this);
        layoutManagerCat.setFlexDirection(FlexDirection.ROW);
        layoutManagerCat.setJustifyContent(JustifyContent.FLEX_START);

        recyclerView.setLayoutManager(layoutManagerCat);
        // Highlights the category passed in the intent before any tags have loaded. The chip shows
        // as selected once the observer fills the list.
        videoTagsFilterAdapter.setType(idCatSelected);


        final ArrayList<VideoFilter> videoFilterList = new ArrayList<>();
        // Types 1 to 4 identify the sort orders and are the values returned as "sort".
        videoFilterList.add(new VideoFilter(getString(R.string.video_sort_19),1));
        videoFilterList.add(new VideoFilter(getString(R.string.video_sort_91),2));
        videoFilterList.add(new VideoFilter(getString(R.string.video_sort_az),3));
        videoFilterList.add(new VideoFilter(getString(R.string.video_sort_za),4));

        RecyclerView recyclerSort = findViewById(R.id.videos_sort_recycler_view);
        videosFilterAdapter = new VideosFilterAdapter(this, videoFilterList, new VideosFilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(VideoFilter videoFilter) {

                // Uses the same toggle rule as the tags: tapping the highlighted sort sets it to
                // 0. The count does not depend on sort, so no recount runs here.
                if(videoFilter.getType()==sort){
                    sort = 0;
                }else{
                    sort = videoFilter.getType();
                }
                videosFilterAdapter.setType(sort);

            }
        });
        recyclerSort.setAdapter(videosFilterAdapter);
        final FlexboxLayoutManager layoutManagerSort = new FlexboxLayoutManager(this);
        layoutManagerSort.setFlexDirection(FlexDirection.ROW);
        layoutManagerSort.setJustifyContent(JustifyContent.FLEX_START);

        recyclerSort.setLayoutManager(layoutManagerSort);
        videosFilterAdapter.setType(sort);

        showButton = findViewById(R.id.agenda_filter_show);
        deleteButton = findViewById(R.id.agenda_filter_delete);
        buttons = findViewById(R.id.agenda_filter_buttons);

        GradientDrawable shape2 = new GradientDrawable();
        shape2.setCornerRadius( 10f);
        shape2.setStroke(4, PreferencesNorralix.getColor(this));
        shape2.setColor(PreferencesNorralix.getColor(this));


        showButton.setBackground(shape2);
        showButton.setTextColor(Color.WHITE);

        GradientDrawable shape6 = new GradientDrawable();
        shape6.setCornerRadius( 10f);
        shape6.setStroke(4, PreferencesNorralix.getColor(this));
        shape6.setColor(Color.WHITE);


        deleteButton.setBackground(shape6);
        deleteButton.setTextColor(PreferencesNorralix.getColor(this));


        GradientDrawable shape = new GradientDrawable();
        shape.setStroke(4, Color.parseColor("#e8e7e7"));
        shape.setColor(Color.WHITE);


        buttons.setBackground(shape);


        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "sort" and "cat" are returned whatever the tag state.
                Intent in = new Intent();
                in.putExtra("sort",sort);
                in.putExtra("cat",idCatSelected);
                // "catSelected" is sent for a selected tag with a non-zero id. When no
                // tag is selected, an empty VideoTag is sent. A tapped tag with id 0 sends none.
                if(videoTag !=null){
                    if(videoTag.getId()!=0){
                        in.putExtra("catSelected", videoTag);
                        setResult(RESULT_OK,in);
                    }else{
                        setResult(RESULT_OK,in);
                    }
                }else{
                    in.putExtra("catSelected", new VideoTag());
                    setResult(RESULT_OK,in);
                }

                finish();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both choices and returns at once, with an empty VideoTag as the selected
                // tag.
                idCatSelected = 0;
                sort = 0;
                videoTag = null;
                videoTagsFilterAdapter.setType(0);
                videosFilterAdapter.setType(1);

                Intent in = new Intent();
                in.putExtra("sort",sort);
                in.putExtra("cat",idCatSelected);
                in.putExtra("catSelected", new VideoTag());
                setResult(RESULT_OK,in);
                finish();
            }
        });

        observerVideoTags = new Observer<List<VideoTag>>() {
            @Override
            public void onChanged(@Nullable final List<VideoTag> videoTags) {

                // Refills the list the adapter already holds instead of assigning a new one, which
                // the adapter would not see. Once shown, the title is not hidden again.
                videoTagArrayList.clear();
                videoTagArrayList.addAll(videoTags);

                videoTagsFilterAdapter.notifyDataSetChanged();
                if(videoTags.size()>0){
                    titleCat.setVisibility(View.VISIBLE);
                }

            }
        };
        observerVideos = new Observer<List<Video>>() {
            @Override
            public void onChanged(@Nullable final List<Video> videos) {

                videoArrayList.clear();
                videoArrayList.addAll(videos);
                // Every new video list triggers a recount with the current category.
                new VideosFilterActivity.CountResults().execute();


            }
        };
        videoTagViewModel = ViewModelProviders.of(this).get(VideoTagViewModel.class);
        // Setting the filter starts the query for the current event, and switchMap delivers the
        // result once the observer is registered.
        videoTagViewModel.setVideoFilter(PreferencesNorralix.getIdEvent(VideosFilterActivity.this));
        videoTagViewModel.getAllEvent().observe(this, observerVideoTags);

        videoViewModel = ViewModelProviders.of(this).get(VideoViewModel.class);
        videoViewModel.setVideoFilter(PreferencesNorralix.getIdEvent(VideosFilterActivity.this));
        videoViewModel.getAllEvent().observe(this, observerVideos);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up navigation finishes without setResult, so the caller gets RESULT_CANCELED and no
        // extras.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Counts the videos matching the selected category and shows the total on the show button
    public class CountResults extends AsyncTask<Void, Void, Integer> {
        private List<Video> videos;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The copy is taken on the main thread, so doInBackground iterates a list that the
            // video observer cannot clear during the count.
            videos = new ArrayList<>(videoArrayList);
        }

        @Override
        protected Integer doInBackground(Void...params) {
            int count = 0;
            // With no category selected, every video counts.
            if(idCatSelected==0){
                count += videos.size();
            }else{
                for(Video video : videos){
                    // Wrapping both sides in commas matches whole ids only. For categories "3,12"
                    // and id 1, ",3,12," does not contain ",1,", while id 12 matches.
                    if(("," + video.getCategories() + ",").contains("," + idCatSelected + ",")){
                        count++;
                    }
                }
            }
            return count;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so the button can be updated here.
            showButton.setText(getString(R.string.show_title)+" (" + result + ")");
        }
    }

}
