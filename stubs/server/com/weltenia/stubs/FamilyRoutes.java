package com.weltenia.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for the vendor cloud's family, sharing and group calls: friends (user/friends...),
 * shares of devices with friends, device groups (user/tag...), user look-up (user/list), and the
 * equipment each user owns or is shared (user/{uid}/equipment, equipment/list/new,
 * user/{uid}/{fid}/equipment). The devices are DeviceCloudServer's registry (equipment ids are
 * MAC + slave, owners user names), the one every route reads; friends, shares and groups are kept here.
 */
public class FamilyRoutes {

    private static final Map<CloudServer, FamilyRoutes> ALL = new WeakHashMap<>();

    private final CloudServer cloud;
    /** friend records as the app reads them (userId, friendId, friendName, friendTag, friendPicture) */
    public final List<JsonObject> friends = new ArrayList<>();
    /** "equipmentid/friendId" */
    public final Set<String> shares = new HashSet<>();
    /** tagid -> {tagid, tagname, userid} */
    public final Map<Integer, JsonObject> tags = new LinkedHashMap<>();
    /** the highest tagid given: a deleted group's id isn't given again */
    private int lastTag;

    private FamilyRoutes(CloudServer cloud) {
        this.cloud = cloud;
    }

    public static FamilyRoutes of(CloudServer cloud) {
        return ALL.get(cloud);
    }

    private JsonObject friend(String userId, String friendId) {
        for (JsonObject f : friends) {
            if (f.get("userId").getAsString().equals(userId) && f.get("friendId").getAsString().equals(friendId)) {
                return f;
            }
        }
        return null;
    }

    /** Whether the user (by id) owns the device of the registry, whose owners are user names. */
    private boolean owns(String userId, DeviceCloudServer.Device d) {
        JsonObject user = cloud.userById(userId);
        return d != null && user != null && user.get("username").getAsString().equals(d.owner);
    }

    private DeviceCloudServer.Device ownDevice(String userId, String equipmentId) throws CloudServer.Refused {
        DeviceCloudServer.Device d = DeviceCloudServer.DEVICES.get(equipmentId);
        if (!owns(userId, d)) {
            throw new CloudServer.Refused("No such device");
        }
        return d;
    }

    /** Own devices (permissions "1") and those friends share with the user ("2"). */
    private List<Map<String, Object>> equipmentOf(String userId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (DeviceCloudServer.Device d : DeviceCloudServer.DEVICES.values()) {
            if (owns(userId, d)) {
                list.add(DeviceCloudServer.entity(d, "1"));
            } else if (shares.contains(d.mac + d.slave + "/" + userId)) {
                list.add(DeviceCloudServer.entity(d, "2"));
            }
        }
        return list;
    }

    private List<Map<String, Object>> sharedWith(String userId, String friendId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (DeviceCloudServer.Device d : DeviceCloudServer.DEVICES.values()) {
            if (owns(userId, d) && shares.contains(d.mac + d.slave + "/" + friendId)) {
                list.add(DeviceCloudServer.entity(d, "1"));
            }
        }
        return list;
    }

