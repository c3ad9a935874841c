package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

import static backend.Backend.GSON;
import static backend.Backend.obj;

/** Part of the backend stand-in: binding the lunch box, and the service package sold with it. */
class DeviceApi {

    static void register(Backend b) {
        b.on("app/device/bindDevice", true, c -> {
            State.User u = c.u;
            String mac = c.p("mac").toUpperCase(Locale.ROOT);
            u.device = new State.Device(u.device == null ? c.st.nextId() : u.device.id(), mac, c.opt("proname", ""));
            State.Tie tie = c.st.ties.get(mac);
            return tie == null ? new JsonObject() : obj("name", tie.name(), "duration", tie.days());
        });
        b.on("app/device/getMyDeviceInfo", true, c -> {
            if (c.u.device == null) throw new Backend.Fail("未绑定设备");
            return GSON.toJsonTree(c.u.device);
        });
        b.on("app/device/bindPlan", true, DeviceApi::bindPlan);
    }

    /** Starts (or lengthens) the user's service with the package sold with the bound box; once per package. */
    static JsonElement bindPlan(Backend.Call c) {
        State.User u = c.u;
        String mac = c.opt("mac", "").toUpperCase(Locale.ROOT);
        if (mac.isEmpty() && u.device != null && String.valueOf(u.device.id()).equals(c.opt("device_id", ""))) mac = u.device.mac();
        if (u.device == null || !u.device.mac().equals(mac)) throw new Backend.Fail("请先绑定该设备");
        State.Tie tie = c.st.ties.remove(mac);
        if (tie == null) throw new Backend.Fail("该设备没有可激活的服务");
        long from = !u.trial && u.serviceEnd > c.b.now() ? u.serviceEnd : c.b.now();
        u.trial = false;
        u.serviceEnd = from + tie.days() * 86400000L;
        return new JsonObject();
    }
}
