/*
 * Loads the event's boards from the server and shows them in a RecyclerView, keeping the local
 * board table in step. onResume and each swipe-to-refresh call getBoards, which posts a
 * board_get_channels request on the shared Volley queue. A ParseBoards task rewrites the table and
 * builds the visible list in its background step. Its main-thread step then swaps that list into
 * the boards field that BoardAdapter also reads. A failed request leaves the rows already shown in
 * place and only hides the progress views.
 */
package com.norralix.eventsbox.boards;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.eventsbox.CustomView.SimpleDividerItemDecoration;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.BoardsDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.model.Board;
import com.norralix.eventsbox.model.Sort.SortBoards;
import com.norralix.eventsbox.model.Sort.SortBoardsLast;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * The event's discussion boards (channels). Every visit fetches them again, stores them in the
 * board table for the message screens, and lists those that do not belong to a session: boards
 * with unread messages first, then the most recently active. A tap opens BoardMessagesActivity.
 */
public class MapBoardFragment extends Fragment {

    /**
     * Opened in onCreateView and passed to every DAO call, so it must exist before the first
     * getBoards runs from onResume.
     */
    private EventDatabase eventDatabase;
    private BoardsDAOImplem boardsDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;

    /**
     * BoardAdapter holds this same ArrayList, so it is only changed in onPostExecute on the main
     * thread, each time followed by notifyDataSetChanged.
     */
    private final ArrayList<Board> boards = new ArrayList<>();
    private BoardAdapter boardAdapter;
    private SwipeRefreshLayout refreshLayout;
    private SpinKitView spinKitView;
    private EmptyPage noBoards;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without this the host never calls onPrepareOptionsMenu on this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item the activity or other fragments added, so this screen shows an empty
        // menu.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_board, container, false);

