package com.weltenia.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cloud stand-in's energy totals: each user's monthly use (switch-on hours and kWh), kept on the
 * user record as "energyMonths" (newest last), and `user/total/month`, which pages them newest first
 * and prices each month's energy at the price the user last saved (`PUT user` electricCharge).
 * Each device's monthly use is kept apart (DEVICE_MONTHS). The vendor's web pages the energy screens
 * load: powerchart.jsp (the user's, a group's or a device's use per month in the dimension asked:
 * switchtime, energy or fee) and energyreport.jsp (the user's totals of a month), as plain HTML.
 */
public class EnergyRoutes {
    /** equipment id (MAC + slave) -> its months, as the user's "energyMonths" (newest last). */
    public static final Map<String, JsonArray> DEVICE_MONTHS = new ConcurrentHashMap<>();

    static void install(CloudServer c) {
        c.route("GET", "user/total/month", call -> {
            JsonObject user = c.knownUser(call.param("userId"));
            double perKwh = price(user);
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
        c.route("GET", "powerchart.jsp", call -> {
            JsonObject user = c.knownUser(call.param("userid"));
            String device = call.param("equipmentid"), tag = call.param("tagid"), dimension = call.param("dimension");
            String title = user.get("username").getAsString();
            Map<String, double[]> months = new TreeMap<>();
            if (device != null && !device.isEmpty()) {
                DeviceCloudServer.Device d = DeviceCloudServer.DEVICES.get(device);
                title = d == null ? device : d.name;
                add(months, DEVICE_MONTHS.get(device));
            } else if (tag != null && !tag.isEmpty() && !tag.equals("0")) {
                int tagId = Integer.parseInt(tag);
                JsonObject t = FamilyRoutes.of(c).tags.get(tagId);
                title = t == null ? tag : t.get("tagname").getAsString();
                for (DeviceCloudServer.Device d : DeviceCloudServer.DEVICES.values()) {
                    if (d.tagid == tagId && user.get("username").getAsString().equals(d.owner)) {
                        add(months, DEVICE_MONTHS.get(d.mac + d.slave));
                    }
                }
            } else {
                add(months, user.getAsJsonArray("energyMonths"));
            }
            StringBuilder html = new StringBuilder("<html><body><h3>" + title + ": " + dimension + "</h3><table>");
            for (Map.Entry<String, double[]> m : months.entrySet()) {
                double[] v = m.getValue();
                String value = dimension.equals("switchtime") ? String.format(Locale.US, "%.1f h", v[0])
                        : dimension.equals("fee") ? String.format(Locale.US, "%.2f", v[1] * price(user)) : String.format(Locale.US, "%.1f kWh", v[1]);
                html.append("<tr><td>").append(m.getKey()).append("</td><td>").append(value).append("</td></tr>");
            }
            return html.append("</table></body></html>");
        });
        c.route("GET", "energyreport.jsp", call -> {
            JsonObject user = c.knownUser(call.param("userid"));
            Map<String, double[]> months = new TreeMap<>();
            add(months, user.getAsJsonArray("energyMonths"));
            double[] v = months.getOrDefault(call.param("month"), new double[2]);
            return String.format(Locale.US, "<html><body><h3>%s</h3><p>Hours on: %.1f h</p><p>Energy: %.1f kWh</p>"
                    + "<p>Fee: %.2f</p></body></html>", call.param("month"), v[0], v[1], v[1] * price(user));
        });
    }

    private static double price(JsonObject user) {
        JsonElement price = user.get("electriccharge");
        return price == null || price.isJsonNull() ? 0 : price.getAsDouble();
    }

    /** Adds months (month, countTime, countEnergy) into month -> {hours, kWh}. */
    private static void add(Map<String, double[]> into, JsonArray months) {
        for (int i = 0; months != null && i < months.size(); i++) {
            JsonObject m = months.get(i).getAsJsonObject();
            double[] v = into.computeIfAbsent(m.get("month").getAsString(), k -> new double[2]);
            v[0] += m.get("countTime").getAsDouble();
            v[1] += m.get("countEnergy").getAsDouble();
        }
    }

    /** Records a month's use for a user, as the devices would have reported it. */
    public static void addMonth(CloudServer c, String userId, String month, double hours, double kwh) {
        JsonObject user = c.userById(userId);
        if (!user.has("energyMonths")) {
            user.add("energyMonths", new JsonArray());
        }
        user.getAsJsonArray("energyMonths").add(month(month, hours, kwh));
    }

    /** Records a month's use for a device, as it would have reported it. */
    public static void addMonth(DeviceCloudServer.Device d, String month, double hours, double kwh) {
        DEVICE_MONTHS.computeIfAbsent(d.mac + d.slave, k -> new JsonArray()).add(month(month, hours, kwh));
    }

    /** A month's use as the cloud keeps it (month, countTime, countEnergy). */
    private static JsonObject month(String month, double hours, double kwh) {
        JsonObject m = new JsonObject();
        m.addProperty("month", month);
        m.addProperty("countTime", hours);
        m.addProperty("countEnergy", kwh);
        return m;
    }
}
