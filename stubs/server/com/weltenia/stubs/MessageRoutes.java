/*
 * Stand-in for the vendor cloud's message and feedback calls: message pages per user and model
 * (0 notices, 1 requests: types 5, 6, 7), read marks, confirm/refuse of requests, and the
 * user's feedbacks (text, uploaded pictures) with the support team's answers.
 * Pages are numbered from 0 (start = page, count = page size), newest first. State in memory.
 */
package com.weltenia.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageRoutes {

    /** Messages, feedbacks and answers as the app reads them, oldest first. */
    public final List<JsonObject> messages = new ArrayList<>();
    public final List<JsonObject> feedbacks = new ArrayList<>();
    public final Map<String, JsonArray> answers = new HashMap<>();

    static MessageRoutes install(CloudServer c) {
        MessageRoutes m = new MessageRoutes();
        c.messages = m;
        c.route("GET", "message/user/(\\d+)", call -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject msg : m.messages) {
                int type = msg.get("messageType").getAsInt();
                String model = type >= 5 && type <= 7 ? "1" : "0";
                if (msg.get("userId").getAsString().equals(call.path.group(1)) && model.equals(call.param("messageModel"))) {
                    mine.add(0, msg);
                }
            }
            return page(mine, call);
        });
        c.route("GET", "message/(\\d+)", call -> {
            JsonObject msg = m.message(call.path.group(1));
            if (call.param("readStatus") != null) {
                msg.addProperty("status", Integer.parseInt(call.param("readStatus")));
            }
            return msg;
        });
        c.route("POST", "message/(confirm|refuse)", call -> {
            JsonObject msg = m.message(call.param("messageId"));
            if (!msg.get("userId").getAsString().equals(call.param("userId")) || msg.get("confirm").getAsInt() != 0) {
                throw new CloudServer.Refused("This request was handled already");
            }
            msg.addProperty("confirm", call.path.group(1).equals("confirm") ? 1 : 2);
            return null;
        });
        c.route("POST", "user/feedback", call -> {
            if (c.userById(call.param("userId")) == null || call.param("content") == null) {
                throw new CloudServer.Refused("No such user");
            }
            List<String> urls = new ArrayList<>();
            for (int i = 0; call.files.containsKey("file" + i); i++) {
                String name = "files/" + c.uploads.size() + ".png";
                c.uploads.put(name, call.files.get("file" + i));
                urls.add(c.baseUrl() + name);
            }
            JsonObject feedback = new JsonObject();
            feedback.addProperty("id", String.valueOf(500 + m.feedbacks.size()));
            feedback.addProperty("userId", call.param("userId"));
            feedback.addProperty("content", call.param("content"));
            feedback.addProperty("picurl", String.join(";", urls));
            feedback.addProperty("createTime", System.currentTimeMillis());
            m.feedbacks.add(feedback);
            return null;
        });
        c.route("GET", "user/(\\d+)/feedbacks", call -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject feedback : m.feedbacks) {
                if (feedback.get("userId").getAsString().equals(call.path.group(1))) {
                    mine.add(0, feedback);
                }
            }
            return page(mine, call);
        });
        c.route("GET", "user/feedback/(\\d+)/answers", call -> {
            for (JsonObject feedback : m.feedbacks) {
                if (feedback.get("id").getAsString().equals(call.path.group(1))) {
                    JsonObject data = new JsonObject();
                    data.add("userFeedback", feedback);
                    data.add("answers", m.answers.getOrDefault(call.path.group(1), new JsonArray()));
                    return data;
                }
            }
            throw new CloudServer.Refused("No such feedback");
        });
        return m;
    }

    /** A message the cloud sends to the user (a notice, or a request of type 5, 6 or 7). */
    public synchronized JsonObject send(String userId, int type, String content, String messageData, long createTime) {
        JsonObject msg = new JsonObject();
        msg.addProperty("messageId", 100 + messages.size());
        msg.addProperty("userId", userId);
        msg.addProperty("status", 0);
        msg.addProperty("confirm", 0);
        msg.addProperty("messageType", type);
        msg.addProperty("messageTypeName", type >= 5 ? "Request" : "Notice");
        msg.addProperty("content", content);
        msg.addProperty("messageData", messageData);
        msg.addProperty("createTime", createTime);
        messages.add(msg);
        return msg;
    }

    /** The support team answers a feedback. */
    public synchronized void answer(String feedbackId, String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("content", text);
        answer.addProperty("createTime", System.currentTimeMillis());
        answers.computeIfAbsent(feedbackId, k -> new JsonArray()).add(answer);
    }

    private JsonObject message(String id) throws CloudServer.Refused {
        for (JsonObject msg : messages) {
            if (msg.get("messageId").getAsString().equals(id)) {
                return msg;
            }
        }
        throw new CloudServer.Refused("No such message");
    }

    private static JsonObject page(List<JsonObject> all, CloudServer.Call call) {
        int count = Integer.parseInt(call.param("count"));
        int from = Math.min(all.size(), Integer.parseInt(call.param("start")) * count);
        JsonArray list = new JsonArray();
        for (JsonObject item : all.subList(from, Math.min(all.size(), from + count))) {
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", all.size());
        data.add("dataList", list);
        return data;
    }
}