        DAOFactory daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        boardsDAOImplem = daoFactory.createBoardsDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        spinKitView = view.findViewById(R.id.spin_kit_boards);
        noBoards = view.findViewById(R.id.no_boards);
        refreshLayout = view.findViewById(R.id.swipeRefreshBoards);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_boards);

        // Each tap sends the whole Board as a Serializable, and also its id, name and
        // chat-disabled flag as separate extras.
        boardAdapter = new BoardAdapter(boards, new OnItemClickListener() {
            @Override
            public void onItemClick(Board board) {
                Intent intent = new Intent(getActivity(), BoardMessagesActivity.class);
                Bundle params = new Bundle();
                params.putSerializable("board", board);
                params.putInt("idBoard", board.getId());
                params.putString("name", board.getName());
                params.putInt("chatDisabled", board.getUnableChat());
                intent.putExtras(params);
                startActivity(intent);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setAdapter(boardAdapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getBoards();
            }
        });
        // Stays hidden until a reply or an error shows whether any board was loaded.
        noBoards.setVisibility(View.GONE);

        return view;
    }

    /**
     * Fetched on every resume, so unread counts are current after reading a board.
     */
    @Override
    public void onResume() {
        super.onResume();
        getBoards();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null if the view was never created. Stopping the spinner here keeps it from still
        // turning when the user comes back.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    private void getBoards() {
        // A POST, so the fields come from getParams below and not from the URL.
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply can arrive after the fragment has left its activity. Parsing
                        // then would use a missing context and detached views.
                        if (isAdded() && getActivity() != null) {
                            new ParseBoards().execute(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {
                    refreshLayout.setRefreshing(false);
                    spinKitView.setVisibility(View.GONE);
                    // Keeps the boards already on screen. The empty page appears only when nothing
                    // was loaded before the failure.
                    noBoards.setVisibility(boards.isEmpty() ? View.VISIBLE : View.GONE);
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "board_get_channels");
                // The event id is read from preferences and sent as text.
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                // An ISO language code such as "es" or "en", taken from the device locale.
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        // Volley delivers both listeners on the main thread, so they may touch the views directly.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Parsing runs off the main thread because parseJSONgetBoards also rewrites the board table.
     */
    private class ParseBoards extends AsyncTask<String, Void, ArrayList<Board>> {
        @Override
        protected ArrayList<Board> doInBackground(String... strings) {
            ArrayList<Board> parsed = new ArrayList<>();
            try {
                parseJSONgetBoards(strings[0], parsed);
            } catch (JSONException e) {
                // A malformed reply yields only the boards added before the failure. For a body
                // that is not JSON at all that is an empty list, which empties the screen.
                e.printStackTrace();
            }
            return parsed;
        }

        @Override
        protected void onPostExecute(ArrayList<Board> parsed) {
            // The fragment may have left while the background step ran.
            if (!isAdded() || getActivity() == null) return;
            // Cleared and refilled in place rather than replaced, because BoardAdapter keeps a
            // reference to this list.
            boards.clear();
            boards.addAll(parsed);
            boardAdapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
            spinKitView.setVisibility(View.GONE);
            noBoards.setVisibility(boards.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The stored boards are replaced only by a successful reply. Session boards (in_session 1) are
     * stored but left out of the list.
     */
    private void parseJSONgetBoards(String response, ArrayList<Board> parsed) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        // Any value other than 0 leaves parsed empty and the stored table untouched, so the screen
        // then shows the empty page.
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");

        if (error == 0) {
            JSONObject last = jsonObject.getJSONObject("last");
            JSONArray results = jsonObject.getJSONArray("results");

            // Cleared before the loop, so boards the server no longer sends drop out of the table
            // too.
            boardsDAOImplem.delete(eventDatabase, getActivity());
            for (int i = 0; i < results.length(); i++) {
                // Each result is built together with the reply's shared last object and its index
                // i in results.
                Board board = new Board(results.getJSONObject(i), last, attendeeDAOImplem, eventDatabase, getActivity(), i);
                boardsDAOImplem.insert(board, eventDatabase, getActivity());
                if (board.getIn_session() == 0) {
                    parsed.add(board);
                }
            }
            // Both sorts are stable: unread first, ties by latest message.
            Collections.sort(parsed, new SortBoardsLast());
            // Must stay after the SortBoardsLast call: the last sort sets the main order, and only
            // boards it ranks equal keep the earlier order.
            Collections.sort(parsed, new SortBoards());
        }
    }

    /**
     * Lets the static BoardAdapter reach the fragment's navigation without holding the fragment.
     */
    interface OnItemClickListener {
        void onItemClick(Board board);
    }

    /**
     * One row per board: image, name, description and the unread count.
     */
    static class BoardAdapter extends RecyclerView.Adapter<BoardAdapter.MyViewHolder> {

        private final ArrayList<Board> boards;
        private final OnItemClickListener listener;

        /**
         * Takes the fragment's list by reference; the fragment changes it and then notifies.
         */
        BoardAdapter(ArrayList<Board> boards, OnItemClickListener listener) {
            this.boards = boards;
            this.listener = listener;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_board, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final Board board = boards.get(position);
            // A new listener on each bind, so a recycled row opens the board it shows now and not
            // the one it showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(board);
                }
            });
            holder.name.setText(board.getName());
            holder.desc.setText(board.getDesc());
            // getReaded is the unread count. Both branches set the badge, so a recycled row never
            // keeps another board's count; for example 3 shows "3", and 0 hides it.
            if (board.getReaded() > 0) {
                holder.unread.setVisibility(View.VISIBLE);
                holder.unread.setText(String.valueOf(board.getReaded()));
            } else {
                holder.unread.setVisibility(View.GONE);
            }
            // Null and empty image both fall back to ic_board. Setting the fallback also replaces
            // any picture a recycled row still shows.
            if (board.getImage() != null && !board.getImage().equals("")) {
                Picasso.get().load(board.getImage()).into(holder.image);
            } else {
                holder.image.setImageResource(R.drawable.ic_board);
            }
        }

        @Override
        public int getItemCount() {
            return boards.size();
        }

        static class MyViewHolder extends RecyclerView.ViewHolder {
            final ImageView image;
            final TextView name;
            final TextView desc;
            final TextView unread;

            MyViewHolder(View v) {
                super(v);
                image = v.findViewById(R.id.board_image);
                name = v.findViewById(R.id.board_name);
                desc = v.findViewById(R.id.board_desc);
                unread = v.findViewById(R.id.board_unread);
            }
        }
    }
}
