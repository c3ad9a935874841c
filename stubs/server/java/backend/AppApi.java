package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static backend.Backend.obj;

/** Part of the backend stand-in: app start, splash cover and version check (no token needed). */
class AppApi {

    static void register(Backend b) {
        b.on("app/app/start", false, c -> new JsonObject());
        b.on("app/app/load", false, c -> obj("cover_url", c.b.url(c.st.app.get("cover").getAsString())));
        b.on("app/app/getLatestVersion", false, AppApi::latestVersion);
    }

    /** The newest version row of the platform; the app compares verid with its own versionCode. */
    static JsonElement latestVersion(Backend.Call c) {
        String platform = c.p("platform");
        JsonObject latest = null;
        for (JsonElement e : c.st.app.getAsJsonArray("versions")) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("platform").getAsString().equals(platform)
                    && (latest == null || v.get("verid").getAsInt() > latest.get("verid").getAsInt())) latest = v;
        }
        if (latest == null) throw new Backend.Fail("没有该平台的版本");
        String address = latest.get("address").getAsString();
        return obj("verid", latest.get("verid"), "address", address.startsWith("http") ? address : c.b.url(address),
                "feature", latest.get("feature"), "verdesc", latest.get("verdesc"),
                "vername", latest.get("vername"), "version", latest.get("version"));
    }
}
