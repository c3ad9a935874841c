package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.TreeSet;

import static backend.Backend.obj;
import static backend.Backend.oneDecimal;

/**
 * Part of the backend stand-in: the day log (diet, sport, weight and girth records), the month's
 * record days, edits and deletes, and the weight trend.
 */
class RecordApi {

    static void register(Backend b) {
        b.on("app/record/getRecordInfoByDate", true, RecordApi::day);
        b.on("app/record/getMonthRecordStatics", true, RecordApi::monthDays);
        b.on("app/record/editDishRecord", true, c -> {
            int id = c.i("id"), g = Math.round(c.f("weight"));
            if (g <= 0) throw new Backend.Fail("参数错误：重量");
            List<State.Diet> list = c.st.diets;
            for (int i = 0; i < list.size(); i++) {
                State.Diet r = list.get(i);
                if (r.id() == id && r.user() == c.u.id) {
                    list.set(i, new State.Diet(id, r.user(), r.date(), r.meal(), r.dish(), g, r.type()));
                    return new JsonObject();
                }
            }
            throw new Backend.Fail("记录不存在");
        });
        b.on("app/record/delDishRecord", true, c -> delete(c, c.st.diets));
        b.on("app/record/delSportsRecord", true, c -> delete(c, c.st.sportRecs));
        b.on("app/record/delBodyParam", true, c -> delete(c, c.st.bodies));
        b.on("app/record/saveSportsRecord", true, RecordApi::saveSports);
        b.on("app/record/saveBodyParam", true, c -> {
            String date = date(c);
            String[] codes = Backend.list(c.p("code")), values = Backend.list(c.opt("value", ""));
            if (codes.length != values.length) throw new Backend.Fail("参数错误：项目与数值数目不一致");
            for (int i = 0; i < codes.length; i++) {
                String code = codes[i].trim();
                if (!c.st.ref.getAsJsonObject("bodyParams").has(code)) throw new Backend.Fail("参数错误：code");
                if (values[i].trim().isEmpty()) c.st.bodies.removeIf(x -> x.user() == c.u.id && x.date().equals(date) && x.code().equals(code));
                else saveBody(c, date, code, Float.parseFloat(values[i].trim()));
            }
            return new JsonObject();
        });
        b.on("app/record/getWeightTrend", true, RecordApi::weightTrend);
    }

    static String date(Backend.Call c) {
        return date(c, "date");
    }

    static String date(Backend.Call c, String name) {
        try {
            return LocalDate.parse(c.p(name)).toString();
        } catch (DateTimeParseException e) {
            throw new Backend.Fail("参数错误：" + name);
        }
    }

    private static JsonElement delete(Backend.Call c, List<? extends State.Owned> list) {
        int id = c.i("id");
        if (!list.removeIf(r -> r.id() == id && r.user() == c.u.id)) throw new Backend.Fail("记录不存在");
        return new JsonObject();
    }

    /** One value per user, date and code: a new one replaces the old. */
    static void saveBody(Backend.Call c, String date, String code, float value) {
        if (value <= 0) throw new Backend.Fail("参数错误：value");
        c.st.bodies.removeIf(x -> x.user() == c.u.id && x.date().equals(date) && x.code().equals(code));
        c.st.bodies.add(new State.Body(c.st.nextId(), c.u.id, date, code, value));
    }

    /** With an id the record is changed; else one record per sport id and amount at the same place. */
    static JsonElement saveSports(Backend.Call c) {
        String date = date(c);
        String[] ids = Backend.list(c.p("sportsId")), nums = Backend.list(c.p("num"));
        if (ids.length != nums.length) throw new Backend.Fail("参数错误：运动与数量数目不一致");
        String recordId = c.opt("id", null);
        List<State.SportRec> list = c.st.sportRecs;
        for (int i = 0; i < ids.length; i++) {
            State.Sport s = SportApi.sport(c, (int) Float.parseFloat(ids[i]));
            int num = Math.round(Float.parseFloat(nums[i]));
            if (recordId == null) {
                list.add(new State.SportRec(c.st.nextId(), c.u.id, date, s.id, num));
                continue;
            }
            int id = (int) Float.parseFloat(recordId), at = -1;
            for (int k = 0; k < list.size(); k++) if (list.get(k).id() == id && list.get(k).user() == c.u.id) at = k;
            if (at < 0) throw new Backend.Fail("记录不存在");
            list.set(at, new State.SportRec(id, c.u.id, date, s.id, num));
        }
        return new JsonObject();
    }

    static double energy(State.Sport s, int num) {
        return s.energy / s.num * num;
    }

