package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import static backend.Backend.obj;
import static backend.Backend.oneDecimal;

/**
 * Part of the backend stand-in: dishes (search, recommendations, favourites, detail, the smart
 * split of a lunch box), meals (save, meal report) and the daily recommended plan.
 */
class DishApi {

    static void register(Backend b) {
        b.on("app/dish/search", true, c -> {
            String key = c.opt("keyword", "");
            List<JsonObject> all = new ArrayList<>();
            for (State.Dish d : c.st.dishes)
                if (d.name.contains(key) || d.aliases.contains(key)) all.add(item(d));
            return Backend.page(c, "dishes", all);
        });
        b.on("app/dish/recommend", true, c -> {
            int meal = c.i("meal_type");
            List<State.Dish> fit = new ArrayList<>();
            for (State.Dish d : c.st.dishes) if (suits(d, meal)) fit.add(d);
            fit.sort(Comparator.comparingInt(DishApi::light).thenComparingDouble(d -> d.n[0]));
            List<JsonObject> all = new ArrayList<>();
            for (State.Dish d : fit) all.add(item(d));
            return Backend.page(c, "dishes", all);
        });
        b.on("app/dish/getUserCollect", true, c -> {
            List<JsonObject> all = new ArrayList<>();
            for (int id : c.u.favDishes) all.add(item(c.st.dish(id)));
            return Backend.page(c, "dishes", all);
        });
        b.on("app/dish/detail", true, c -> detail(c, dish(c, c.i("dish_id"))));
        b.on("app/dish/collect", true, c -> {
            int id = dish(c, c.i("dish_id")).id;
            if (!c.u.favDishes.remove(id)) c.u.favDishes.add(id);
            return obj("collect", c.u.favDishes.contains(id) ? 1 : 0);
        });
        b.on("app/dish/compute", true, DishApi::compute);
        b.on("app/meal/saveMeal", true, DishApi::saveMeal);
        b.on("app/meal/getMealReport", true, DishApi::mealReport);
        b.on("app/treatment/getPlan", true, DishApi::dayPlan);
    }

    static State.Dish dish(Backend.Call c, int id) {
        State.Dish d = c.st.dish(id);
        if (d == null) throw new Backend.Fail("菜品不存在");
        return d;
    }

    static boolean suits(State.Dish d, int meal) {
        for (int m : d.meals) if (m == meal) return true;
        return false;
    }

    /** 0 推荐, 1 适量, 2 少吃, by kcal per 100 g. */
    static int light(State.Dish d) {
        return d.n[0] <= 100 ? 0 : d.n[0] <= 200 ? 1 : 2;
    }

    static JsonObject item(State.Dish d) {
        return obj("dishid", d.id, "dishname", d.name, "compmount", d.n[0], "light", light(d));
    }

    static JsonObject detail(Backend.Call c, State.Dish d) {
        State st = c.st;
        JsonArray comps = new JsonArray(), raws = new JsonArray(), practices = new JsonArray();
        for (int i = 0; i < st.elements.size(); i++)
            comps.add(obj("codevalue", st.elements.get(i).name, "compmount", d.n[i], "units", st.elements.get(i).unit));
        for (String[] r : d.raws) raws.add(obj("rmname", r[0], "weight", r[1], "rmflag", Integer.parseInt(r[2])));
        for (String s : d.steps) practices.add(obj("pracdesc", s));
        String[] mealNames = {"", "早餐", "午餐", "晚餐"};
        StringBuilder meals = new StringBuilder();
        for (int m : d.meals) meals.append(meals.length() > 0 ? "、" : "").append(mealNames[m]);
        return obj("dishid", d.id, "dishname", d.name, "mainpic", c.b.url("img/dish/" + d.id + ".png"),
                "light", light(d), "collect", c.u.favDishes.contains(d.id) ? 1 : 0,
                "energyWeightRate", obj("energy", d.n[st.element("energy")]),
                "fatWeightRate", obj("fat", d.n[st.element("fat")]),
                "proteinWeightRate", obj("protein", d.n[st.element("protein")]),
                "carbohydrateWeightRate", obj("carbohydrate", d.n[st.element("carbohydrate")]),
                "cuisine_str", d.cuisine, "quarter_str", d.quarter, "moning_str", meals.toString(),
                "characteristic", d.character, "comps", comps, "raws", raws, "practices", practices);
    }

