package com.weltenia.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The cloud stand-in's energy totals, from the one store of use: each device's months (switch-on hours
 * and kWh) that DeviceCloudServer counts while it is on (Device.months). A user's and a group's figures
 * are the sums over the devices the user owns (in that group). `user/total/month` pages the user's
 * months newest first and prices each month's energy at the price the user last saved (`PUT user`
 * electricCharge). The vendor's web pages the energy screens load: powerchart.jsp (the user's, a
 * group's or a device's use per month in the dimension asked: switchtime, energy or fee) and
 * energyreport.jsp (the user's totals of the month before the one asked, as the app titles it).
 */
public class EnergyRoutes {

    static void install(CloudServer c) {
        c.route("GET", "user/total/month", call -> {
            JsonObject user = c.knownUser(call.param("userId"));
            double perKwh = price(user);
            List<Map.Entry<String, double[]>> months = new ArrayList<>(use(user, null).entrySet());
            int count = Integer.parseInt(call.param("count"));
            int from = (Integer.parseInt(call.param("start")) - 1) * count;
            JsonArray list = new JsonArray();
            for (int i = months.size() - 1 - from; i >= 0 && list.size() < count; i--) {
                double[] v = months.get(i).getValue();
                JsonObject month = new JsonObject();
                month.addProperty("month", months.get(i).getKey());
                month.addProperty("countTime", figure(v[0]));
                month.addProperty("countEnergy", figure(v[1]));
                month.addProperty("sumCharge", String.format(Locale.US, "%.2f", v[1] * perKwh));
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
                if (d != null) add(months, d);
            } else if (tag != null && !tag.isEmpty() && !tag.equals("0")) {
                int tagId = Integer.parseInt(tag);
                JsonObject t = FamilyRoutes.of(c).tags.get(tagId);
                title = t == null ? tag : t.get("tagname").getAsString();
                months = use(user, tagId);
            } else {
                months = use(user, null);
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
            String month = YearMonth.parse(call.param("month")).minusMonths(1).toString();
            double[] v = use(user, null).getOrDefault(month, new double[2]);
            return String.format(Locale.US, "<html><body><h3>%s</h3><p>Hours on: %.1f h</p><p>Energy: %.1f kWh</p>"
                    + "<p>Fee: %.2f</p></body></html>", month, v[0], v[1], v[1] * price(user));
        });
    }

    private static double price(JsonObject user) {
        JsonElement price = user.get("electriccharge");
        return price == null || price.isJsonNull() ? 0 : price.getAsDouble();
    }

    /** Counts the device's use up to now, then adds its months into month -> {hours, kWh}. */
    private static void add(Map<String, double[]> into, DeviceCloudServer.Device d) {
        DeviceCloudServer.count(d);
        for (Map.Entry<String, double[]> m : d.months.entrySet()) {
            add(into, m.getKey(), m.getValue()[0], m.getValue()[1]);
        }
    }

    /** Adds a month's hours and kWh into month -> {hours, kWh}. */
    private static void add(Map<String, double[]> into, String month, double hours, double kwh) {
        double[] v = into.computeIfAbsent(month, k -> new double[2]);
        v[0] += hours;
        v[1] += kwh;
    }

    /** The months of the devices the user owns, those of one group only when tagId isn't null. */
    private static Map<String, double[]> use(JsonObject user, Integer tagId) {
        Map<String, double[]> months = new TreeMap<>();
        for (DeviceCloudServer.Device d : DeviceCloudServer.DEVICES.values()) {
            if (user.get("username").getAsString().equals(d.owner) && (tagId == null || d.tagid == tagId)) {
                add(months, d);
            }
        }
        return months;
    }

    /** A figure of the history list: to a tenth, without a trailing ".0". */
    private static String figure(double v) {
        return BigDecimal.valueOf(v).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** Records a month's use for a device, as it would have reported it. */
    public static void addMonth(DeviceCloudServer.Device d, String month, double hours, double kwh) {
        add(d.months, month, hours, kwh);
    }
}
