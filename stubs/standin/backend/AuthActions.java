// Stand-in for the event backend (see EventBackend): accounts, login and session tokens.
package standin.backend;

import static standin.backend.Store.integer;
import static standin.backend.Store.text;

import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * user_get, user_check_mail, event_login, register, send_activate_mail, user_recovery_pass,
 * user_recovery_passcode, logon_linkedin. Users are rows {id,email,password,validate_code,
 * id_linkedin}; a login issues a new token. Mails the backend would send are added to "outbox".
 */
final class AuthActions {

    private static final Pattern MAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    /** A user counts as online at an event while its last set_online is this recent. */
    private static final int ONLINE_MINUTES = 5;

    private AuthActions() {
    }

    static void register(Map<String, Action> actions) {
        actions.put("user_get", AuthActions::userGet);
        actions.put("user_check_mail", AuthActions::checkMail);
        actions.put("event_login", AuthActions::login);
        actions.put("register", AuthActions::registerUser);
        actions.put("send_activate_mail", AuthActions::sendActivateMail);
        actions.put("user_recovery_pass", call -> recover(call, call.has("mail") ? call.param("mail") : call.param("email")));
        actions.put("user_recovery_passcode", call -> recover(call, call.param("email")));
        actions.put("logon_linkedin", AuthActions::logonLinkedin);
    }

    private static JsonObject userByMail(Store store, String mail) {
        String wanted = mail.trim();
        return store.first("users", user -> text(user, "email").equalsIgnoreCase(wanted));
    }

    private static JsonObject session(Store store, int user) {
        JsonObject reply = Reply.ok();
        reply.addProperty("token", store.issueToken(user));
        reply.addProperty("id", user);
        return reply;
    }

    /** result.id of the token's user; error 1 for a token never issued. */
    private static JsonObject userGet(Call call) {
        JsonObject result = new JsonObject();
        result.addProperty("id", call.requireCaller());
        JsonObject reply = Reply.ok();
        reply.add("result", result);
        return reply;
    }

    /** 0 = an account has this mail, 1 = not a mail address, 3 = no account. */
    private static JsonObject checkMail(Call call) {
        String mail = call.param("mail").trim();
        if (!MAIL.matcher(mail).matches()) {
            throw new Fault(1, "Invalid mail");
        }
        if (userByMail(call.store, mail) == null) {
            throw new Fault(3, "No account with this mail");
        }
        return Reply.ok();
    }

    /**
     * Checks the password and issues a token. 2 = wrong password, 3 = no account, 4 = the user is
     * online at an event with unique_login (at the given event, when one is sent).
     */
    private static JsonObject login(Call call) {
        JsonObject user = userByMail(call.store, call.param("email"));
        if (user == null) {
            throw new Fault(3, "No account with this mail");
        }
        if (!text(user, "password").equals(call.param("passcode"))) {
            throw new Fault(2, "Wrong password");
        }
        int id = integer(user, "id");
        int event = call.event();
        LocalDateTime since = LocalDateTime.now(ZoneOffset.UTC).minusMinutes(ONLINE_MINUTES);
        JsonObject online = call.store.first("presence", row -> integer(row, "user") == id
                && (event == 0 || integer(row, "event") == event)
                && LocalDateTime.parse(text(row, "date").replace(' ', 'T')).isAfter(since)
                && uniqueLogin(call.store, integer(row, "event")));
        if (online != null) {
            throw new Fault(4, "User already online");
        }
        return session(call.store, id);
    }

    private static boolean uniqueLogin(Store store, int event) {
        JsonObject row = store.first("events", Store.eq("id", event));
        return row != null && integer(row, "unique_login") == 1;
    }

    /** Creates the account with a 6-digit activation code that is mailed and returned. */
    private static JsonObject registerUser(Call call) {
        String mail = call.param("user").trim();
        if (!MAIL.matcher(mail).matches()) {
            throw new Fault(1, "Invalid mail");
        }
        if (userByMail(call.store, mail) != null) {
            throw new Fault(2, "Mail already registered");
        }
        if (call.param("password").isEmpty()) {
            throw new Fault(3, "Empty password");
        }
        JsonObject user = new JsonObject();
        user.addProperty("email", mail);
        user.addProperty("password", call.param("password"));
        user.addProperty("validate_code", String.format("%06d", call.store.randomInt(1000000)));
        call.store.insert("users", user);
        mail(call.store, mail, "activate", text(user, "validate_code"));
        JsonObject reply = session(call.store, integer(user, "id"));
        reply.addProperty("validate_code", text(user, "validate_code"));
        return reply;
    }

    /** Mails the activation code again; 3 = no account. */
    private static JsonObject sendActivateMail(Call call) {
        JsonObject user = userByMail(call.store, call.param("mail"));
        if (user == null) {
            throw new Fault(3, "No account with this mail");
        }
        mail(call.store, text(user, "email"), "activate", text(user, "validate_code"));
        return Reply.ok();
    }

    /** Mails a password reset; 3 = no account. */
    private static JsonObject recover(Call call, String mail) {
        JsonObject user = userByMail(call.store, mail);
        if (user == null) {
            throw new Fault(3, "No account with this mail");
        }
        mail(call.store, text(user, "email"), "recovery", "");
        return Reply.ok();
    }

    /** Logs in the user linked to the LinkedIn id; 2 = no id sent, 3 = no account linked. */
    private static JsonObject logonLinkedin(Call call) {
        String linkedin = call.param("id_linkedin");
        if (linkedin.isEmpty()) {
            throw new Fault(2, "No LinkedIn id");
        }
        JsonObject user = call.store.first("users", row -> text(row, "id_linkedin").equals(linkedin));
        if (user == null) {
            throw new Fault(3, "No account linked to this LinkedIn id");
        }
        return session(call.store, integer(user, "id"));
    }

    private static void mail(Store store, String to, String kind, String code) {
        JsonObject mail = new JsonObject();
        mail.addProperty("mail", to);
        mail.addProperty("kind", kind);
        mail.addProperty("code", code);
        mail.addProperty("date", Store.now());
        store.insert("outbox", mail);
    }
}
