/*
 * The vendor cloud's calls about one device (part of the CloudServer stand-in): its action log
 * (log/equipment/action, POST to add, GET newest first), its power rate (equipment/update) and its
 * name and picture (user/equipment, multipart). Names and rates land on DeviceCloudServer's devices,
 * so the device list shows them. chart.jsp (the "Program" page) shows the device's weekly program
 * (its type 03 state) as plain HTML.
 */
package com.weltenia.stubs;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class DeviceRoutes {

    static void install(CloudServer c) {
        List<Map<String, Object>> log = new ArrayList<>();
        c.route("POST", "log/equipment/action", call -> {
            JsonObject user = c.knownUser(call.param("userId"));
            log.add(0, Map.of("equipmentId", call.param("equipmentId"), "createTime", System.currentTimeMillis(),
                    "nickName", user.has("nickname") ? user.get("nickname").getAsString() : user.get("username").getAsString(),
                    "action", call.param("action"), "data", call.param("data")));
            return new JsonObject();
        });
        c.route("GET", "log/equipment/action", call -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> row : log) {
                if (row.get("equipmentId").equals(call.param("equipmentId"))) rows.add(row);
            }
            int start = Integer.parseInt(call.param("start")) - 1, count = Integer.parseInt(call.param("count"));
            return Map.of("total", rows.size(), "dataList", rows.subList(Math.min(start, rows.size()), Math.min(start + count, rows.size())));
        });
        c.route("POST", "equipment/update", call -> {
            device(call.param("id")).powerRate = call.param("powerRate");
            return new JsonObject();
        });
        c.route("POST", "user/equipment", call -> {
            DeviceCloudServer.Device d = device(call.param("equipmentId"));
            d.name = call.param("name");
            d.picture = call.files.get("image");
            return Map.of("equipmentid", call.param("equipmentId"));
        });
        c.route("GET", "chart.jsp", call -> {
            DeviceCloudServer.Device d = device(call.param("id"));
            String program = d.state.getOrDefault("03", "");
            StringBuilder html = new StringBuilder("<html><body><h3>" + d.name + "</h3><p>" + call.param("min") + " - "
                    + call.param("max") + " &deg;C</p><table>");
            String[] days = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
            for (int day = 0; program.length() >= 172 && day < 7; day++) {
                html.append("<tr><td>").append(days[day]).append("</td>");
                for (int slot = day * 6; slot < day * 6 + 6; slot++) {
                    int at = Integer.parseInt(program.substring(4 + slot * 2, 6 + slot * 2), 16);
                    if (at != 0xFF) {
                        html.append(String.format(Locale.US, "<td>%02d:%02d %.1f &deg;C</td>", at / 4, at % 4 * 15,
                                Integer.parseInt(program.substring(88 + slot * 2, 90 + slot * 2), 16) / 2.0));
                    }
                }
                html.append("</tr>");
            }
            return html.append("</table></body></html>");
        });
    }

    /** The device of an equipment id (the stand-in's ids are MAC + slave). */
    private static DeviceCloudServer.Device device(String equipmentId) throws CloudServer.Refused {
        DeviceCloudServer.Device d = equipmentId == null ? null : DeviceCloudServer.DEVICES.get(equipmentId);
        if (d == null) throw new CloudServer.Refused("No such device");
        return d;
    }
}
