/*
 * Shows one exhibition map image in a zoomable TouchImageView, as a page of the map pager.
 * newInstance puts the MapExhibitor into the arguments under "mapExhibitor" and onCreate reads it
 * back. Instances must therefore come from newInstance for the model to be present when
 * onCreateView loads the image.
 */
package com.norralix.eventsbox.exhibitor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.norralix.eventsbox.CustomView.TouchImageView;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.model.MapExhibitor;
import com.squareup.picasso.Picasso;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MapPhotoExhibitorFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MapPhotoExhibitorFragment extends Fragment {

    private TouchImageView touchImageView;
    private MapExhibitor mapExhibitor;

    public MapPhotoExhibitorFragment() {
        // Required empty public constructor
    }

    public static MapPhotoExhibitorFragment newInstance(MapExhibitor mapExhibitor) {
        MapPhotoExhibitorFragment fragment = new MapPhotoExhibitorFragment();
        Bundle args = new Bundle();
        args.putSerializable("mapExhibitor", mapExhibitor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments survive recreation of the fragment, so the model is restored from here rather
        // than kept only in a field.
        this.mapExhibitor = (MapExhibitor) getArguments().getSerializable("mapExhibitor");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_photo_exhibition_map, container, false);
        touchImageView = view.findViewById(R.id.imageExhibitionMap);

        // An empty image string skips loading and leaves the view blank; the zoom below is set
        // either way.
        if(!mapExhibitor.getImage().equals("")){
            Picasso.get().load(mapExhibitor.getImage()).into(touchImageView);
        }
        touchImageView.setZoom(0.99f);

        return view;
    }

}
