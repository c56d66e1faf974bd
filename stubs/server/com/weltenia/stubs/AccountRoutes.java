package com.weltenia.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The cloud stand-in's calls of the account and settings screens: password change, adding a family
 * member by user name (the scanned QR code), and the push message settings. Kept on the server's
 * user records: "friends" (array) and "messageConfig" (object).
 */
public class AccountRoutes {

    static void install(CloudServer c) {
        c.route("PUT", "user/modifypwd", call -> {
            String name = call.param("userName");
            JsonObject user = c.userById(call.param("userId"));
            if (user == null || !user.get("username").getAsString().equals(name)) {
                throw new CloudServer.Refused("No such user");
            }
            if (!c.passwords.get(name).equals(call.param("oldPwd"))) {
                throw new CloudServer.Refused("The old password is wrong");
            }
            c.passwords.put(name, call.param("newPwd"));
            return null;
        });
        c.route("GET", "message/config/([^/]+)", call -> messageConfig(c, call.path.group(1)));
        c.route("POST", "message/config/([^/]+)", call -> {
            JsonObject config = messageConfig(c, call.path.group(1));
            for (String key : new String[]{"systemMessage", "family", "equipmentShare", "noDisturb", "beginTime", "endTime"}) {
                if (call.param(key) != null) {
                    config.addProperty(key, call.param(key));
                }
            }
            return config;
        });
    }

    /** The user's settings; a user who never saved any gets everything on, quiet 22:00 to 07:00. */
    private static JsonObject messageConfig(CloudServer c, String userId) throws CloudServer.Refused {
        JsonObject user = c.knownUser(userId);
        if (!user.has("messageConfig")) {
            JsonObject config = new JsonObject();
            for (String key : new String[]{"systemMessage", "family", "equipmentShare"}) {
                config.addProperty(key, "1");
            }
            config.addProperty("noDisturb", "0");
            config.addProperty("beginTime", "22:00");
            config.addProperty("endTime", "07:00");
            user.add("messageConfig", config);
        }
        return user.getAsJsonObject("messageConfig");
    }
}
