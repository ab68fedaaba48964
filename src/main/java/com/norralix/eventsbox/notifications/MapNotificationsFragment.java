/*
 * Shows the event's notifications in a list, loading them from the server with a POST request and
 * falling back to the rows stored in the local database when that request fails. A successful
 * reply is parsed off the main thread by parseNotis, which rewrites the stored rows and refills
 * the one notificationArrayList the adapter is bound to; setNotiRead then records the read point
 * locally and setNotisReaded reports it to the server. Organizers also get a composer whose text
 * is posted as a new notification, after which the list is reloaded. Tapped links either go to
 * PreferencesApp.openUrl or, for linkMenu paths, are resolved against the menus that getMenus
 * loads in the background into a detail screen or a module.
 */
package com.norralix.eventsbox.notifications;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.abstracts.Abstract;
import com.norralix.eventsbox.abstracts.DetailAbstractsActivity;
import com.norralix.eventsbox.agenda.Agenda;
import com.norralix.eventsbox.agendaPopup.AgendaPopupActivity;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.boards.BoardMessagesActivity;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MenuDAOImplem;
import com.norralix.eventsbox.dao.NotisDAOImplem;
import com.norralix.eventsbox.exhibitor2.DetailExhibitor2Activity;
import com.norralix.eventsbox.exhibitor2.DetailExhibitorProductActivity;
import com.norralix.eventsbox.gallery.GalleryActivity;
import com.norralix.eventsbox.interfaces.MenuHomeClicked;
import com.norralix.eventsbox.messages.MessageActivity;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.Board;
import com.norralix.eventsbox.model.DynamicMenu;
import com.norralix.eventsbox.model.ESurvey;
import com.norralix.eventsbox.model.Exhibitor;
import com.norralix.eventsbox.model.ExhibitorProduct;
import com.norralix.eventsbox.model.Gallery;
import com.norralix.eventsbox.model.Menu;
import com.norralix.eventsbox.model.News;
import com.norralix.eventsbox.model.Notification;
import com.norralix.eventsbox.model.Poll;
import com.norralix.eventsbox.model.QASession;
import com.norralix.eventsbox.model.Speaker;
import com.norralix.eventsbox.model.Sponsor;
import com.norralix.eventsbox.news.DetailNewsActivity;
import com.norralix.eventsbox.polls.DetailPollActivity;
import com.norralix.eventsbox.qas.QASessionDetailActivity;
import com.norralix.eventsbox.quiz.DetailQuizActivity;
import com.norralix.eventsbox.quiz.model.Quiz;
import com.norralix.eventsbox.sharedList.SharedList;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.speakers.DetailSpeakerActivity;
import com.norralix.eventsbox.sponsors.DetailSponsorActivity;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.norralix.eventsbox.surveys.DetailESurveyActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * Views, list, adapter and DAOs are all set up in onCreateView and shared by the request callbacks
 * and the AsyncTasks, which check isAdded and getActivity before touching views because replies
 * can arrive after the fragment is detached.
 */
public class MapNotificationsFragment extends Fragment {

    private RecyclerView.LayoutManager layoutManager;
    /**
     * A single instance, created in onCreateView and handed to the adapter; every update clears
     * and refills it in place on the main thread instead of assigning a new list, so the adapter
     * keeps seeing the current contents.
     */
    private ArrayList<Notification> notificationArrayList;
    private NotisDAOImplem notisDAOImplem;
    private RecyclerView recyclerView;
    private NotificationsAdapter notificationsAdapter;
    private SpinKitView spinKitView;
    private EmptyPage empty_notis;
    private LinearLayout no_internet,layoutMessage;
    private Button try_again_notis;
    /**
     * Highest notification id seen in any parsed reply, including items filtered out of the list;
     * it only grows while the fragment lives and is sent as last_notification by setNotisReaded.
     */
    int last_id = 0;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private SwipeRefreshLayout refreshLayout;
    private Attendee currentAttendee;
    private EditText message;
    private ImageButton sendMessage;
    private SpinKitView spinSend;
    private MenuDAOImplem menuDAOImplem;
    /**
     * Filled asynchronously by getMenus; openModule searches it, so a linkMenu link tapped before
     * the menus arrive matches nothing and opens nothing.
     */
    private ArrayList<Menu> menuArrayList;
    /**
     * The hosting activity cast to MenuHomeClicked in getMenus; a host that does not implement
     * that interface makes the cast throw ClassCastException.
     */
    private MenuHomeClicked menuClick;

