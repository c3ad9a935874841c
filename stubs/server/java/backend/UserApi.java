package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;

import static backend.Backend.GSON;
import static backend.Backend.obj;

/** Part of the backend stand-in: SMS code, login, token refresh, my page, name and service status. */
class UserApi {

    static final int SMS_PER_DAY = 5, SMS_MINUTES = 10;
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Backend b) {
        b.on("app/user/sendcode", false, UserApi::sendCode);
        b.on("app/user/login", false, UserApi::login);
        b.on("app/user/refreshtoken", false, UserApi::refreshToken);
        b.on("app/user/mypage", true, c -> obj("gender", c.u.sex, "actLevel", c.u.actLevel, "username", c.u.username,
                "vipstauts", vipstauts(c.b, c.u), "flag_name", c.u.flagName));
        b.on("app/user/changeMyId", true, c -> {
            c.u.username = c.p("username");
            c.u.flagName = 1;
            return new JsonObject();
        });
        b.on("app/user/getStatus", true, c -> obj("vipstatus", Integer.parseInt(vipstauts(c.b, c.u)) / 10));
    }

    static String mobile(Backend.Call c) {
        String mobile = c.opt("mobile", "");
        if (!mobile.matches("1\\d{10}")) throw new Backend.Fail("手机号码格式不正确");
        return mobile;
    }

    static JsonElement sendCode(Backend.Call c) {
        String mobile = mobile(c);
        State.Sms s = c.st.sms.computeIfAbsent(mobile, k -> new State.Sms());
        String day = c.b.today().toString();
        if (!day.equals(s.day)) {
            s.day = day;
            s.sent = 0;
        }
        if (s.sent >= SMS_PER_DAY) throw new Backend.Fail("超过短信最大发送次数");
        s.sent++;
        s.code = String.format("%06d", RANDOM.nextInt(1000000));
        s.expires = c.b.now() + SMS_MINUTES * 60000L;
        System.out.println("backend: SMS code for " + mobile + " is " + s.code);
        return new JsonObject();
    }

    static JsonElement login(Backend.Call c) {
        String mobile = mobile(c);
        State.Sms s = c.st.sms.get(mobile);
        if (s == null || s.code == null) throw new Backend.Fail("请先获取验证码");
        if (!s.code.equals(c.p("code"))) throw new Backend.Fail("验证码错误");
        if (s.expires <= c.b.now()) throw new Backend.Fail("验证码已过期");
        s.expires = 0; // one use
        State.User u = c.st.userByMobile(mobile);
        if (u == null) {
            u = new State.User();
            u.id = c.st.nextId();
            u.mobile = mobile;
            u.username = mobile;
            u.passwd = hex(16);
            u.hxUser = "lm" + mobile;
            u.hxPass = hex(8);
            u.dietitian = DietitianApi.leastBusy(c.st);
            c.st.users.add(u);
        }
        State.Dietitian d = c.st.dietitian(u.dietitian);
        return obj("userInfo", userInfo(c.b, u), "tokenInfo", token(c, u),
                "device", u.device == null ? JsonNull.INSTANCE : GSON.toJsonTree(u.device),
                "diet_hx_username", d == null ? "" : d.hx);
    }

    static JsonElement refreshToken(Backend.Call c) {
        State.User u = c.st.userById(c.i("uid"));
        if (u == null || !u.passwd.equals(c.p("password"))) throw new Backend.Fail("用户名或密码错误");
        String old = c.opt("token", "");
        if (c.st.tokens.containsKey(old)) c.st.tokens.put(old, new State.Token(u.id, c.b.now()));
        return token(c, u);
    }

    private static JsonObject token(Backend.Call c, State.User u) {
        String token = hex(32);
        c.st.tokens.put(token, new State.Token(u.id, c.b.now() + Backend.TOKEN_SECONDS * 1000L));
        return obj("token", token, "duration", Backend.TOKEN_SECONDS);
    }

    private static String hex(int chars) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < chars) sb.append(Integer.toHexString(RANDOM.nextInt(16)));
        return sb.toString();
    }

    /** 10 evaluation user, 20 service, 30 service ended, 40 trial, 50 trial ended. */
    static String vipstauts(Backend b, State.User u) {
        if (u.serviceEnd == 0) return "10";
        boolean running = b.now() < u.serviceEnd;
        return u.trial ? (running ? "40" : "50") : (running ? "20" : "30");
    }

    /** The user and profile keys read into UserBean and UserInfoBean (login, plan create). */
    static JsonObject userInfo(Backend b, State.User u) {
        JsonObject o = obj("userid", u.id, "username", u.username, "passwd", u.passwd,
                "proname", u.device == null ? "" : u.device.proname(),
                "hx_username", u.hxUser, "hx_password", u.hxPass, "height", u.height,
                "vipstatus", String.valueOf(Integer.parseInt(vipstauts(b, u)) / 10));
        if (u.sex == null) return o;
        LocalDate start = LocalDate.parse(u.planStart);
        o.addProperty("sex", u.sex);
        o.addProperty("birthday", u.birthday);
        o.addProperty("weight", PlanApi.currentWeight(b.st, u));
        o.addProperty("targetWeight", u.targetWeight);
        o.addProperty("actLevel", u.actLevel);
        o.addProperty("loseLevel", u.loseLevel);
        if (u.losePart != null) o.addProperty("losePart", u.losePart);
        o.addProperty("planstart", start.atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
        o.addProperty("planend", start.plusMonths(u.period).atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
        o.addProperty("degree", String.valueOf((3 - u.loseLevel) * 10));
        o.addProperty("bmi", PlanApi.bmi(b.st, u));
        o.addProperty("age", PlanApi.age(b, u));
        return o;
    }
}
