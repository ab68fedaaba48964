/*
 * Holds video data for a screen and passes reads and writes to a VideoRepository built from the
 * application. The event-filtered list depends on a filter value. setVideoFilter posts a
 * VideoFilter, and switchMap then swaps the observed source for the repository's list for that
 * event. getAllEvent emits nothing until a filter has been set at least once.
 */
package com.norralix.eventsbox.videos;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.jvm.functions.Function1;

public class VideoViewModel extends AndroidViewModel {
    private final VideoRepository mRepository;

    private final LiveData<List<Video>> allVideos;
    private final MutableLiveData<VideoFilter> allVideosFilter;


    public VideoViewModel(Application application) {
        super(application);
        mRepository = new VideoRepository(application);
        allVideosFilter = new MutableLiveData<VideoViewModel.VideoFilter>();
        // On each new filter value, switchMap stops forwarding the previous event's LiveData and
        // forwards the one for the new event. The cast selects the Kotlin Function1 overload.
        allVideos = Transformations.switchMap(allVideosFilter,
                (Function1<VideoFilter, LiveData<List<Video>>>) filters -> mRepository.getAllEvent(filters.event));
    }

    /**
     * Returns the unfiltered list straight from the repository, without regard to the current
     * filter.
     */
    public LiveData<List<Video>> getAll() {
        return mRepository.getAll();
    }
    public void deleteAll() {
        mRepository.deleteAll();
    }
    public void insert(Video video) {

        mRepository.insert(video);
    }

    public void insertAll(ArrayList<Video> videoArrayList) {

        mRepository.insertAll(videoArrayList);
    }
    public void update(Video video) {
        mRepository.update(video);
    }
    public void delete(Video video) {
        mRepository.delete(video);
    }
    /**
     * Any exception from the repository passes on to the caller.
     */
    public Video get(int id) throws Exception {

        return mRepository.get(id);
    }
    public void deleteAllEvent(int event) {
        mRepository.deleteAllEvent(event);
    }
    public LiveData<List<Video>> getAllEvent() {
        return allVideos;
    }

    public void setVideoFilter(int event) {
        VideoViewModel.VideoFilter filter = new VideoViewModel.VideoFilter(event);

        if (Objects.equals(allVideosFilter.getValue(), filter)) {
            return;
        }

        // setValue must run on the main thread. It triggers the switchMap above, which queries the
        // repository for this event.
        allVideosFilter.setValue(filter);
    }

    static class VideoFilter {
        final int event;

       VideoFilter(int event) {
            this.event = event;
        }
    }
}
