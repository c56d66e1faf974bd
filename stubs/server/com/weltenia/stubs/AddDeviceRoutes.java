/*
 * Stand-in routes of the vendor's cloud for adding devices: equipment/bind (a device the device
 * cloud knows, by MAC and slave, becomes the caller's), equipment/prdno/{sn} (the MAC of a serial
 * number printed on a device), equipment/add (a plug set up by the kit joins the caller's list).
 * Bound and added devices live in DeviceCloudServer's registry, which feeds the device list, in the
 * group (tagId) the user chose.
 */
package com.weltenia.stubs;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AddDeviceRoutes {
    /** Serial numbers printed on devices: serial -> MAC. */
    public static final Map<String, String> SERIALS = new ConcurrentHashMap<>();

    static void install(CloudServer c) {
        c.route("POST", "equipment/bind", call -> {
            DeviceCloudServer.Device d = DeviceCloudServer.DEVICES.get(DeviceCloudServer.plain(call.param("mac") + call.param("slaveId")));
            if (d == null) {
                throw new CloudServer.Refused("The device is not online");
            }
            own(c, call, d);
            return DeviceCloudServer.entity(d, "2");
        });
        c.route("GET", "equipment/prdno/([^/]+)", call -> {
            String mac = SERIALS.get(call.path.group(1));
            if (mac == null) {
                throw new CloudServer.Refused("Unknown serial number");
            }
            Map<String, String> data = new HashMap<>();
            data.put("mac", mac);
            return data;
        });
        c.route("POST", "equipment/add", call -> {
            String key = DeviceCloudServer.plain(call.param("mac") + call.param("slaveId"));
            DeviceCloudServer.Device d = DeviceCloudServer.DEVICES.get(key);
            if (d == null) {
                d = DeviceCloudServer.add(call.param("mac"), call.param("slaveId"), call.param("prdType"), "", call.param("name"));
            }
            own(c, call, d);
            return DeviceCloudServer.entity(d, "2");
        });
    }

    /** The caller (userId) becomes the device's owner, unless another user owns it; it joins the group tagId. */
    private static void own(CloudServer c, CloudServer.Call call, DeviceCloudServer.Device d) throws CloudServer.Refused {
        String name = c.knownUser(call.param("userId")).get("username").getAsString();
        if (d.owner != null && !d.owner.equals(name)) {
            throw new CloudServer.Refused("The device belongs to another user");
        }
        d.owner = name;
        String tag = call.param("tagId");
        if (tag != null && !tag.isEmpty()) {
            d.tagid = Integer.parseInt(tag);
        }
    }
}