    /**
     * setHasOptionsMenu(true) is what makes onPrepareOptionsMenu get called for this fragment,
     * where the menu is emptied.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(android.view.Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing the menu removes any items the host activity added, so this screen shows no
        // action-bar entries.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_map_notifications, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());

        daoFactory = new DAOFactory();
        notisDAOImplem = daoFactory.createNotisDAOImplem();
        // The signed-in attendee is read from the local database using the id kept in preferences;
        // Integer.parseInt throws NumberFormatException if that stored id is not numeric. Only its
        // organizer flag is used below.
        currentAttendee = new DAOFactory().createAttendeeDAO().selectAttendee(EventDatabase.getInstance(getActivity()),
                Integer.parseInt(PreferencesNorralix.getId(getActivity())), getActivity());

        empty_notis = (EmptyPage) rootView.findViewById(R.id.no_notis);
        no_internet = (LinearLayout) rootView.findViewById(R.id.no_internet_notis);
        layoutMessage = (LinearLayout)rootView.findViewById(R.id.layout_send_notification);
        message = (EditText)rootView.findViewById(R.id.message_notification);
        sendMessage = (ImageButton)rootView.findViewById(R.id.sendNotification);
        spinSend = (SpinKitView)rootView.findViewById(R.id.spin_send_notification);

        try_again_notis = rootView.findViewById(R.id.try_again_notis);
        refreshLayout = rootView.findViewById(R.id.swipeRefreshNotis);

        // Both backgrounds use the event colour from preferences; a corner radius of 100 px rounds
        // the ends fully for views up to 200 px tall.
        GradientDrawable drawable1 = new GradientDrawable();
        drawable1.setColor(PreferencesNorralix.getColor(getContext()));
        drawable1.setCornerRadius(100);
        sendMessage.setBackground(drawable1);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(R.color.white));
        drawable.setCornerRadius(100);
        // The text field gets a 1 px outline in the event colour over a white fill.
        drawable.setStroke(1, PreferencesNorralix.getColor(getContext()));
        message.setBackground(drawable);

        spinKitView = rootView.findViewById(R.id.spin_kit_notifications);
        notificationArrayList = new ArrayList<>();

        recyclerView = rootView.findViewById(R.id.recycler_notifications);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter holds the same list object as this fragment; item clicks do nothing, only
        // links inside a notification are handled.
        notificationsAdapter = new NotificationsAdapter(getActivity(), notificationArrayList,
                new NotificationsAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(Notification notification) {

                    }

                    @Override
                    public void onLinkClick(String link) {
                        // Any link without the text linkMenu anywhere in it is passed on to
                        // PreferencesApp.openUrl.
                        if(!link.contains("linkMenu")){
                            PreferencesApp.openUrl(link, getActivity());
                        }else{
                            // Example: a link ending in /linkMenu/@speakers#12 splits on slashes
                            // so the last two parts are linkMenu and @speakers#12, then on # into
                            // @speakers and 12, giving openModuleDetail("@speakers", 12). A link
                            // containing linkMenu somewhere other than the next-to-last segment
                            // opens nothing.
                            String[] po = link.split("/");
                            if(po.length > 1){
                                if(po[po.length -2].equals("linkMenu")){
                                    String mod = po[po.length -1];
                                    if(mod.contains("#")){
                                        String[] s2 = mod.split("#");
                                        // The id is the last piece after #, so @news#a#7 uses 7
                                        // with module @news. For @news# the trailing empty piece
                                        // is dropped by split, the only piece is @news, parsing
                                        // fails and the module list opens.
                                        String s3 = s2[s2.length - 1];
                                        try
                                        {
                                            int id = Integer.parseInt(s3);
                                            openModuleDetail(s2[0], id);
                                        }
                                        catch(NumberFormatException e)
                                        {
                                            // A non-numeric id falls back to opening the module
                                            // itself rather than a detail screen.
                                            openModule(s2[0]);
                                        }
                                    }else{
                                        openModule(mod);
                                    }
                                }
                            }
                        }
                    }
                });

        recyclerView.setAdapter(notificationsAdapter);

        // The composer is shown only when the attendee's organizer flag is non-zero.
        if(currentAttendee.getIsOrganizer() == 0)
            layoutMessage.setVisibility(View.GONE);
        else
            layoutMessage.setVisibility(View.VISIBLE);

        //when click the reload button, request the notifications again
        try_again_notis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The retry button hides the offline panel and shows the spinner while the same
                // load runs again; either reply path hides the spinner once it finishes.
                getNotifications();

                no_internet.setVisibility(View.GONE);
                spinKitView.setVisibility(View.VISIBLE);
            }
        });

        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that is empty after trimming is ignored; otherwise the send button is
                // swapped for a spinner until the request either succeeds or fails.
                String text = message.getText().toString().trim();
                if(!text.equals("")){
                    sendMessage.setVisibility(View.GONE);
                    spinSend.setVisibility(View.VISIBLE);
                    sendNotification();
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reuses the same load; both the success and the error path turn
                // the refresh indicator off.
                getNotifications();
            }
        });

        //show the spinner until the notifications are loaded
        spinKitView.setVisibility(View.VISIBLE);

        // The unread badge is reset straight away, not after the reply arrives, and the menus load
        // in parallel with the notifications.
        getNotifications();
        updateBadge();

        getMenus();

        return rootView;
    }

    /**
     * Reads the menu rows on a one-off single-thread executor and copies them into menuArrayList
     * on the main thread, so that list is only modified there. Each call replaces menuArrayList
     * with a new empty list before the read starts.
     */
    public void getMenus(){

        menuClick = (MenuHomeClicked) getActivity();
        menuArrayList = new ArrayList<>();
        menuDAOImplem = daoFactory.createMenuDAOImplem();

        ExecutorService myExecutor = Executors.newSingleThreadExecutor();
        Runnable myRunnable = () -> {
            // The DAO result is copied on the worker thread so the main-thread post adds a
            // finished list.
            ArrayList<Menu> menus = new ArrayList<>(menuDAOImplem.select(eventDatabase, getActivity()));
            new Handler(Looper.getMainLooper()).post(() -> menuArrayList.addAll(menus));
        };

        myExecutor.execute(myRunnable);
        // shutdown still lets the queued task run to the end; it only stops new tasks, and the
        // thread ends once the task is done.
        myExecutor.shutdown();
    }