    private static List<String> ids(JsonElement array, String key) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : array.getAsJsonArray()) {
            ids.add(e.getAsJsonObject().get(key).getAsString());
        }
        return ids;
    }

    static void install(CloudServer c) {
        FamilyRoutes f = new FamilyRoutes(c);
        ALL.put(c, f);
        c.route("GET", "user/(\\d+)/friends", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject fr : f.friends) {
                if (fr.get("userId").getAsString().equals(call.path.group(1))) {
                    JsonObject o = fr.deepCopy();
                    o.addProperty("shareCount", f.sharedWith(call.path.group(1), fr.get("friendId").getAsString()).size());
                    list.add(o);
                }
            }
            return list;
        });
        c.route("POST", "user/friends", call -> {
            JsonObject other = c.users.get(call.param("friendName"));
            String userId = call.param("userId");
            if (other == null) {
                throw new CloudServer.Refused("The user is not registered");
            }
            String friendId = other.get("userid").getAsString();
            if (friendId.equals(userId) || f.friend(userId, friendId) != null) {
                throw new CloudServer.Refused("Already in the family");
            }
            JsonObject fr = new JsonObject();
            fr.addProperty("userId", userId);
            fr.addProperty("friendId", friendId);
            fr.addProperty("friendName", call.param("friendName"));
            fr.addProperty("friendTag", call.param("friendTag"));
            fr.add("friendPicture", other.get("picurl"));
            f.friends.add(fr);
            return fr;
        });
        c.route("POST", "user/friends/delete", call -> {
            JsonObject fr = f.friend(call.param("userId"), call.param("friendId"));
            if (fr == null) {
                throw new CloudServer.Refused("No such family member");
            }
            f.friends.remove(fr);
            f.shares.removeIf(s -> s.endsWith("/" + call.param("friendId"))
                    && f.owns(call.param("userId"), DeviceCloudServer.DEVICES.get(s.split("/")[0])));
            return null;
        });
        c.route("POST", "user/friends/update", call -> {
            JsonObject fr = f.friend(call.param("userId"), call.param("friendId"));
            if (fr == null) {
                throw new CloudServer.Refused("No such family member");
            }
            fr.addProperty("friendTag", call.param("friendTag"));
            return fr;
        });
        c.route("POST", "user/friends/share", call -> {
            String userId = call.param("userId");
            String friendId = call.param("friendId");
            if (f.friend(userId, friendId) == null) {
                throw new CloudServer.Refused("No such family member");
            }
            List<String> wanted = ids(call.params.get("equipments"), "equipmentid");
            for (String id : wanted) {
                f.ownDevice(userId, id);
            }
            f.shares.removeIf(s -> s.endsWith("/" + friendId) && f.owns(userId, DeviceCloudServer.DEVICES.get(s.split("/")[0])));
            for (String id : wanted) {
                f.shares.add(id + "/" + friendId);
            }
            return null;
        });
        c.route("GET", "user/(\\d+)/equipment", call -> f.equipmentOf(call.path.group(1)));
        c.route("GET", "equipment/list/new", call -> f.equipmentOf(call.param("userId")));
        c.route("GET", "user/(\\d+)/(\\w+)/equipment", call -> f.sharedWith(call.path.group(1), call.path.group(2)));
        c.route("POST", "user/equipment/share", call -> {
            f.ownDevice(call.param("userId"), call.param("equipmentId"));
            for (String friendId : ids(call.params.get("friends"), "friendId")) {
                if (f.friend(call.param("userId"), friendId) == null) {
                    throw new CloudServer.Refused("No such family member");
                }
                f.shares.add(call.param("equipmentId") + "/" + friendId);
            }
            return null;
        });
        c.route("POST", "user/equipment/share/cancel", call -> {
            f.ownDevice(call.param("userId"), call.param("equipmentId"));
            if (!f.shares.remove(call.param("equipmentId") + "/" + call.param("friendId"))) {
                throw new CloudServer.Refused("The device is not shared with this member");
            }
            return null;
        });
        c.route("POST", "user/friend/equipment", call -> {
            f.ownDevice(call.param("userId"), call.param("equipmentId"));
            JsonArray list = new JsonArray();
            for (String s : f.shares) {
                if (s.startsWith(call.param("equipmentId") + "/")) {
                    JsonObject o = new JsonObject();
                    o.addProperty("friendId", s.split("/")[1]);
                    list.add(o);
                }
            }
            return list;
        });
        c.route("POST", "user/list", call -> {
            JsonArray list = new JsonArray();
            JsonObject u = c.users.get(call.param("userName"));
            if (u != null) {
                JsonObject o = new JsonObject();
                o.add("userName", u.get("username"));
                o.add("nickName", u.get("nickname"));
                o.add("picUrl", u.get("picurl"));
                o.add("address", u.get("address"));
                list.add(o);
            }
            return list;
        });
        c.route("GET", "user/tag/(\\d+)", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject t : f.tags.values()) {
                if (t.get("userid").getAsString().equals(call.path.group(1))) {
                    list.add(t);
                }
            }
            return list;
        });
        c.route("POST", "user/tag", call -> {
            JsonObject t = new JsonObject();
            f.lastTag = Math.max(f.lastTag, f.tags.keySet().stream().max(Integer::compare).orElse(0)) + 1;
            t.addProperty("tagid", f.lastTag);
            t.addProperty("tagname", call.param("tagName"));
            t.addProperty("userid", call.param("userId"));
            f.tags.put(t.get("tagid").getAsInt(), t);
            return t;
        });
        c.route("PUT", "user/tag", call -> {
            JsonObject t = f.tags.get(Integer.valueOf(call.param("tagId")));
            if (t == null) {
                throw new CloudServer.Refused("No such group");
            }
            t.addProperty("tagname", call.param("tagName"));
            return t;
        });
        c.route("DELETE", "user/tag/(\\d+)", call -> {
            int tagId = Integer.parseInt(call.path.group(1));
            if (f.tags.remove(tagId) == null) {
                throw new CloudServer.Refused("No such group");
            }
            for (DeviceCloudServer.Device d : DeviceCloudServer.DEVICES.values()) {
                if (d.tagid == tagId) {
                    d.tagid = 0;
                }
            }
            return null;
        });
        c.route("POST", "user/equipment/update", call -> {
            DeviceCloudServer.Device d = f.ownDevice(call.param("userId"), call.param("equipmentId"));
            int tagId = Integer.parseInt(call.param("tagId"));
            if (tagId != 0 && !f.tags.containsKey(tagId)) {
                throw new CloudServer.Refused("No such group");
            }
            d.tagid = tagId;
            return DeviceCloudServer.entity(d, "1");
        });
    }
}