    /** Grams of each dish giving it an equal part of the energy, rounded to step and kept in [min, max]. */
    static int grams(State.Dish d, double kcal, int step, int min, int max) {
        int g = (int) Math.round(kcal / (d.n[0] / 100.0) / step) * step;
        return Math.max(min, Math.min(max, g));
    }

    /**
     * The smart split of a box: the meal's energy target shared equally among the distinct dishes,
     * scores out of 10 for effect (energy against the target), nutrition (macro energy shares
     * against the plan's) and satiety (grams and fibre), and the meal's share of the day's targets.
     */
    static JsonElement compute(Backend.Call c) {
        State st = c.st;
        State.User u = PlanApi.planned(c);
        int meal = c.i("meal_type");
        double share = PlanApi.share(st, meal), target = PlanApi.daily(c.b, u, "energy") * share;
        Set<Integer> ids = new LinkedHashSet<>();
        for (String s : Backend.list(c.p("dish_ids"))) ids.add(dish(c, (int) Float.parseFloat(s)).id);
        JsonArray dishes = new JsonArray();
        double[] sum = new double[st.elements.size()];
        int grams = 0;
        for (int id : ids) {
            State.Dish d = st.dish(id);
            int g = grams(d, target / ids.size(), 5, 30, 400);
            dishes.add(obj("id", id, "weight", g));
            grams += g;
            for (int i = 0; i < sum.length; i++) sum[i] += d.n[i] * g / 100;
        }
        double energy = sum[st.element("energy")];
        double effect = 10 * (1 - Math.min(1, Math.abs(energy - target) / target));
        double deviation = 0;
        JsonObject macros = st.ref.getAsJsonObject("macros");
        for (String k : macros.keySet()) {
            JsonArray m = macros.getAsJsonArray(k);
            double part = energy == 0 ? 0 : sum[st.element(k)] * m.get(1).getAsDouble() / energy;
            deviation += Math.abs(part - m.get(0).getAsDouble());
        }
        double nutrition = 10 * Math.max(0, 1 - deviation);
        double satiety = 7 * Math.min(1, grams / 500.0)
                + 3 * Math.min(1, sum[st.element("fiber")] / (PlanApi.daily(c.b, u, "fiber") * share));
        JsonObject standard = new JsonObject();
        for (String k : new String[]{"energy", "fat", "protein", "carbohydrate"})
            standard.add(k, obj("weight", oneDecimal(PlanApi.daily(c.b, u, k) * share)));
        return obj("dishes", dishes, "effect", oneDecimal(effect), "nutrition", oneDecimal(nutrition), "satiety", oneDecimal(satiety),
                "standard", standard);
    }