    public void openModule(String mod){
        String mod_find = "";

        switch (mod) {
            case "@sponsors":
                mod_find = "sponsors";
                break;
            case "@exhibitors":
                mod_find = "exhibitors";
                break;
            case "@info":
                mod_find = "info";
                break;
            case "@agenda":
                mod_find = "agenda";
                break;
            case "@gallery":
                mod_find = "gallery";
                break;
            case "@speakers":
                mod_find = "speakers";
                break;
            case "@contact":
                mod_find = "contact";
                break;
            case "@quiz":
                mod_find = "quiz";
                break;
            case "@polls":
                mod_find = "polls";
                break;
            case "@gamification":
                mod_find = "gamification";
                break;
            case "@qa":
                mod_find = "qa";
                break;
            case "@game_qr":
                mod_find = "game_qr";
                break;
            // Some tokens differ from their content keys: @leadScanner becomes leads, @surveys
            // esurveys, @chat messages, @products marketplace, @myDocuments my_documents,
            // @meetings meetings1to1 and @iMaps imaps.
            case "@leadScanner":
                mod_find = "leads";
                break;
            case "@surveys":
                mod_find = "esurveys";
                break;
            case "@abstracts":
                mod_find = "abstracts";
                break;
            case "@chat":
                mod_find = "messages";
                break;
            case "@videos":
                mod_find = "videos";
                break;
            case "@news":
                mod_find = "news";
                break;
            case "@products":
                mod_find = "marketplace";
                break;
            case "@gamaction":
                mod_find = "gamaction";
                break;
            case "@documents":
                mod_find = "documents";
                break;
            case "@myDocuments":
                mod_find = "my_documents";
                break;
            case "@channels":
                mod_find = "channels";
                break;
            case "@meetings":
                mod_find = "meetings1to1";
                break;
            case "@iMaps":
                mod_find = "imaps";
                break;
        }

        // Each matching menu entry triggers clickMenuItem, so two menus with the same content open
        // twice; none matching does nothing.
        for (Menu menu : menuArrayList) {
            if (menu.getContent().equals(mod_find)) {
                // A DynamicMenu is built from five fields of the matched menu because that is the
                // type the host's click handler takes.
                DynamicMenu menuTemp = new DynamicMenu();
                menuTemp.setId(menu.getId());
                menuTemp.setName(menu.getTitle());
                menuTemp.setId_nav(menu.getId_nav());
                menuTemp.setId_page(menu.getId_page());
                menuTemp.setContent(menu.getContent());

                menuClick.clickMenuItem(menuTemp);
            }
        }
    }

