/* Part of the stand-in server (see StubServer): the chats' data — group info and members, the consult order of a patient (replied mark, free consult), news cards by code, and a group's doctor voices (today's doctor: paged list, listen reports, upload of a recorded voice and its file). */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers handlers on the given server. Every handler except the file download first calls
 * request.doctor(). Most handlers read or change the JSON tree in server.data, so orders,
 * listeners and sounds changed here are seen by later requests. Uploaded audio bytes stay only in
 * the static map, under the soundId the upload assigns, and the file route serves them back by
 * that id. A sound in server.data that was not uploaded in this process gives 404 there.
 */
class ImApi {
    /** The bytes of each uploaded voice, by soundId. */
    private static final Map<String, byte[]> soundFiles = new HashMap<>();

    static void register(final StubServer server) {
        server.route("/im/group_info", request -> {
            request.doctor();
            return StubServer.copy(group(server, request.param("groupId")), "groupId", "groupName");
        });
        server.route("/im/group_members", request -> {
            JsonObject doctor = request.doctor();
            String groupId = request.param("groupId");
            group(server, groupId);
            JsonArray all = server.data.getAsJsonObject("imGroupMembers").getAsJsonArray(groupId);
            int count = request.intParam("count", 0);
            JsonArray result = new JsonArray();
            String currentUserType = null;
            for (JsonElement e : all) {
                JsonObject member = e.getAsJsonObject();
                if (member.get("rongcloudId").getAsString().equals(doctor.get("userId").getAsString())) {
                    currentUserType = member.get("userType").getAsString();
                }
                // count 0 or less: all members
                if (count <= 0 || result.size() < count) {
                    result.add(member);
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("currentUserType", currentUserType);
            answer.add("result", result);
            return answer;
        });
        server.route("/im/consult_order", request -> {
            request.doctor();
            JsonObject order = server.data.getAsJsonObject("imOrders").getAsJsonObject(request.param("patientId"));
            if (order == null) {
                // no order with this patient yet: a free follow-up can be opened
                order = new JsonObject();
                order.add("dingdanhao", null);
                order.addProperty("huifubz", "1");
                order.addProperty("serviceType", "0");
                order.addProperty("status", "0");
            }
            return order;
        });
        server.route("/im/consult_order/reply", request -> {
            request.doctor();
            findOrder(server, request.param("dingdanhao")).addProperty("huifubz", "1");
            return null;
        });
        server.route("/im/consult_order/send", request -> {
            request.doctor();
            findOrder(server, request.param("dingdanhao")).addProperty("cardSentTo", request.param("patientId"));
            return null;
        });
        server.route("/im/free_consult", request -> {
            request.doctor();
            String patientId = request.param("patientId");
            JsonObject orders = server.data.getAsJsonObject("imOrders");
            JsonObject current = orders.getAsJsonObject(patientId);
            // Only an order whose status is "1" blocks a new one; an ended order is replaced under
            // the same patient id.
            if (current != null && "1".equals(current.get("status").getAsString())) {
                throw new StubServer.ApiError(400, "与该患者的服务尚未结束");
            }
            JsonObject order = new JsonObject();
            // The number is "D", then the time as yyyyMMddHHmmss, then the count of patients who
            // held an order before this one.
            order.addProperty("dingdanhao", "D" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + orders.size());
            order.addProperty("huifubz", "0");
            order.addProperty("serviceType", request.param("serviceType"));
            order.addProperty("status", "1");
            orders.add(patientId, order);
            return null;
        });
        server.route("/im/news_card", request -> {
            request.doctor();
            JsonObject cards = server.data.getAsJsonObject("imNewsCards").getAsJsonObject(request.param("codeType"));
            JsonObject card = cards == null ? null : cards.getAsJsonObject(request.param("id"));
            if (card == null) {
                throw new StubServer.ApiError(404, "该资讯不存在");
            }
            return card;
        });
        server.route("/doctor_sound/sound_list", request -> {
            request.doctor();
            String groupId = request.param("groupId");
            JsonArray list = new JsonArray();
            for (JsonElement e : server.data.getAsJsonArray("imSounds")) {
                JsonObject sound = e.getAsJsonObject();
                if (sound.get("groupId").getAsString().equals(groupId)) {
                    list.add(soundItem(server, sound));
                }
            }
            return StubServer.page(list, request, 20, "list");
        });
        server.route("/doctor_sound/preservation_listen_record", request -> {
            request.doctor();
            JsonObject sound = findSound(server, request.param("soundId"));
            // each listener counts once
            JsonArray listeners = sound.getAsJsonArray("listeners");
            String userId = request.param("userId");
            boolean known = false;
            for (JsonElement e : listeners) {
                known |= e.getAsString().equals(userId);
            }
            if (!known) {
                listeners.add(userId);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("listenedNum", String.valueOf(listeners.size()));
            return answer;
        });
        server.route("/doctor_sound/upload", request -> {
            JsonObject doctor = request.doctor();
            Map<String, byte[]> parts = StubServer.multipart(request);
            String groupId = text(parts, "groupId");
            group(server, groupId);
            int seconds = Integer.parseInt(text(parts, "timeLength"));
            if (seconds < 10 || seconds > 300) {
                throw new StubServer.ApiError(400, "录音时长需在10秒到5分钟之间");
            }
            byte[] file = parts.get("file");
            if (file == null) {
                throw new StubServer.ApiError(400, "缺少音频文件");
            }
            JsonArray sounds = server.data.getAsJsonArray("imSounds");
            JsonObject sound = new JsonObject();
            // With three sounds kept, the new one is "s4".
            sound.addProperty("soundId", "s" + (sounds.size() + 1));
            sound.addProperty("groupId", groupId);
            sound.add("doctorImage", doctor.get("avatar"));
            sound.add("doctorName", doctor.get("name"));
            sound.addProperty("releaseTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            sound.addProperty("title", text(parts, "title"));
            sound.addProperty("timeLength", String.valueOf(seconds));
            sound.add("listeners", new JsonArray());
            soundFiles.put(sound.get("soundId").getAsString(), file);
            // newest first
            JsonArray reordered = new JsonArray();
            reordered.add(sound);
            reordered.addAll(sounds);
            server.data.add("imSounds", reordered);
            return soundItem(server, sound);
        });
        server.route("/doctor_sound/file", request -> {
            byte[] file = soundFiles.get(request.param("soundId"));
            if (file == null) {
                throw new StubServer.ApiError(404, "音频不存在");
            }
            return file;
        });
    }

    private static JsonObject group(StubServer server, String groupId) throws StubServer.ApiError {
        return StubServer.find(server.data.getAsJsonArray("svcGroups"), "groupId", groupId, 404, "该群不存在");
    }

    private static JsonObject findOrder(StubServer server, String dingdanhao) throws StubServer.ApiError {
        for (Map.Entry<String, JsonElement> e : server.data.getAsJsonObject("imOrders").entrySet()) {
            JsonElement no = e.getValue().getAsJsonObject().get("dingdanhao");
            if (!no.isJsonNull() && no.getAsString().equals(dingdanhao)) {
                return e.getValue().getAsJsonObject();
            }
        }
        throw new StubServer.ApiError(404, "订单不存在");
    }

    private static JsonObject findSound(StubServer server, String soundId) throws StubServer.ApiError {
        return StubServer.find(server.data.getAsJsonArray("imSounds"), "soundId", soundId, 404, "音频不存在");
    }

    /** A stored voice as the list shows it: its file at this server, its listen count. */
    private static JsonObject soundItem(StubServer server, JsonObject sound) {
        JsonObject item = StubServer.copy(sound, "soundId", "doctorImage", "doctorName", "releaseTime", "title", "timeLength");
        item.addProperty("soundFileIndex", server.getBaseUrl() + "doctor_sound/file?soundId=" + sound.get("soundId").getAsString());
        item.addProperty("listenedNum", String.valueOf(sound.getAsJsonArray("listeners").size()));
        return item;
    }

    private static String text(Map<String, byte[]> parts, String name) throws StubServer.ApiError {
        byte[] value = parts.get(name);
        if (value == null) {
            throw new StubServer.ApiError(400, "缺少参数 " + name);
        }
        return new String(value, StandardCharsets.UTF_8);
    }
}