    /** One diet record per dish id and grams at the same place; empty lists save nothing. */
    static JsonElement saveMeal(Backend.Call c) {
        String date = RecordApi.date(c);
        int meal = c.i("meal_type");
        PlanApi.share(c.st, meal); // refuses a meal other than 1..3
        String[] ids = Backend.list(c.opt("dish_ids", "")), weights = Backend.list(c.opt("dish_weights", ""));
        if (ids.length != weights.length) throw new Backend.Fail("参数错误：菜品与重量数目不一致");
        int type = (int) Float.parseFloat(c.opt("dish_type", "1"));
        List<State.Diet> add = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            int g = Math.round(Float.parseFloat(weights[i]));
            if (g <= 0) throw new Backend.Fail("参数错误：重量");
            add.add(new State.Diet(c.st.nextId(), c.u.id, date, meal, dish(c, (int) Float.parseFloat(ids[i])).id, g, type));
        }
        c.st.diets.addAll(add);
        return new JsonObject();
    }

    /**
     * The report of a meal: its dishes, the sums of the ten nutrients against the meal's share of
     * the day's targets, and a score of 100 less 25 for each whole deviation of energy and macros.
     * {} when the meal has no record.
     */
    static JsonElement mealReport(Backend.Call c) {
        State st = c.st;
        String date = RecordApi.date(c);
        int meal = c.i("meal_type");
        JsonArray dishes = new JsonArray();
        double[] sum = new double[st.elements.size()];
        for (State.Diet r : st.diets) {
            if (r.user() != c.u.id || !r.date().equals(date) || r.meal() != meal) continue;
            State.Dish d = st.dish(r.dish());
            for (int i = 0; i < sum.length; i++) sum[i] += d.n[i] * r.grams() / 100;
            dishes.add(obj("dishname", d.name, "dishweight", r.grams(), "energy", oneDecimal(d.n[0] * r.grams() / 100)));
        }
        if (dishes.size() == 0 || c.u.sex == null) return new JsonObject();
        double share = PlanApi.share(st, meal), score = 100;
        for (String k : new String[]{"energy", "protein", "fat", "carbohydrate"}) {
            double standard = PlanApi.daily(c.b, c.u, k) * share;
            score -= 25 * Math.min(1, Math.abs(sum[st.element(k)] - standard) / standard);
        }
        JsonObject element = new JsonObject();
        for (State.Element el : st.elements) {
            if (el.key.equals("energy")) continue;
            element.add(el.key, obj("fact", oneDecimal(sum[st.element(el.key)]),
                    "standard", oneDecimal(PlanApi.daily(c.b, c.u, el.key) * share), "unit", el.unit));
        }
        return obj("score", oneDecimal(score), "sumEnergy", Math.round(sum[st.element("energy")]), "dish", dishes,
                "element", element);
    }

    /**
     * The recommended plan of a day, the same for the same user and date: two light dishes for
     * each meal sized to the meal's energy, and two common sports sized to the day's sport cost.
     */
    static JsonElement dayPlan(Backend.Call c) {
        State st = c.st;
        State.User u = PlanApi.planned(c);
        String date = RecordApi.date(c, "rcmddate");
        Random random = new Random(u.id * 1000003L + date.hashCode());
        int[] e = PlanApi.energy(c.b, u);
        JsonArray dishes = new JsonArray(), sports = new JsonArray();
        for (int meal = 1; meal <= 3; meal++) {
            List<State.Dish> fit = new ArrayList<>();
            for (State.Dish d : st.dishes) if (suits(d, meal) && light(d) < 2) fit.add(d);
            Collections.shuffle(fit, random);
            List<State.Dish> pick = fit.subList(0, Math.min(2, fit.size()));
            for (State.Dish d : pick)
                dishes.add(obj("dishname", d.name, "dishweight", grams(d, e[0] * PlanApi.share(st, meal) / pick.size(), 10, 50, 400),
                        "moning", meal));
        }
        List<State.Sport> common = new ArrayList<>();
        for (State.Sport s : st.sports) if (s.common) common.add(s);
        Collections.shuffle(common, random);
        List<State.Sport> pick = e[1] == 0 ? List.of() : common.subList(0, Math.min(2, common.size()));
        for (State.Sport s : pick) {
            int units = (int) Math.round(e[1] / (double) pick.size() / (s.energy / s.num) / 5) * 5;
            sports.add(obj("mainpic", c.b.url("img/sport/" + s.id + ".png"), "sportsname", s.name,
                    "sportstime", Math.max(5, Math.min(120, units)), "unit", s.unit));
        }
        return obj("dishes", dishes, "sports", sports);
    }
}