    /**
     * Looks up the record with this id in the local database for the given module and opens its
     * detail screen. A returned id of 0 is treated as not found and falls back to openModule with
     * the same token, as does any token without a detail screen here, via the default case. The
     * lookups run on the calling thread.
     */
    public void openModuleDetail(String mod, int id){
        switch (mod) {
            case "@sponsors":
                Sponsor sponsor = daoFactory.createSponsorDAOImplem().selectSponsor(eventDatabase, id, getActivity());
                if(sponsor.getId() != 0)
                {
                    ArrayList<Sponsor> mSponsors = new ArrayList<>();
                    mSponsors.add(sponsor);
                    Intent intent = new Intent(getActivity(), DetailSponsorActivity.class);
                    Bundle params = new Bundle();

                    // The detail screen receives a one-element list and index 0, so it shows only
                    // this sponsor; the empty Bundle adds no extras.
                    intent.putExtra("listaSponsors", mSponsors);
                    intent.putExtra("indexSponsor",0);
                    intent.putExtras(params);
                    startActivity(intent);
                }else{
                    openModule(mod);
                }
                break;
            case "@exhibitors":
                Exhibitor exhibitor = daoFactory.createExhibitorDAOImplem().selectExhibitor(eventDatabase, id, getActivity());
                if(exhibitor.getId() != 0)
                {
                    // The exhibitor detail screen reads the static MapNorralixActivity list, so
                    // the list is replaced with this single item and index 0 points at it.
                    MapNorralixActivity.exhibitorArrayList = new ArrayList<>();
                    MapNorralixActivity.exhibitorArrayList.add(exhibitor);
                    Intent intent = new Intent(getActivity(), DetailExhibitor2Activity.class);
                    Bundle params = new Bundle();

                    intent.putExtra("indexExhibitor",0);
                    intent.putExtras(params);
                    startActivity(intent);
                }else{
                    openModule(mod);
                }
                break;
            case "@agenda":
                Agenda agenda = daoFactory.createAgendaDAOImplem().selectAgenda(eventDatabase, id, getActivity());
                if(agenda.getId() != 0)
                {
                    // The agenda popup is given a new, empty SharedList alongside the session.
                    SharedList sharedList = new SharedList();
                    Intent intent = new Intent(getActivity(), AgendaPopupActivity.class);
                    intent.putExtra("agenda", agenda);
                    intent.putExtra("sharedList", sharedList);
                    startActivity(intent);
                }else{
                    openModule(mod);
                }
                break;
            case "@gallery":
                Gallery gallery = daoFactory.createGalleryDAOImplem().selectGallery(eventDatabase, id, getActivity());
                if(gallery.getId() != 0)
                {
                    Intent intent = new Intent(getActivity(), GalleryActivity.class);
                    Bundle params = new Bundle();
                    params.putInt("idGallery", gallery.getId());
                    params.putString("name", gallery.getName());

                    intent.putExtras(params);
                    startActivity(intent);
                }else{
                    openModule(mod);
                }
                break;
            case "@speakers":
                Speaker speaker = daoFactory.createSpeakerDAOImplem().selectSpeaker(eventDatabase, id, getActivity());
                if(speaker.getId() != 0)
                {
                    ArrayList<Speaker> listaSpeakers = new ArrayList<Speaker>();
                    listaSpeakers.add(speaker);

                    Intent intent = new Intent(getActivity(), DetailSpeakerActivity.class);

                    Bundle params = new Bundle();

                    intent.putExtra("listaSpeakers",listaSpeakers);
                    intent.putExtra("indexSpeaker",0);
                    intent.putExtras(params);

                    startActivity(intent);
                }else{
                    openModule(mod);
                }
                break;
            case "@qa":
                QASession qa = daoFactory.createQASessionDAOImplem().selectQASession(eventDatabase, id, getActivity());
                if(qa.getId() != 0)
                {
                    // The Q&A screen receives no extras; it gets its session from what
                    // registerSala stores in preferences, so that write has to happen before
                    // startActivity.
                    PreferencesNorralix.registerSala(qa.getId(), qa.getName(), getActivity());
                    Intent intent = new Intent(getActivity(), QASessionDetailActivity.class);
                    startActivity(intent);
                }else{
                    openModule(mod);
                }
                break;
            case "@polls":
                Poll poll = daoFactory.createPollsDAOImplem().selectPoll(eventDatabase, id, getActivity());
                if(poll.getId() != 0)
                {
                    Intent intent = new Intent(getActivity(), DetailPollActivity.class);
                    // The poll is passed whole and its id and session separately, with from_agenda
                    // set to true.
                    intent.putExtra("poll", poll);
                    intent.putExtra("id",poll.getId());
                    intent.putExtra("pollSession",poll.getSession());
                    intent.putExtra("from_agenda",true);
                    startActivity(intent);
                }else{
                    openModule(mod);
                }
                break;
            case "@surveys":
                ESurvey survey = daoFactory.createESurveysDAOImplem().selectESurvey(eventDatabase, id, getActivity());
                if(survey.getId() != 0)
                {
                    Intent intent = new Intent(getActivity(), DetailESurveyActivity.class);
                    intent.putExtra("esurvey",survey);
                    startActivity(intent);
                }else{
                    openModule(mod);
                }
                break;
            case "@abstracts":
                Abstract abst = daoFactory.createAbstractDAOImplem().selectAbstract(eventDatabase, id, getActivity());
                if(abst.getId() != 0)
                {
                    // Same pattern as exhibitors: the static abstract list is replaced by this one
                    // item and the detail screen is given index 0 under the key indexExhibitor.
                    MapNorralixActivity.abstractArrayList = new ArrayList<>();
                    MapNorralixActivity.abstractArrayList.add(abst);
                    Intent intent = new Intent(getActivity(), DetailAbstractsActivity.class);
                    Bundle params = new Bundle();

                    intent.putExtra("indexExhibitor",0);
                    intent.putExtras(params);
                    startActivity(intent);
                }else{
                    openModule(mod);
                }
                break;
            case "@products":
                ExhibitorProduct product = daoFactory.createProductDAOImplem().selectProduct(eventDatabase, id, getActivity());
                // Products are checked by their own product id; the owning exhibitor is then
                // loaded by the product's exhibitor id and passed with it.
                if(product.getId_product() != 0)
                {
                    Exhibitor exhibitorAux = daoFactory.createExhibitorDAOImplem().selectExhibitor(eventDatabase, product.getId_exhibitor(), getActivity());
                    Intent intent = new Intent(getActivity(), DetailExhibitorProductActivity.class);
                    intent.putExtra("product", product);
                    intent.putExtra("exhibitor", exhibitorAux);
                    startActivity(intent);
                }else{
                    openModule(mod);
                }
                break;
            case "@chat":
                Attendee attendee = daoFactory.createAttendeeDAO().selectAttendee(eventDatabase, id, getActivity());
                if(attendee.getId() != 0)
                {
                    Intent intent = new Intent(getActivity(), MessageActivity.class);

                    Bundle params = new Bundle();
                    params.putInt("idUser", attendee.getId());
                    params.putString("name", attendee.getName(getActivity()));
                    params.putString("urlImage", attendee.getImg(getActivity()));
                    params.putSerializable("attendee", attendee);

                    intent.putExtras(params);
                    startActivity(intent);
                }else{
                    openModule(mod);
                }
                break;
            case "@news":
                News news = daoFactory.createNewsDAOImplem().selectNews(eventDatabase, id, getActivity());
                if(news.getId() != 0)
                {
                    Intent intent = new Intent(getActivity(), DetailNewsActivity.class);

                    Bundle params = new Bundle();
                    params.putSerializable("news", news);
                    intent.putExtras(params);
                    startActivity(intent);
                }else{
                    openModule(mod);
                }
                break;
            case "@quiz":
                Quiz quiz = daoFactory.createQuizDAOImplem().selectQuiz(eventDatabase, id, getActivity());
                if(quiz.getId() != 0)
                {
                    // A quiz opens only while it is neither made nor closed (both flags 0);
                    // otherwise the quiz module opens instead.
                    if(quiz.getMaked() == 0 && quiz.getClosed() == 0)
                    {
                        Intent intent = new Intent(getActivity(), DetailQuizActivity.class);
                        intent.putExtra("quiz", quiz);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                    }else{
                        openModule(mod);
                    }
                }else{
                    openModule(mod);
                }
                break;
            case "@channels":
                Board board = daoFactory.createBoardsDAOImplem().selectBoard(eventDatabase, id, getActivity());
                if(board.getId() != 0)
                {
                    Intent intent = new Intent(getActivity(), BoardMessagesActivity.class);
                    Bundle params = new Bundle();
                    params.putSerializable("board", board);
                    params.putInt("idBoard", board.getId());
                    params.putString("name", board.getName());
                    // The board's chat-disabled value travels as an int extra next to the
                    // serialized board.
                    params.putInt("chatDisabled", board.getUnableChat());
                    intent.putExtras(params);
                    startActivity(intent);
                }else{
                    openModule(mod);
                }
                break;
            default:
                openModule(mod);
                break;
        }
    }

