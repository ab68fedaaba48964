// Stand-in for the event backend (see EventBackend): the event's catalogues (speakers, sponsors,
// exhibitors, abstracts, documents, videos, gallery, news, maps, web surveys, ticket types).
package standin.backend;

import static standin.backend.Store.integer;
import static standin.backend.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * speaker_get_all_static, sponsor_get_all_static, exhibitor_get_all, abstract_get_event,
 * abstract_set_favorite, abstract_unset_favorite, document_get_all,
 * meetmap_get_documents_folders, tags_get_lang, videos_get_event, videos_get_event_multi,
 * gallery_get_list, gallery_add_like, gallery_remove_like, news_get_all, imap_get_event,
 * meetmap_get_map_exhibitors, meetmap_get_surveys, ticketing_get_event, ticketing_get_my_tickets.
 *
 * Each list is a table of the event's rows, returned as stored (without "event") with the
 * caller's keys computed: an abstract's favorite ("favorites" rows of type abstract), a photo's
 * likes and my_like ("photo_likes" {user,photo}), the caller's tickets ("tickets_held", which only
 * a test's own Store.grantTicket call fills).
 */
final class ListActions {

    private ListActions() {
    }

    static void register(Map<String, Action> actions) {
        actions.put("speaker_get_all_static", call -> list(call, "speakers"));
        actions.put("sponsor_get_all_static", call -> with(list(call, "sponsors"), call, "categories", "sponsor_categories"));
        actions.put("exhibitor_get_all", call -> with(with(list(call, "exhibitors"), call, "categories", "exhibitor_categories"),
                call, "categories_product", "product_categories"));
        actions.put("abstract_get_event", ListActions::abstracts);
        actions.put("abstract_set_favorite", call -> favorite(call, true));
        actions.put("abstract_unset_favorite", call -> favorite(call, false));
        actions.put("document_get_all", call -> list(call, "documents"));
        actions.put("meetmap_get_documents_folders", call -> list(call, "document_folders"));
        actions.put("tags_get_lang", ListActions::tags);
        actions.put("videos_get_event", call -> list(call, "videos"));
        actions.put("videos_get_event_multi", call -> list(call, "videos"));
        actions.put("gallery_get_list", ListActions::galleries);
        actions.put("gallery_add_like", call -> like(call, true));
        actions.put("gallery_remove_like", call -> like(call, false));
        actions.put("news_get_all", call -> list(call, "news"));
        actions.put("imap_get_event", call -> list(call, "imaps"));
        actions.put("meetmap_get_map_exhibitors", call -> list(call, "exhibition_maps"));
        actions.put("meetmap_get_surveys", call -> list(call, "web_surveys"));
        actions.put("ticketing_get_event", call -> list(call, "ticket_types"));
        actions.put("ticketing_get_my_tickets", ListActions::myTickets);
    }

    private static JsonObject list(Call call, String table) {
        return Reply.results(Rows.ofEvent(call.store, table, call.event()));
    }

    /** Adds the event's rows of another table under the key. */
    private static JsonObject with(JsonObject reply, Call call, String key, String table) {
        JsonArray rows = new JsonArray();
        Rows.ofEvent(call.store, table, call.event()).forEach(rows::add);
        reply.add(key, rows);
        return reply;
    }

    /** The abstracts with the caller's favorite flag, and their categories. */
    private static JsonObject abstracts(Call call) {
        int caller = call.requireCaller();
        List<JsonObject> rows = Rows.ofEvent(call.store, "abstracts", call.event());
        for (JsonObject row : rows) {
            int id = integer(row, "id");
            row.addProperty("favorite", call.store.first("favorites", fav -> integer(fav, "user") == caller
                    && integer(fav, "event") == call.event() && text(fav, "type").equals("abstract")
                    && integer(fav, "content") == id) != null ? 1 : 0);
        }
        return with(Reply.results(rows), call, "categories", "abstract_categories");
    }

    /** Sets or clears the caller's favourite abstract (3 = unknown abstract). */
    private static JsonObject favorite(Call call, boolean set) {
        int caller = call.requireCaller();
        int id = integer(Rows.byId(call.store, "abstracts", call.intParam("abstract"), call.event(), 3, "Unknown abstract"), "id");
        call.store.delete("favorites", fav -> integer(fav, "user") == caller && integer(fav, "event") == call.event()
                && text(fav, "type").equals("abstract") && integer(fav, "content") == id);
        if (set) {
            call.store.insert("favorites", Rows.row("user", caller, "event", call.event(), "type", "abstract", "content", id));
        }
        return Reply.ok();
    }

    /** Video tags with the name in the "lang" sent where the tag has it in content[{lang,name}]. */
    private static JsonObject tags(Call call) {
        List<JsonObject> rows = Rows.ofEvent(call.store, "video_tags", call.event());
        for (JsonObject row : rows) {
            for (JsonElement content : Rows.array(row, "content")) {
                if (text(content.getAsJsonObject(), "lang").equals(call.param("lang"))) {
                    row.addProperty("name", text(content.getAsJsonObject(), "name"));
                }
            }
            row.remove("content");
        }
        return Reply.results(rows);
    }

    /** The galleries with their "photos" rows, each with its likes and the caller's my_like. */
    private static JsonObject galleries(Call call) {
        Integer caller = call.caller();
        List<JsonObject> rows = Rows.ofEvent(call.store, "galleries", call.event());
        for (JsonObject gallery : rows) {
            JsonArray photos = new JsonArray();
            for (JsonObject photo : call.store.select("photos", Store.eq("gallery", integer(gallery, "id")))) {
                int id = integer(photo, "id");
                List<JsonObject> likes = call.store.select("photo_likes", Store.eq("photo", id));
                JsonObject item = photo.deepCopy();
                item.addProperty("likes", likes.size());
                item.addProperty("my_like", likes.stream().anyMatch(like -> caller != null && integer(like, "user") == caller) ? 1 : 0);
                photos.add(item);
            }
            gallery.add("photos", photos);
            gallery.addProperty("total", photos.size());
        }
        return Reply.results(rows);
    }

    /** Likes or unlikes a photo of the event's galleries; 3 = unknown photo, 4 = nothing to change. */
    private static JsonObject like(Call call, boolean add) {
        int caller = call.requireCaller();
        JsonObject photo = call.store.first("photos", Store.eq("id", call.intParam("photo")));
        if (photo == null || call.store.first("galleries", g -> integer(g, "id") == integer(photo, "gallery")
                && integer(g, "event") == call.event()) == null) {
            throw new Fault(3, "Unknown photo");
        }
        int id = integer(photo, "id");
        boolean liked = call.store.first("photo_likes", like -> integer(like, "user") == caller && integer(like, "photo") == id) != null;
        if (add == liked) {
            throw new Fault(4, add ? "Already liked" : "Not liked");
        }
        if (add) {
            call.store.insert("photo_likes", Rows.row("user", caller, "photo", id));
        } else {
            call.store.delete("photo_likes", like -> integer(like, "user") == caller && integer(like, "photo") == id);
        }
        return Reply.ok();
    }

    /** The ticket types the caller holds at the event (none unless a test granted one). */
    private static JsonObject myTickets(Call call) {
        int caller = call.requireCaller();
        return Reply.results(call.store.select("tickets_held", row -> integer(row, "user") == caller
                && integer(row, "event") == call.event()).stream()
                .map(row -> Rows.row("ticket_type_id", integer(row, "ticket_type_id"))).collect(Collectors.toList()));
    }
}
