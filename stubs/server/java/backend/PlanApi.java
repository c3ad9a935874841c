package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;

import static backend.Backend.obj;
import static backend.Backend.oneDecimal;

/**
 * Part of the backend stand-in: the questionnaire's plan (months per difficulty, plan create), the
 * slimming report and my plan, and the daily energy and nutrient targets the other areas use.
 */
class PlanApi {

    static void register(Backend b) {
        b.on("app/ReducePlan/calculateDifficultyLevel", true, c -> {
            JsonArray a = new JsonArray();
            for (int m : months(c.st, c.f("weight"), c.f("targetWeight"))) a.add(obj("month", m));
            return a;
        });
        b.on("app/ReducePlan/create", true, PlanApi::create);
        b.on("app/user/getReduceReport", true, c -> report(c.b, planned(c)));
        b.on("app/user/getMyPlan", true, c -> {
            State.User u = planned(c);
            return obj("gender", u.sex, "birthday", u.birthday, "height", u.height, "weightOrigin", u.originWeight,
                    "actLevel", u.actLevel, "weightTarget", u.targetWeight, "period", u.period);
        });
    }

    static State.User planned(Backend.Call c) {
        if (c.u.sex == null) throw new Backend.Fail("您还没有减重方案，请先完成健康问卷");
        return c.u;
    }

    /** Months to lose w - t kg at the hard, normal and easy rates (kg a month), in that order. */
    static int[] months(State st, float w, float t) {
        JsonArray rates = st.ref.getAsJsonArray("loseRates");
        int[] m = new int[rates.size()];
        for (int i = 0; i < m.length; i++) m[i] = Math.max(1, (int) Math.ceil((w - t) / rates.get(i).getAsFloat()));
        return m;
    }

    static JsonElement create(Backend.Call c) {
        String sex = c.p("sex"), birthday = c.p("birthday"), actLevel = c.p("actLevel");
        int height = c.i("height"), loseLevel = c.i("loseLevel");
        float weight = c.f("weight"), target = c.f("targetWeight");
        if (!sex.equals("10") && !sex.equals("20")) throw new Backend.Fail("参数错误：sex");
        if (!c.st.ref.getAsJsonObject("activity").has(actLevel)) throw new Backend.Fail("参数错误：actLevel");
        if (loseLevel < 0 || loseLevel > 2) throw new Backend.Fail("参数错误：loseLevel");
        if (height < 1 || weight <= 0 || target <= 0) throw new Backend.Fail("参数错误：身高或体重");
        try {
            LocalDate.parse(birthday);
        } catch (DateTimeParseException e) {
            throw new Backend.Fail("参数错误：birthday");
        }
        State.User u = c.u;
        u.sex = sex;
        u.birthday = birthday;
        u.height = height;
        u.originWeight = weight;
        u.targetWeight = target;
        u.actLevel = actLevel;
        u.loseLevel = loseLevel;
        u.losePart = c.opt("losePart", null);
        // the questionnaire asks the months with the weights cut to whole kg
        u.period = months(c.st, (int) weight, (int) target)[loseLevel];
        u.planStart = c.b.today().toString();
        // the questionnaire's weight is the day's weight
        RecordApi.saveBody(c, u.planStart, "10", weight);
        return report(c.b, u);
    }

    /** The report read by Frag_HealthReport / Frag_MyReport. */
    static JsonObject report(Backend b, State.User u) {
        JsonObject info = UserApi.userInfo(b, u);
        int[] e = energy(b, u);
        JsonArray nutrition = new JsonArray();
        for (State.Element el : b.st.elements)
            nutrition.add(obj("name", el.name, "intake", oneDecimal(daily(b, u, el.key)), "unit", el.unit));
        return obj("userInfo", info,
                "reduceWeightInfo", obj("period", u.period, "targetWeight", u.targetWeight),
                "energyInfo", obj("sportCost", e[1], "allowIntake", e[0]),
                "mealEnergyInfo", obj("morning", Math.round(e[0] * share(b.st, 1)),
                        "afternoon", Math.round(e[0] * share(b.st, 2)), "evening", Math.round(e[0] * share(b.st, 3))),
                "nutritionInfo", nutrition);
    }

    /** The latest recorded weight, else the questionnaire's. */
    static float currentWeight(State st, State.User u) {
        State.Body last = null;
        for (State.Body x : st.bodies)
            if (x.user() == u.id && x.code().equals("10") && (last == null || x.date().compareTo(last.date()) >= 0)) last = x;
        return last == null ? u.originWeight : last.value();
    }

    static double bmi(State st, State.User u) {
        double h = u.height / 100.0;
        return oneDecimal(currentWeight(st, u) / (h * h));
    }

    static int age(Backend b, State.User u) {
        return Period.between(LocalDate.parse(u.birthday), b.today()).getYears();
    }

    /**
     * {allowed intake, sport cost} in kcal a day: BMR (Mifflin-St Jeor) times the activity factor,
     * less the plan's daily deficit (origin - target) * 7700 kcal over its days, part by eating
     * less (down to a floor) and the rest by sport.
     */
    static int[] energy(Backend b, State.User u) {
        JsonObject ref = b.st.ref;
        boolean male = u.sex.equals("10");
        double bmr = 10 * currentWeight(b.st, u) + 6.25 * u.height - 5 * age(b, u) + (male ? 5 : -161);
        double tdee = bmr * ref.getAsJsonObject("activity").get(u.actLevel).getAsDouble();
        double deficit = Math.max(0, u.originWeight - u.targetWeight) * 7700 / (u.period * 30.0);
        double intake = Math.max(ref.get(male ? "intakeFloorMale" : "intakeFloorFemale").getAsDouble(),
                tdee - deficit * ref.get("dietShare").getAsDouble());
        double sport = Math.max(0, deficit - (tdee - intake));
        return new int[]{(int) Math.round(intake), (int) Math.round(sport)};
    }

    /** A day's target of a nutrient: energy and macros from the allowed intake, the rest by sex. */
    static double daily(Backend b, State.User u, String key) {
        int intake = energy(b, u)[0];
        JsonObject macro = b.st.ref.getAsJsonObject("macros");
        if (key.equals("energy")) return intake;
        if (macro.has(key)) {
            JsonArray m = macro.getAsJsonArray(key); // share of energy, kcal per g
            return intake * m.get(0).getAsDouble() / m.get(1).getAsDouble();
        }
        State.Element el = b.st.elements.get(b.st.element(key));
        return u.sex.equals("10") ? el.male : el.female;
    }

    /** The share of the day for meal 1 breakfast, 2 lunch, 3 dinner. */
    static double share(State st, int meal) {
        if (meal < 1 || meal > 3) throw new Backend.Fail("参数错误：meal_type");
        return st.ref.getAsJsonArray("mealShare").get(meal - 1).getAsDouble();
    }
}
