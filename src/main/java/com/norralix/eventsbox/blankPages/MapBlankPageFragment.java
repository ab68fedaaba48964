/*
 * Shows a web page in a WebView for the blank-page id passed to newInstance. newInstance stores
 * the id in the arguments bundle, and onCreate reads it back into id_bp. onCreateView then sets up
 * the WebView and, after a short delay, loads a URL built from that id, the current event, the
 * stored token and the device language. While shown, the fragment empties the host's options menu.
 */
package com.norralix.eventsbox.blankPages;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class MapBlankPageFragment extends Fragment {

    /**
     * Stays 0 when the fragment is created without arguments, for example through the empty
     * constructor.
     */
    private int id_bp = 0;
    private WebView webView;

    public MapBlankPageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(final Context activity) { // if you are using onAttach then call setHasOptionsMenu(true) from onAttach.
        super.onAttach(activity);
        // Without this, onPrepareOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item the host put in the menu, so no toolbar actions appear over this
        // page.
        menu.clear();
    }

    public static MapBlankPageFragment newInstance(int id_bp) {
        MapBlankPageFragment fragment = new MapBlankPageFragment();
        Bundle args = new Bundle();
        args.putInt("id", id_bp);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            id_bp=getArguments().getInt("id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_blank_page, container, false);

        webView = (WebView) rootView.findViewById(R.id.web_view_blank_page);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);

        // The load runs about 100 ms after posting, on the UI thread, and getActivity() is read at
        // that moment rather than now.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The event id goes in the e parameter as Base64 of the UTF-8 bytes of its decimal
                // form, while the blank-page id is sent as plain digits.
                String id_event = Base64.encodeToString(String.valueOf(PreferencesNorralix.getIdEvent(getActivity())).getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);

                final String urlBP = "https://app.example/app/embed/bp.php?bp="+id_bp+"&e="+id_event+"&t="+PreferencesNorralix.getToken(getActivity())+"&hl="+ Locale.getDefault().getLanguage();

                webView.loadUrl(urlBP);
            }
        }, 100);



        return rootView;
    }

}
