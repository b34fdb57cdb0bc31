/* Part of the stand-in server (see StubServer): the doctor's patients (all, VIP, by label), a patient's profile with tags, remark and health records, the remark and the tags. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class PatientApi {
    static final int MAX_REMARK = 500;
    static final int MAX_TAGS = 10;
    static final int MAX_TAG_LENGTH = 20;
    /** Health records per page of a profile. */
    static final int HEALTH_PAGE_SIZE = 10;

    static void register(final StubServer server) {
        server.route("/patient_user/patients", request -> {
            request.doctor();
            JsonArray rows = new JsonArray();
            for (JsonElement e : server.data.getAsJsonArray("patPatients")) {
                JsonObject patient = e.getAsJsonObject();
                JsonObject row = StubServer.copy(patient, "weimaihao", "name", "sex", "age", "headPicture", "focusTime");
                row.addProperty("vipTagName", patient.get("vip").getAsBoolean() ? "VIP" : null);
                row.add("tagGroupsBeans", tagNames(server, patient));
                rows.add(row);
            }
            return StubServer.page(rows, request, 10, "list");
        });
        server.route("/patient_user/vip_patients", request -> {
            request.doctor();
            JsonArray rows = new JsonArray();
            for (JsonElement e : server.data.getAsJsonArray("patPatients")) {
                JsonObject patient = e.getAsJsonObject();
                if (!patient.get("vip").getAsBoolean()) {
                    continue;
                }
                JsonObject row = new JsonObject();
                row.add("weimaihao", patient.get("weimaihao"));
                row.add("avator", patient.get("headPicture"));
                row.add("name", patient.get("name"));
                row.add("visitDate", patient.get("visitDate"));
                row.add("tag", patient.get("condition"));
                row.add("sex", patient.get("sex"));
                row.add("age", patient.get("age"));
                row.add("tagGroupsBeans", tagNames(server, patient));
                rows.add(row);
            }
            JsonObject answer = new JsonObject();
            answer.add("list", rows);
            return answer;
        });
        // the patients who carry one label (a tag of the doctor's)
        server.route("/circle/tag_group_patients", request -> {
            request.doctor();
            String tagId = request.param("groupId");
            JsonArray rows = new JsonArray();
            for (JsonElement e : server.data.getAsJsonArray("patPatients")) {
                JsonObject patient = e.getAsJsonObject();
                if (!contains(patient.getAsJsonArray("tagIds"), tagId)) {
                    continue;
                }
                JsonObject row = new JsonObject();
                row.add("weimaihao", patient.get("weimaihao"));
                row.add("name", patient.get("name"));
                row.addProperty("sex", patient.get("sex").getAsInt() == 2 ? "女" : "男");
                row.addProperty("age", patient.get("age").getAsString());
                row.add("headPicture", patient.get("headPicture"));
                row.add("time", patient.get("focusTime"));
                row.add("tags", tagNames(server, patient));
                rows.add(row);
            }
            JsonObject page = StubServer.page(rows, request, 10, "patients");
            page.add("hasMore", page.get("isMore"));
            return page;
        });
        server.route("/patient_user/detail", request -> {
            request.doctor();
            JsonObject patient = patient(server, request.param("weimaihao"));
            JsonObject health = StubServer.page(patient.getAsJsonArray("health"), request.intParam("pageNum", 1),
                    HEALTH_PAGE_SIZE, "health");
            JsonArray records = new JsonArray();
            for (JsonElement e : health.getAsJsonArray("health")) {
                JsonObject record = e.getAsJsonObject().deepCopy();
                record.addProperty("url", server.pageUrl(record.get("url").getAsString()));
                records.add(record);
            }
            JsonObject detail = new JsonObject();
            detail.add("weimaihao", patient.get("weimaihao"));
            detail.add("xingming", patient.get("name"));
            detail.add("headPicture", patient.get("headPicture"));
            detail.add("sex", patient.get("sex"));
            detail.add("age", patient.get("age"));
            detail.add("phone", patient.get("phone"));
            detail.add("remark", patient.get("remark"));
            detail.add("tags", tags(server, patient));
            detail.add("health", records);
            detail.add("isMore", health.get("isMore"));
            return detail;
        });
        server.route("/patient_user/remark", request -> {
            request.doctor();
            JsonObject patient = patient(server, request.param("weimaihao"));
            String remark = request.param("remark", "");
            if (remark.length() > MAX_REMARK) {
                throw new StubServer.ApiError(400, "备注最多" + MAX_REMARK + "字");
            }
            patient.addProperty("remark", remark);
            return new JsonObject();
        });
        // GET: the patient's tags and all of the doctor's; POST: the edited tags saved
        server.route("/patient_user/tag", request -> {
            request.doctor();
            JsonObject patient = patient(server, request.param("weimaihao"));
            if ("POST".equals(request.method)) {
                saveTags(server, patient, request.body.getAsJsonObject().getAsJsonArray("tags"));
                return new JsonObject();
            }
            JsonObject answer = new JsonObject();
            answer.add("patientTags", tags(server, patient));
            JsonArray all = new JsonArray();
            for (JsonElement e : server.data.getAsJsonArray("patTags")) {
                all.add(tag(e.getAsJsonObject()));
            }
            answer.add("allTags", all);
            return answer;
        });
    }

    /**
     * The patient's tags become the ones sent with flag 0 (kept) or 2 (new), in the order sent;
     * flag 1 (deleted) ones are dropped. A new name joins the doctor's tags.
     */
    private static void saveTags(StubServer server, JsonObject patient, JsonArray sent) throws StubServer.ApiError {
        JsonArray ids = new JsonArray();
        for (JsonElement e : sent) {
            JsonObject tag = e.getAsJsonObject();
            if (tag.get("flag").getAsInt() == 1) {
                continue;
            }
            String name = tag.get("tagName").getAsString().trim();
            if (name.isEmpty() || name.length() > MAX_TAG_LENGTH) {
                throw new StubServer.ApiError(400, "标签长度为1到" + MAX_TAG_LENGTH + "个字");
            }
            String id = tagId(server, name);
            if (!contains(ids, id)) {
                ids.add(id);
            }
        }
        if (ids.size() > MAX_TAGS) {
            throw new StubServer.ApiError(400, "每个患者最多设置" + MAX_TAGS + "个标签");
        }
        patient.add("tagIds", ids);
    }

    /** The id of the doctor's tag with this name, made when there is none. */
    private static String tagId(StubServer server, String name) {
        JsonArray all = server.data.getAsJsonArray("patTags");
        for (JsonElement e : all) {
            if (e.getAsJsonObject().get("tagName").getAsString().equals(name)) {
                return e.getAsJsonObject().get("tagId").getAsString();
            }
        }
        JsonObject tag = new JsonObject();
        tag.addProperty("tagId", "t" + (all.size() + 1));
        tag.addProperty("tagName", name);
        all.add(tag);
        return tag.get("tagId").getAsString();
    }

    static JsonObject patient(StubServer server, String weimaihao) throws StubServer.ApiError {
        return StubServer.find(server.data.getAsJsonArray("patPatients"), "weimaihao", weimaihao, 404, "患者不存在");
    }

    /** The patient's tags as {tagId, tagName, flag 0}. */
    private static JsonArray tags(StubServer server, JsonObject patient) {
        JsonArray tags = new JsonArray();
        for (JsonElement id : patient.getAsJsonArray("tagIds")) {
            for (JsonElement e : server.data.getAsJsonArray("patTags")) {
                if (e.getAsJsonObject().get("tagId").equals(id)) {
                    tags.add(tag(e.getAsJsonObject()));
                }
            }
        }
        return tags;
    }

    /** The patient's tags as {tagName}. */
    private static JsonArray tagNames(StubServer server, JsonObject patient) {
        JsonArray names = new JsonArray();
        for (JsonElement e : tags(server, patient)) {
            JsonObject name = new JsonObject();
            name.add("tagName", e.getAsJsonObject().get("tagName"));
            names.add(name);
        }
        return names;
    }

    private static JsonObject tag(JsonObject stored) {
        JsonObject tag = stored.deepCopy();
        tag.addProperty("flag", 0);
        return tag;
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }
}
