package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static backend.Backend.obj;
import static backend.Backend.oneDecimal;

/** Part of the backend stand-in: the user's dietitian (chat runs on the IM service, not here) and ratings. */
class DietitianApi {

    static void register(Backend b) {
        b.on("app/dietician/getDetail", true, DietitianApi::detail);
        b.on("app/dietician/evaluation", true, c -> {
            float service = c.f("score_service"), effect = c.f("score_effect");
            String detail = c.opt("detail", "");
            if (service < 0 || service > 10 || effect < 0 || effect > 10) throw new Backend.Fail("评分应在0到10之间");
            if (detail.length() > 140) throw new Backend.Fail("评价内容不能超过140字");
            if (c.st.dietitian(c.u.dietitian) == null) throw new Backend.Fail("该用户没有营养师");
            c.st.evals.add(new State.Eval(c.u.id, c.u.dietitian, service, effect, detail));
            return new JsonObject();
        });
    }

    /** The dietitian with the fewest users, given to a new user. */
    static int leastBusy(State st) {
        State.Dietitian best = null;
        int bestCount = 0;
        for (State.Dietitian d : st.dietitians) {
            int n = users(st, d);
            if (best == null || n < bestCount) {
                best = d;
                bestCount = n;
            }
        }
        return best == null ? 0 : best.id;
    }

    static int users(State st, State.Dietitian d) {
        int n = 0;
        for (State.User u : st.users) if (u.dietitian == d.id) n++;
        return n;
    }

    /** The dietitian with the averages of the seed and the users' ratings, and the days left of the service. */
    static JsonElement detail(Backend.Call c) {
        State.Dietitian d = c.st.dietitian(c.u.dietitian);
        if (d == null) return new JsonObject();
        double effect = d.effect * d.ratings, service = d.service * d.ratings;
        int n = d.ratings;
        for (State.Eval e : c.st.evals) {
            if (e.dietitian() != d.id) continue;
            effect += e.effect();
            service += e.service();
            n++;
        }
        long left = c.u.serviceEnd - c.b.now();
        return obj("diet", obj("dietid", d.id, "dietname", d.name, "dietlevel", d.level, "goodat", d.goodat,
                        "effect", oneDecimal(n == 0 ? 0 : effect / n), "service", oneDecimal(n == 0 ? 0 : service / n),
                        "guidenum", d.guidenum + users(c.st, d), "hx_username", d.hx),
                "user", obj("interval", left > 0 ? (int) Math.ceil(left / 86400000.0) : 0));
    }
}
