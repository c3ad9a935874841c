package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Backend.obj;

/** Part of the backend stand-in: sports (search, common ones, favourites, detail). */
class SportApi {

    static void register(Backend b) {
        b.on("app/sports/search", true, c -> {
            String key = c.opt("keyword", "");
            List<JsonObject> all = new ArrayList<>();
            for (State.Sport s : c.st.sports) if (s.name.contains(key)) all.add(item(c, s));
            return Backend.page(c, "sports", all);
        });
        b.on("app/sports/getCommonSports", true, c -> {
            List<JsonObject> all = new ArrayList<>();
            for (State.Sport s : c.st.sports) if (s.common) all.add(item(c, s));
            // a bare array: the page's items only
            return Backend.page(c, "sports", all).get("sports");
        });
        b.on("app/sports/getUserCollect", true, c -> {
            List<JsonObject> all = new ArrayList<>();
            for (int id : c.u.favSports) all.add(item(c, c.st.sport(id)));
            return Backend.page(c, "sports", all);
        });
        b.on("app/sports/isUserCollect", true, c -> obj("collect", c.u.favSports.contains(sport(c, c.i("id")).id)));
        b.on("app/sports/getSportsInfo", true, c -> {
            State.Sport s = sport(c, c.i("id"));
            JsonObject o = item(c, s);
            o.addProperty("isCollect", c.u.favSports.contains(s.id));
            return o;
        });
        b.on("app/sports/collect", true, c -> {
            int id = sport(c, c.i("id")).id;
            if (!c.u.favSports.remove(id)) c.u.favSports.add(id);
            return obj("collect", c.u.favSports.contains(id));
        });
    }

    static State.Sport sport(Backend.Call c, int id) {
        State.Sport s = c.st.sport(id);
        if (s == null) throw new Backend.Fail("运动不存在");
        return s;
    }

    static JsonObject item(Backend.Call c, State.Sport s) {
        return obj("id", s.id, "name", s.name, "energy", s.energy, "num", s.num, "unit", s.unit,
                "image", c.b.url("img/sport/" + s.id + ".png"), "strength", s.strength);
    }
}
