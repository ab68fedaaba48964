// Stand-in for the event backend (see EventBackend): one backend action, as a feature group
// registers it.
package standin.backend;

import com.google.gson.JsonObject;

/** Answers one action: computes the reply from the call's params, its caller and the store. */
@FunctionalInterface
public interface Action {
    JsonObject run(Call call);
}