    //method that resets the unread notis count and updates the badges
    public void updateBadge(){
        // Setting the unread count to 0 here means opening this screen counts as reading
        // everything, before the list has even loaded.
        PreferencesNorralix.setNotisNoRead(getActivity(), 0);
        if(MapNorralixActivity.textViewNotis != null){
            MapNorralixActivity.textViewNotis.setText("");

            // A position of -1 means there is no notifications tab to clear; otherwise the tab's
            // badge is replaced with an empty AHNotification.
            if(MapNorralixActivity.notificationPosition != -1){
                MapNorralixActivity.bottomNavigation.setNotification(new AHNotification(),
                        MapNorralixActivity.notificationPosition);
            }
        }

        if(MapNorralixActivity.toggle != null){
            // The drawer icon shows the notification variant only while the total unread count
            // from preferences is still non-zero, which may include counts other than the one just
            // cleared.
            if (PreferencesNorralix.getTotalNoRead(getActivity()) == 0) {
                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
            } else {
                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //request the notis with ajax
    private void getNotifications() {

        // Sends noti_get_event; a reply body goes to parseNotis, while any Volley error, including
        // an error status from the server, is handled as being offline and lists the stored rows
        // instead.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://apiv1.eventsapp.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(getActivity() != null && isAdded()){
                    //create notis based on the ajax response
                    new parseNotis().execute(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if(getActivity() != null && isAdded()){
                    // there is no connection so, get the notis from data base
                    ExecutorService myExecutor = Executors.newSingleThreadExecutor();
                    // Each error reply starts its own single-thread executor, which shutdown lets
                    // finish the task and then ends.
                    Runnable myRunnable = () -> {

                        // The rows are read off the main thread. The list and the adapter are then
                        // updated on the main looper, because the adapter reads the list there.
                        ArrayList<Notification> stored = new ArrayList<>(notisDAOImplem.select(eventDatabase, getActivity()));

                        new Handler(Looper.getMainLooper()).post(() -> {
                            notificationArrayList.clear();
                            notificationArrayList.addAll(stored);
                            notificationsAdapter.notifyDataSetChanged();
                            spinKitView.setVisibility(View.GONE);
                            // The offline panel stays visible beside the stored list until the
                            // retry button hides it.
                            no_internet.setVisibility(View.VISIBLE);

                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(false);
                            }

                            if(notificationArrayList.size() == 0)
                                empty_notis.setVisibility(View.VISIBLE);
                            else
                                empty_notis.setVisibility(View.GONE);
                        });

                    };
                    myExecutor.execute(myRunnable);
                    myExecutor.shutdown();

                }

            }
        })
        { @Override
        protected Map<String, String> getParams() {
            // The request is sent with the event id, session token, device language and api key;
            // the language filter below uses the app language from preferences instead.
            Map<String, String> params = new HashMap<>();
            params.put("action","noti_get_event");
            params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
            params.put("token", PreferencesNorralix.getToken(getContext()));
            params.put("lang",Locale.getDefault().getLanguage());
            params.put("api_key","YOUR_API_KEY");
            return params;
        }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    //Method used to create the notis based on json string
    private void parseJSONgetNotifications(String json) throws JSONException {

        // Throws JSONException if the body is not JSON or lacks error, error_name or total.
        // parseNotis catches it and lists the stored notifications instead.
        JSONObject response = new JSONObject(json.toString());
        int error = response.getInt("error");
        String error_name = response.getString("error_name");
        int total = response.getInt("total");
        ArrayList<Notification> parsed = new ArrayList<>();

        if(error == 0)
        {
            // Results are read only when error is 0; for any other error value parsed stays empty,
            // so the stored rows are deleted and the list is emptied below.
            JSONArray notis = response.getJSONArray("results");
            // Iterates to the server's "total", not the array length. A total larger than the
            // array throws JSONException partway, and nothing from this reply is stored or listed.
            for (int i = 0; i < total; i++) {

                JSONObject item = notis.getJSONObject(i);

                Notification noti = new Notification();

                int id = item.getInt("id");
                int user = item.getInt("user");
                String message = item.getString("message");
                String date = item.getString("date");

                // last_id is raised for every item, including ones the language filter drops, so
                // it can end up above any stored id.
                if(id > last_id){
                    last_id = id;
                }

                String lang = item.optString("lang","");
                int isPublic = item.optInt("is_public",0);

                // Non-public items are always kept; public ones only when their lang equals the
                // app language. Example: an item with is_public 1 and a lang other than the app's
                // is skipped, while one without is_public reads as 0 and is kept.
                if(isPublic != 1 || lang.equals(PreferencesNorralix.getAppLang(getActivity()))){
                    noti.setId(id);
                    noti.setUser(user);
                    noti.setMessage(message);
                    noti.setDate(date);
                    noti.setNewNoti(0);
                    // The order is the 1-based position in the server array, so filtered items
                    // leave gaps: with the second of three items dropped, the stored orders are 1
                    // and 3.
                    noti.setOrder(i+1);

                    parsed.add(noti);
                }
            }
        }

        // The database is emptied only once the whole reply has parsed, so it mirrors only the
        // latest response.
        notisDAOImplem.delete(eventDatabase, getActivity());
        // Rows are inserted one by one in reply order right after the delete.
        for (Notification n : parsed) {
            notisDAOImplem.insert(n, eventDatabase, getActivity());
        }
        // The list is replaced with exactly the rows just stored.
        replaceNotifications(parsed);
    }

    // The adapter is bound to this same list instance, so it is refilled in place, on the main
    // thread where the adapter reads it, and told at once.
    private void replaceNotifications(ArrayList<Notification> items) {
        // This post is queued on the main looper from doInBackground, ahead of parseNotis's result
        // delivery, so onPostExecute already sees the refilled list when it picks the empty view.
        new Handler(Looper.getMainLooper()).post(() -> {
            notificationArrayList.clear();
            notificationArrayList.addAll(items);
            notificationsAdapter.notifyDataSetChanged();
        });
    }

    //class that parse the json response and create the notis objects on database and initialize the arraylist
    private class parseNotis extends AsyncTask<String, String, String> {

        /**
         * Runs on a background thread, so everything it changes on screen goes through
         * replaceNotifications.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                // If parsing fails, the database is left as it was and its rows are listed.
                parseJSONgetNotifications(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
                replaceNotifications(new ArrayList<>(notisDAOImplem.select(eventDatabase, getActivity())));
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Stops the refresh indicator and the spinner and shows the empty view only when no
            // notification is listed.
            if(isAdded() && getActivity() != null) {

                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }

                notificationsAdapter.notifyDataSetChanged();
                spinKitView.setVisibility(View.GONE);

                if(notificationArrayList.size() == 0)
                    empty_notis.setVisibility(View.VISIBLE);
                else
                    empty_notis.setVisibility(View.GONE);

                // Read-marking starts only when at least one notification is listed.
                if (notificationArrayList.size() > 0)
                    new setNotiRead().execute();
            }
        }
    }

    //class used to get the last id from database notis and pass to be readed
    private class setNotiRead extends AsyncTask<String, String, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            return notisDAOImplem.getLastId(eventDatabase, getActivity());
        }

        @Override
        protected void onPostExecute(Integer s) {
            super.onPostExecute(s);

            if(isAdded() && getActivity() != null) {
                // The local value comes from the stored rows while the server gets last_id, which
                // also counts items the language filter dropped, so the two can differ.
                PreferencesNorralix.setLastIDReaded(s, getContext());
                setNotisReaded();
            }

        }
    }

    //ajax request to set all the notis as readed
    private void setNotisReaded() {

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://apiv1.eventsapp.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        })
        { @Override
        protected Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            params.put("action","noti_set_readed");
            params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
            params.put("token", PreferencesNorralix.getToken(getContext()));
            params.put("last_notification", String.valueOf(last_id));
            params.put("lang",Locale.getDefault().getLanguage());
            return params;
        }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    //ajax request to sent message and reload notis for be refresh
    private void sendNotification() {

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://apiv1.eventsapp.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(getActivity() != null && isAdded()){
                    // The field is cleared and the button restored whatever the server answered; a
                    // server-side error only shows up as the toast from parseSend.
                    new parseSend().execute(response);
                    message.setText("");
                    sendMessage.setVisibility(View.VISIBLE);
                    spinSend.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(getActivity() != null && isAdded()) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    sendMessage.setVisibility(View.VISIBLE);
                    spinSend.setVisibility(View.GONE);
                }
            }
        })
        { @Override
        protected Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            params.put("action","noti_create");
            params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
            // The text is sent as typed, untrimmed; the trim in the click handler only decides
            // whether to send at all.
            params.put("message",message.getText().toString());
            params.put("token", PreferencesNorralix.getToken(getContext()));
            params.put("sendnow","1");
            params.put("lang",Locale.getDefault().getLanguage());
            return params;
        }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    //Method used to show the error returned by the server, if any
    private void parseJSONsendNotification(String json) throws JSONException {

        // Throws JSONException when error, error_name or result is missing; parseSend only logs
        // that, so no message is shown for a malformed reply.
        JSONObject response = new JSONObject(json.toString());
        int error = response.getInt("error");
        String error_name = response.getString("error_name");
        String result = response.getString("result");

        if(error != 0)
        {
            // called from a background thread, so the toast is shown on the main thread
            final Activity activity = getActivity();
            // The activity is captured before posting, and the toast is skipped when it is already
            // null by then.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (activity != null) {
                    Toast.makeText(activity, ""+error_name, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    //class that parse the json response of the sent message and reloads the notis
    private class parseSend extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                parseJSONsendNotification(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The list is reloaded after every reply to a send, whether the server reported an
            // error or the body failed to parse; the empty view is hidden until that load settles
            // it again.
            if(isAdded() && getActivity() != null) {
                empty_notis.setVisibility(View.GONE);
                getNotifications();
            }
        }
    }
}
