package com.norralix.eventsbox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.norralix.eventsbox.speedMeetings.WebViewUtils;

/**
 * Shows the web page of a custom menu entry of type 1 (its content is the URL) inside the app.
 */
public class MapWebViewFragment extends Fragment {

    private String url = "";
    private String title = "";

    public MapWebViewFragment() {
        // Required empty public constructor
    }

    public static MapWebViewFragment newInstance(String url, String title) {
        MapWebViewFragment fragment = new MapWebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString("url", "");
            title = getArguments().getString("title", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_web_view, container, false);

        getActivity().setTitle(title);

        WebView webView = rootView.findViewById(R.id.web_view_map);
        WebViewUtils.configureWebView(webView);
        // Links open inside the same view instead of leaving the app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);

        return rootView;
    }
}
