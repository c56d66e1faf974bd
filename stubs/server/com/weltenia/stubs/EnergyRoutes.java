package com.weltenia.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * The cloud stand-in's energy totals: each user's monthly use (switch-on hours and kWh), kept on the
 * user record as "energyMonths" (newest last), and `user/total/month`, which pages them newest first
 * and prices each month's energy at the price the user last saved (`PUT user` electricCharge).
 */
public class EnergyRoutes {

    static void install(CloudServer c) {
        c.route("GET", "user/total/month", call -> {
            JsonObject user = c.userById(call.param("userId"));
            if (user == null) {
                throw new CloudServer.Refused("No such user");
            }
            JsonElement price = user.get("electriccharge");
            double perKwh = price == null || price.isJsonNull() ? 0 : price.getAsDouble();
            JsonArray months = user.has("energyMonths") ? user.getAsJsonArray("energyMonths") : new JsonArray();
            int count = Integer.parseInt(call.param("count"));
            int from = (Integer.parseInt(call.param("start")) - 1) * count;
            JsonArray list = new JsonArray();
            for (int i = months.size() - 1 - from; i >= 0 && list.size() < count; i--) {
                JsonObject month = months.get(i).getAsJsonObject().deepCopy();
                month.addProperty("sumCharge", String.format(Locale.US, "%.2f", month.get("countEnergy").getAsDouble() * perKwh));
                list.add(month);
            }
            JsonObject data = new JsonObject();
            data.add("dataList", list);
            return data;
        });
    }

    /** Records a month's use for a user, as the devices would have reported it. */
    public static void addMonth(CloudServer c, String userId, String month, double hours, double kwh) {
        JsonObject user = c.userById(userId);
        if (!user.has("energyMonths")) {
            user.add("energyMonths", new JsonArray());
        }
        JsonObject m = new JsonObject();
        m.addProperty("month", month);
        m.addProperty("countTime", hours);
        m.addProperty("countEnergy", kwh);
        user.getAsJsonArray("energyMonths").add(m);
    }
}
