/*
 * Drives the app's login flows end to end under Robolectric. Each test begins either at the splash
 * screen or at the no-login sheet of an event, then walks from screen to screen. `next` takes the
 * intent that each screen asked to start and builds that activity from it, so a test must call
 * `next` in the same order the app starts its activities. After each flow the tests read the
 * backend's store and `PreferencesNorralix` to see which token and user id were saved, or they
 * check the dialog, toast or list the user would see. The last test calls `EventsAPI` directly and
 * inspects what reaches `IResult`.
 */
package com.norralix.eventsbox.loginEventsbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.norralix.eventsbox.JoinLinkedin;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.Screens;
import com.norralix.eventsbox.SplashScreenActivity;
import com.norralix.eventsbox.StandIn;
import com.norralix.eventsbox.api.EventsAPI;
import com.norralix.eventsbox.api.IResult;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.container.ContainerCodeActivity;
import com.norralix.eventsbox.container.ContainerMailActivity;
import com.norralix.eventsbox.container.ContainerPasswordActivity;
import com.norralix.eventsbox.container.LoginSSOActivity;
import com.norralix.eventsbox.model.Event;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.EventBackend;
import standin.backend.Store;

/**
 * The ways a user without a token logs in, from the launcher's ChooseCodeMailActivity or,
 * for ContainerMailActivity, from the login sheet of an event used without login; and the
 * EventsAPI call against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private EventBackend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // This runs before every test, so each test uses the backend that `StandIn.start` returns
        // at that moment. Rows a test adds, such as presence or outbox rows, are written to that
        // backend's store.
        backend = StandIn.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // The backend has to be stopped after every test, including failed ones, so that the next
        // test's `setUp` can start its own.
        StandIn.stop(backend);
    }

    /** The launcher's route for a user without a token. */
    private ChooseCodeMailActivity chooser() throws Exception {
        // Starts from `SplashScreenActivity` rather than opening `ChooseCodeMailActivity`
        // directly, so the route the launcher picks is part of what is tested.
        return StandIn.follow(new Intent(app, SplashScreenActivity.class), ChooseCodeMailActivity.class);
    }

    /** ContainerMailActivity, as the login sheet of an event used without login opens it. */
    private ContainerMailActivity containerMail() throws Exception {
        // Notifications allowed before: the main screen does not ask for them in between.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Enters the main screen without a token. Opening the news section then shows the no-login
        // dialog, whose open-login button asks for `ContainerMailActivity`, and `Screens.start`
        // builds it.
        MapNorralixActivity main = StandIn.enterWithoutLogin(backend);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_news, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.no_login_open_login).performClick();
        return Screens.start(ContainerMailActivity.class);
    }

    /** Taps the view of the screen that shows the text, as the user taps a button. */
    private static void tap(Activity activity, int text) {
        // Views are matched by the text they show, not by id, so the tap lands on whichever view
        // shows that string resource. If nothing shows it, `find` returns null and the
        // `performClick` call throws.
        find(activity.getWindow().getDecorView(), activity.getString(text)).performClick();
    }

    /** The view under root that shows the text. */
    private static View find(View root, String text) {
        // `contentEquals` compares against the `CharSequence` itself, so styled or spanned text
        // matches as well, without a `toString` call.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // Depth-first, with children in index order; the first match wins. If two views show the
        // same text, the one earlier in the tree is returned.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null means no view under this root shows the text.
        return null;
    }

    /** Whether the dialog shown last is up and shows the text. */
    private static boolean dialogShows(String text) {
        // `getLatestDialog` is null when no dialog has been shown yet. `isShowing` rules out a
        // dialog that was already dismissed but is still the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null;
    }

    /** The activity that the app starts next, created with the app's own intent. */
    private <T extends Activity> T next(Class<T> wanted) throws Exception {
        // Screens start the next activity only after a backend reply arrives, hence the wait of up
        // to 30 000 ms. Peeking leaves the intent in the queue, so the next line can take it.
        assertTrue(wanted.getSimpleName() + " not started", StandIn.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 30_000));
        // Taking the intent removes it from the queue, so each started activity is handed out
        // once. If the app started a different activity first, the class check below fails.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(wanted.getName(), intent.getComponent().getClassName());
        // Building from the intent the app produced keeps its extras, such as the `"email"` extra
        // checked in the first test.
        return Robolectric.buildActivity(wanted, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The titles that the events list of EventsBoxActivity shows once the backend answered. */
    private static List<String> shownEvents(EventsBoxActivity box) throws Exception {
        List<String> titles = new ArrayList<>();
        // The return value of `waitFor` is ignored here. If the list never fills, `titles` stays
        // empty and the caller's `assertEquals` is what fails.
        StandIn.waitFor(() -> {
            RecyclerView list = box.findViewById(R.id.listEvents);
            if (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() == 0) {
                return false;
            }
            // Without a measure and layout pass the `RecyclerView` binds no view holders, and
            // `findViewHolderForAdapterPosition` would return null. All rows must fit in the 4000
            // px height.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 4000);
            titles.clear();
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_event_title)).getText().toString());
            }
            return true;
        });
        return titles;
    }

    @Test
    public void mailAndPasswordLogInAndListTheUsersEvents() throws Exception {
        tap(chooser(), R.string.choose_code_mail_mail);
        LoginMailEB mail = next(LoginMailEB.class);
        type(mail, R.id.eb_container_mail, "ben@example.com");
        tap(mail, R.string.next_button);

        PasswordEB password = next(PasswordEB.class);
        // The mail typed on the first step is carried to the password step as an intent extra.
        assertEquals("ben@example.com", password.getIntent().getStringExtra("email"));
        type(password, R.id.eb_container_pw, "ben-pass-2");
        tap(password, R.string.next_button);

        EventsBoxActivity box = next(EventsBoxActivity.class);
        // The token saved in preferences maps back to user 2 in the store, while the id preference
        // holds the text `"2"`.
        assertEquals(Integer.valueOf(2), backend.store().userByToken(PreferencesNorralix.getToken(app)));
        assertEquals("2", PreferencesNorralix.getId(app));
        // Titles are compared in adapter order, so a change of order fails this check.
        assertEquals(List.of("Sample Conference 2030", "Sample Workshop Day"), shownEvents(box));
    }

    @Test
    public void aNewMailRegistersAndTheMailedCodeActivatesTheAccount() throws Exception {
        tap(chooser(), R.string.choose_code_mail_mail);
        LoginMailEB mail = next(LoginMailEB.class);
        type(mail, R.id.eb_container_mail, "gina@example.com");
        tap(mail, R.string.next_button);
        // An unknown mail makes the app offer account creation in a dialog; its positive button
        // accepts.
        assertTrue(StandIn.waitFor(() -> dialogShows(app.getString(R.string.ml_create_new_account))));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        RegisterEmailEB register = next(RegisterEmailEB.class);
        assertEquals("gina@example.com", ((TextView) register.findViewById(R.id.register_email_eb_mail)).getText().toString());
        type(register, R.id.register_email_eb_pass1, "gina-pass-7");
        type(register, R.id.register_email_eb_pass2, "gina-pass-7");
        // The checkbox is clicked the way the user would click it before the create button is
        // tapped.
        register.findViewById(R.id.register_email_eb_checkbox).performClick();
        tap(register, R.string.create_account);

        ContainerCodeActivity code = next(ContainerCodeActivity.class);
        // The new user row keeps the password as typed. The code in the outbox row for that mail
        // must equal the user's `validate_code`, and that code is then typed to activate the
        // account.
        JsonObject user = backend.store().first("users", row -> Store.text(row, "email").equals("gina@example.com"));
        assertEquals("gina-pass-7", Store.text(user, "password"));
        String mailed = Store.text(backend.store().first("outbox", row -> Store.text(row, "mail").equals("gina@example.com")), "code");
        assertEquals(Store.text(user, "validate_code"), mailed);

        // Asking for the code again mails it again.
        tap(code, R.string.resend_code);
        // A resend adds a second outbox row for the same mail instead of replacing the first; the
        // count must reach exactly 2.
        assertTrue(StandIn.waitFor(() -> backend.store().select("outbox", row -> Store.text(row, "mail").equals("gina@example.com")).size() == 2));

        // A wrong code is refused on the spot.
        type(code, R.id.activity_container_code_edittext, "999999");
        // Setting the text alone triggers the check, and the assertion runs without waiting.
        assertTrue(dialogShows(app.getString(R.string.login_register_code_wrong)));
        assertEquals("", PreferencesNorralix.getToken(app));
        // The error dialog is dismissed before the right code is typed.
        StandIn.confirmDialog();

        type(code, R.id.activity_container_code_edittext, mailed);
        next(EventsBoxActivity.class);
        // The expected user id is read from the store row created for this account, not from a
        // fixed number.
        assertEquals(Integer.valueOf(Store.integer(user, "id")), backend.store().userByToken(PreferencesNorralix.getToken(app)));
    }

    @Test
    public void aForgottenPasswordIsMailedFromThePasswordStep() throws Exception {
        tap(chooser(), R.string.choose_code_mail_mail);
        LoginMailEB mail = next(LoginMailEB.class);
        type(mail, R.id.eb_container_mail, "ben@example.com");
        tap(mail, R.string.next_button);

        PasswordEB password = next(PasswordEB.class);
        // Asking for the password writes an outbox row of kind `"recovery"` and shows the change
        // alert.
        tap(password, R.string.forgot_password);
        assertTrue(StandIn.waitFor(() -> dialogShows(app.getString(R.string.login_code_change_alert_title))));
        JsonObject sent = backend.store().first("outbox", row -> Store.text(row, "mail").equals("ben@example.com"));
        assertEquals("recovery", Store.text(sent, "kind"));
    }

    @Test
    public void linkedInLogsInTheLinkedMember() throws Exception {
        ContainerMailActivity mail = containerMail();
        // The app keeps the LinkedIn block hidden; its tap is what starts the job.
        mail.findViewById(R.id.linkedin_layout).performClick();

        // `JoinLinkedin` finishes with a result. Robolectric does not hand that result back by
        // itself, so `receiveResult` passes it to the mail screen, which then starts
        // `EventsBoxActivity`.
        JoinLinkedin linkedin = next(JoinLinkedin.class);
        type(linkedin, R.id.join_linkedin_mail, "eva@example.com");
        type(linkedin, R.id.join_linkedin_password, "eva-linkedin-5");
        tap(linkedin, R.string.linkedin_sign_in);
        assertTrue(StandIn.waitFor(linkedin::isFinishing));
        shadowOf(mail).receiveResult(linkedin.getIntent(), shadowOf(linkedin).getResultCode(), shadowOf(linkedin).getResultIntent());

        next(EventsBoxActivity.class);
        // The LinkedIn login is expected to end as user 5 in the store.
        assertEquals(Integer.valueOf(5), backend.store().userByToken(PreferencesNorralix.getToken(app)));
    }

    @Test
    public void ssoCallbackTokenLogsIn() throws Exception {
        ContainerMailActivity mail = containerMail();
        // Shown only for a multievent with SSO; the launcher always sets the events-box type.
        mail.findViewById(R.id.login_sso).performClick();

        LoginSSOActivity sso = next(LoginSSOActivity.class);
        WebView web = sso.findViewById(R.id.web_view_sso);
        assertTrue(StandIn.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null));
        // The loaded URL carries 519, the same multievent id that the last test passes to
        // `getEvents`.
        assertEquals("https://saml.eventplatform.example/index.php?a=519&d=app", shadowOf(web).getLastLoadedUrl());
        // The SAML page does not run here: what runs is the page's redirect to the app's callback.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://appsaml.eventplatform.example/?st=tok-ben-2"));
        // As with LinkedIn, the finished activity's result is handed back by hand, and the token
        // taken from the callback URL ends up in preferences.
        shadowOf(mail).receiveResult(sso.getIntent(), shadowOf(sso).getResultCode(), shadowOf(sso).getResultIntent());

        next(EventsBoxActivity.class);
        assertEquals("tok-ben-2", PreferencesNorralix.getToken(app));
        assertEquals("2", PreferencesNorralix.getId(app));
    }

    /** The user has been online at the event just now. */
    private void online(int user, int event) {
        // A presence row stamped with `Store.now()` is how the tests mark a user as online at an
        // event.
        JsonObject online = new JsonObject();
        online.addProperty("user", user);
        online.addProperty("event", event);
        online.addProperty("ip", "127.0.0.1");
        online.addProperty("date", Store.now());
        backend.store().insert("presence", online);
    }

    @Test
    public void anEventCodeFindsTheEventAndItsLoginFollows() throws Exception {
        // Carla is still online at the conference, which allows one login at a time; the
        // workshop's login names its event, so that is no reason to refuse it.
        backend.store().first("events", Store.eq("id", 9393)).addProperty("unique_login", 1);
        // User 3 is online at event 9393, which is now set to one login at a time.
        online(3, 9393);
        tap(chooser(), R.string.choose_code_mail_code);
        EventCodeEB code = next(EventCodeEB.class);
        type(code, R.id.event_code_eb_code, "WORK24");
        // The events come in the background; the search finds the code once they are there.
        assertTrue(StandIn.waitFor(() -> {
            // Each tap is a search. Until the events have loaded the search starts nothing, so the
            // tap is repeated until an activity has been started.
            tap(code, R.string.search_hint);
            return shadowOf(app).peekNextStartedActivity() != null;
        }));

        SelectEventEB select = next(SelectEventEB.class);
        assertEquals("Sample Workshop Day", ((TextView) select.findViewById(R.id.item_eb_title)).getText().toString());
        select.findViewById(R.id.item_eb_card).performClick();
        LoginMailEB mail = next(LoginMailEB.class);
        // The event chosen from the search reaches the login screen in the `"event"` parcelable
        // list; here that is event 9394.
        assertEquals(9394, ((Event) mail.getIntent().getParcelableArrayListExtra("event").get(0)).getId());
        type(mail, R.id.eb_container_mail, "carla@example.com");
        tap(mail, R.string.next_button);

        PasswordEB password = next(PasswordEB.class);
        type(password, R.id.eb_container_pw, "carla-pass-3");
        tap(password, R.string.next_button);
        next(EventsBoxActivity.class);
        assertEquals(Integer.valueOf(3), backend.store().userByToken(PreferencesNorralix.getToken(app)));
    }

    @Test
    public void aWrongPasswordOrAUserOnlineAtAUniqueLoginEventIsRefused() throws Exception {
        ContainerMailActivity mail = containerMail();
        type(mail, R.id.container_mail, "ana@example.com");
        tap(mail, R.string.next_button);
        ContainerPasswordActivity password = next(ContainerPasswordActivity.class);

        type(password, R.id.container_pw, "not-her-password");
        tap(password, R.string.next_button);
        // A wrong password shows the `login_code_match` text as a toast.
        assertTrue(StandIn.waitFor(() -> app.getString(R.string.login_code_match).equals(ShadowToast.getTextOfLatestToast())));

        // Event 9394 allows one login at a time, and ana is online there.
        online(1, 9394);
        type(password, R.id.container_pw, "ana-pass-1");
        tap(password, R.string.next_button);
        // This toast text is compared as a literal rather than a string resource, so any change in
        // its wording breaks the test.
        assertTrue(StandIn.waitFor(() -> "User already online".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", PreferencesNorralix.getToken(app));
        // A refused login starts no activity.
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
    }

    /** EventsAPI asks the stand-in for the multievent and hands its reply to IResult. */
    @Test
    public void eventsApiDeliversTheMultieventsTwoEvents() throws Exception {
        List<String> replies = new ArrayList<>();
        // A success records both the request type and the body. An error records only the type, so
        // on failure `replies.get(1)` below throws instead of comparing.
        new EventsAPI(new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                replies.add(requestType);
                replies.add(response);
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                replies.add(requestType);
            }
        }, app).getEvents(519);

        // Waits for whichever callback comes first.
        assertTrue(StandIn.waitFor(() -> !replies.isEmpty()));
        assertEquals("multievent_get", replies.get(0));
        // The body is parsed as JSON, and the events are read from `result.events` in the order
        // the backend sent them.
        JSONArray events = new JSONObject(replies.get(1)).getJSONObject("result").getJSONArray("events");
        assertEquals(2, events.length());
        assertEquals(9393, events.getJSONObject(0).getInt("id"));
        assertEquals(9394, events.getJSONObject(1).getInt("id"));
    }
}
