package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in: the seed data read from stubs/server/data at start, and everything
 * the app stores, kept in memory for the life of the process.
 */
class State {

    // ---- seed (stubs/server/data) ----

    /** A dish; n holds the values per 100 g in the order of the reference "elements". */
    static class Dish {
        int id;
        String name, aliases, cuisine, quarter, character;
        int[] meals;
        float[] n;
        String[][] raws; // name, grams, 1 main | 2 accessory | 3 seasoning
        String[] steps;
    }

    /** A sport; energy is the kcal burnt by num units. */
    static class Sport {
        int id, num, strength;
        String name, unit;
        float energy;
        boolean common;
    }

    /** A dietitian; effect and service are the averages of the seed's number of ratings (users' ratings add to them). */
    static class Dietitian {
        int id, level, guidenum, ratings;
        String name, goodat, hx;
        float effect, service;
    }

    /** A nutrient; male and female are daily values (energy and macros follow the plan). */
    static class Element {
        String key, name, unit;
        float male, female;
    }

    final List<Dish> dishes;
    final List<Sport> sports;
    final List<Dietitian> dietitians;
    final List<Element> elements;
    /** activity factors, meal shares, macro split, body parameter names, lose rates */
    final JsonObject ref;
    /** splash cover and version rows */
    final JsonObject app;

    // ---- what the app stores ----

    static class User {
        int id, flagName, dietitian;
        String mobile, username, passwd, hxUser, hxPass;
        /** profile and plan; sex is null until the questionnaire is sent */
        String sex, birthday, actLevel, losePart, planStart;
        int height, loseLevel, period;
        float originWeight, targetWeight;
        Device device;
        /** bought service: end time (0 = none), and whether it is a trial */
        long serviceEnd;
        boolean trial;
        final LinkedHashSet<Integer> favDishes = new LinkedHashSet<>(), favSports = new LinkedHashSet<>();
    }

    /** a record of a user's */
    interface Owned {
        int id();

        int user();
    }

    record Device(int id, String mac, String proname) {}
    record Diet(int id, int user, String date, int meal, int dish, int grams, int type) implements Owned {}
    record SportRec(int id, int user, String date, int sport, int num) implements Owned {}
    record Body(int id, int user, String date, String code, float value) implements Owned {}
    record Eval(int user, int dietitian, float service, float effect, String detail) {}
    record Token(int user, long expires) {}
    /** a service package sold with a box, activated by binding the plan */
    record Tie(String name, int days) {}

    static class Sms {
        String code, day;
        long expires;
        int sent;
    }

    final List<User> users = new ArrayList<>();
    final Map<String, Token> tokens = new HashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    final Map<String, Tie> ties = new HashMap<>();
    final List<Diet> diets = new ArrayList<>();
    final List<SportRec> sportRecs = new ArrayList<>();
    final List<Body> bodies = new ArrayList<>();
    final List<Eval> evals = new ArrayList<>();
    private int seq;

    State() {
        dishes = load("dishes.json", new TypeToken<List<Dish>>() {});
        sports = load("sports.json", new TypeToken<List<Sport>>() {});
        dietitians = load("dietitians.json", new TypeToken<List<Dietitian>>() {});
        ref = load("reference.json", new TypeToken<JsonObject>() {});
        elements = new Gson().fromJson(ref.get("elements"), new TypeToken<List<Element>>() {}.getType());
        app = load("app.json", new TypeToken<JsonObject>() {});
    }

    private static <T> T load(String name, TypeToken<T> type) {
        try (Reader r = new InputStreamReader(State.class.getResourceAsStream(name), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, type.getType());
        } catch (Exception e) {
            throw new IllegalStateException("seed file " + name + ": " + e, e);
        }
    }

    int nextId() {
        return ++seq;
    }

    User userByMobile(String mobile) {
        for (User u : users) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    User userById(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    Dish dish(int id) {
        for (Dish d : dishes) if (d.id == id) return d;
        return null;
    }

    Sport sport(int id) {
        for (Sport s : sports) if (s.id == id) return s;
        return null;
    }

    Dietitian dietitian(int id) {
        for (Dietitian d : dietitians) if (d.id == id) return d;
        return null;
    }

    /** index of a nutrient in Dish.n */
    int element(String key) {
        for (int i = 0; i < elements.size(); i++) if (elements.get(i).key.equals(key)) return i;
        throw new IllegalArgumentException(key);
    }
}
