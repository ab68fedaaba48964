// Stand-in for LinkedIn's sign-in service (www.linkedin.com/oauth/v2/accessToken and
// api.linkedin.com/v2/me), which is not rebuilt here: it answers from the stand-in's data file,
// served by EventBackend on the same loopback port.
package standin.backend;

import static standin.backend.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * A member is a "linkedin_members" row {id,email,password,first_name,last_name,picture}; an access
 * token is a "linkedin_tokens" row {token,member}. The token call takes the member's e-mail and
 * password (grant_type=password, as JoinLinkedin sends them); /v2/me answers the token's member.
 * Both answer null for credentials or a token they do not know (HTTP 401).
 */
final class LinkedInStandIn {

    private LinkedInStandIn() {
    }

    /** POST /oauth/v2/accessToken: {access_token,expires_in} for the member's e-mail and password. */
    static JsonObject accessToken(Store store, Map<String, String> form) {
        JsonObject member = store.first("linkedin_members", row -> text(row, "email").equalsIgnoreCase(form.getOrDefault("username", "").trim())
                && text(row, "password").equals(form.getOrDefault("password", "")));
        if (member == null || !"password".equals(form.get("grant_type"))) {
            return null;
        }
        String token = store.randomHex(16);
        store.insert("linkedin_tokens", Rows.row("token", token, "member", text(member, "id")));
        return Rows.row("access_token", token, "expires_in", 5184000);
    }

    /**
     * GET /v2/me with "Authorization: Bearer TOKEN": {id,localizedFirstName,localizedLastName}, or
     * with a profilePicture projection {id,profilePicture{displayImage~{elements[{identifiers[
     * {identifier}]}]}}}.
     */
    static JsonObject me(Store store, String authorization, String query) {
        String token = authorization == null ? "" : authorization.replaceFirst("^Bearer ", "").trim();
        JsonObject grant = store.first("linkedin_tokens", row -> text(row, "token").equals(token));
        JsonObject member = grant == null ? null : store.first("linkedin_members", row -> text(row, "id").equals(text(grant, "member")));
        if (member == null) {
            return null;
        }
        if (query != null && query.contains("profilePicture")) {
            JsonArray identifiers = new JsonArray();
            identifiers.add(Rows.row("identifier", text(member, "picture")));
            JsonArray elements = new JsonArray();
            elements.add(Rows.row("identifiers", identifiers));
            return Rows.row("id", text(member, "id"), "profilePicture", Rows.row("displayImage~", Rows.row("elements", elements)));
        }
        return Rows.row("id", text(member, "id"), "localizedFirstName", text(member, "first_name"),
                "localizedLastName", text(member, "last_name"));
    }
}