    /** A day's log: what is left of the day's intake and sport targets, the meals, weight, girths and sports. */
    static JsonElement day(Backend.Call c) {
        State st = c.st;
        String date = date(c);
        JsonArray[] meals = {new JsonArray(), new JsonArray(), new JsonArray()};
        JsonArray measurements = new JsonArray(), sports = new JsonArray();
        double eaten = 0, burnt = 0;
        for (State.Diet r : st.diets) {
            if (r.user() != c.u.id || !r.date().equals(date)) continue;
            State.Dish d = st.dish(r.dish());
            double kcal = d.n[0] * r.grams() / 100;
            eaten += kcal;
            meals[r.meal() - 1].add(obj("id", r.id(), "dishId", d.id, "name", d.name, "weight", r.grams(), "energy", oneDecimal(kcal)));
        }
        for (State.SportRec r : st.sportRecs) {
            if (r.user() != c.u.id || !r.date().equals(date)) continue;
            State.Sport s = st.sport(r.sport());
            burnt += energy(s, r.num());
            sports.add(obj("id", r.id(), "sportsId", s.id, "name", s.name, "duration", r.num(), "unit", s.unit,
                    "energy", oneDecimal(energy(s, r.num()))));
        }
        Float weight = null;
        for (State.Body x : st.bodies) {
            if (x.user() != c.u.id || !x.date().equals(date)) continue;
            if (x.code().equals("10")) weight = x.value();
            else measurements.add(obj("id", x.id(), "code", x.code(),
                    "name", st.ref.getAsJsonObject("bodyParams").get(x.code()), "value", x.value()));
        }
        int[] e = c.u.sex == null ? new int[2] : PlanApi.energy(c.b, c.u);
        return obj("energy", obj("allowIntake", oneDecimal(e[0] - eaten), "requiredConsum", oneDecimal(e[1] - burnt)),
                "diet", obj("breakfast", meals[0], "lunch", meals[1], "dinner", meals[2]),
                "weight", weight, "measurements", measurements, "sports", sports);
    }

    /** The days of the month ("yyyy-MM") that have any record. */
    static JsonElement monthDays(Backend.Call c) {
        String month = c.p("date");
        if (!month.matches("\\d{4}-\\d{2}")) throw new Backend.Fail("参数错误：date");
        TreeSet<Integer> days = new TreeSet<>();
        for (State.Diet r : c.st.diets) if (r.user() == c.u.id && r.date().startsWith(month)) days.add(day(r.date()));
        for (State.SportRec r : c.st.sportRecs) if (r.user() == c.u.id && r.date().startsWith(month)) days.add(day(r.date()));
        for (State.Body r : c.st.bodies) if (r.user() == c.u.id && r.date().startsWith(month)) days.add(day(r.date()));
        JsonArray a = new JsonArray();
        for (int d : days) a.add(d);
        return a;
    }

    private static int day(String date) {
        return Integer.parseInt(date.substring(8));
    }

    /**
     * Recorded weight: type 1 each of the last 7 days, 2 the mean of each of the last 8 weeks,
     * 3 the mean of each of the last 6 months; 0 where nothing was recorded.
     */
    static JsonElement weightTrend(Backend.Call c) {
        int type = c.i("type");
        if (type < 1 || type > 3) throw new Backend.Fail("参数错误：type");
        LocalDate today = c.b.today();
        int n = new int[]{7, 8, 6}[type - 1];
        JsonArray trend = new JsonArray();
        for (int i = n - 1; i >= 0; i--) {
            LocalDate from = type == 1 ? today.minusDays(i) : type == 2 ? today.minusWeeks(i).minusDays(6)
                    : today.minusMonths(i).withDayOfMonth(1);
            LocalDate to = type == 1 ? from : type == 2 ? today.minusWeeks(i) : from.plusMonths(1).minusDays(1);
            double sum = 0;
            int count = 0;
            for (State.Body x : c.st.bodies) {
                if (x.user() != c.u.id || !x.code().equals("10")) continue;
                if (x.date().compareTo(from.toString()) >= 0 && x.date().compareTo(to.toString()) <= 0) {
                    sum += x.value();
                    count++;
                }
            }
            trend.add(obj("date", from.format(DateTimeFormatter.ofPattern(type == 3 ? "yyyy-MM" : "MM-dd")),
                    "weight", count == 0 ? 0 : oneDecimal(sum / count)));
        }
        return obj("currentWeight", PlanApi.currentWeight(c.st, c.u), "targetWeight", c.u.targetWeight, "weightTrend", trend);
    }
}
