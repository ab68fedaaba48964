package com.norralix.eventsbox.videos.tags;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import kotlin.jvm.functions.Function1;

/**
 * Same API as VideoViewModel, for the video tags: getAllEvent follows whichever event id was last
 * passed to setVideoFilter. No table holds tags, so they are kept for the life of the process in
 * one store shared by every screen's view model; the videos screens reload them from the server.
 */
public class VideoTagViewModel extends AndroidViewModel {

    private static final List<VideoTag> STORE = new ArrayList<>();
    private static final MutableLiveData<List<VideoTag>> STORE_DATA = new MutableLiveData<List<VideoTag>>(new ArrayList<VideoTag>());

    private final MutableLiveData<Integer> allTagsFilter = new MutableLiveData<>();
    private final LiveData<List<VideoTag>> allTags;

    public VideoTagViewModel(Application application) {
        super(application);
        // Before the first setVideoFilter call, getAllEvent emits nothing.
        allTags = Transformations.switchMap(allTagsFilter,
                (Function1<Integer, LiveData<List<VideoTag>>>) event -> Transformations.map(STORE_DATA,
                        (Function1<List<VideoTag>, List<VideoTag>>) tags -> ofEvent(tags, event)));
    }

    public LiveData<List<VideoTag>> getAllEvent() {
        return allTags;
    }

    public void setVideoFilter(int event) {
        if (Objects.equals(allTagsFilter.getValue(), event)) {
            return;
        }
        allTagsFilter.setValue(event);
    }

    /**
     * A tag whose id is already stored replaces it.
     */
    public void insertAll(ArrayList<VideoTag> videoTags) {
        synchronized (STORE) {
            for (VideoTag tag : videoTags) {
                for (int i = STORE.size() - 1; i >= 0; i--) {
                    if (STORE.get(i).getId() == tag.getId()) {
                        STORE.remove(i);
                    }
                }
                STORE.add(tag);
            }
            STORE_DATA.postValue(new ArrayList<>(STORE));
        }
    }

    public void deleteAllEvent(int event) {
        synchronized (STORE) {
            for (int i = STORE.size() - 1; i >= 0; i--) {
                if (STORE.get(i).getEvent() == event) {
                    STORE.remove(i);
                }
            }
            STORE_DATA.postValue(new ArrayList<>(STORE));
        }
    }

    /**
     * The tags of one event in server order.
     */
    private static List<VideoTag> ofEvent(List<VideoTag> tags, int event) {
        List<VideoTag> result = new ArrayList<>();
        for (VideoTag tag : tags) {
            if (tag.getEvent() == event) {
                result.add(tag);
            }
        }
        Collections.sort(result, new Comparator<VideoTag>() {
            @Override
            public int compare(VideoTag t1, VideoTag t2) {
                return Integer.compare(t1.getOrder(), t2.getOrder());
            }
        });
        return result;
    }
}
