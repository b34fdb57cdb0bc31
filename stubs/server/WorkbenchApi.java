/* Part of the stand-in server (see StubServer): the workbench's home data and function checks, and the paid questions (list, record, grab, answer, release). */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

class WorkbenchApi {
    /** How long a grabbed question stays frozen for its doctor. */
    private static final long FREEZE_MILLIS = 15 * 60 * 1000L;

    static void register(final StubServer server) {
        server.route("/workbench/home_data", request -> {
            JsonObject doctor = request.doctor();
            JsonObject home = server.data.getAsJsonObject("workHome").deepCopy();
            for (JsonElement e : home.getAsJsonArray("banners")) {
                pagePath(server, e.getAsJsonObject(), "url");
            }
            // the questions entry shows its dot while a question waits to be grabbed
            boolean waiting = false;
            for (JsonElement q : server.data.getAsJsonArray("workQuestions")) {
                waiting |= state(q.getAsJsonObject(), doctor).equals("1");
            }
            for (JsonElement e : home.getAsJsonArray("functionEntries")) {
                JsonObject entry = e.getAsJsonObject();
                pagePath(server, entry, "linkParam");
                entry.addProperty("showRed", entry.get("code").getAsInt() == 1001 && waiting);
            }
            for (JsonElement e : home.getAsJsonArray("gridEntries")) {
                pagePath(server, e.getAsJsonObject(), "linkParam");
            }
            return home;
        });
        server.route("/workbench/check_function", request -> {
            JsonObject doctor = request.doctor();
            JsonObject entry = StubServer.find(server.data.getAsJsonObject("workHome").getAsJsonArray("functionEntries"),
                    "code", String.valueOf(request.intParam("code", 0)), 404, "该功能不存在");
            int status = Integer.parseInt(doctor.get("certStatus").getAsString());
            int openFlag = entry.get("openFlag").getAsInt();
            String message;
            if (status == 0) {
                message = "请先完成实名认证";
            } else if (status == 1) {
                message = "您的认证资料正在审核中，审核通过后即可使用";
            } else if (status == 3) {
                message = "您的认证未通过，请重新提交认证资料";
            } else {
                message = openFlag == 0 ? "该功能暂未开放" : "";
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("certificationStatus", status);
            answer.addProperty("openFlag", openFlag);
            answer.addProperty("message", message);
            return answer;
        });
        server.route("/doctor_answer/answer_question_list", request -> {
            JsonObject doctor = request.doctor();
            JsonArray items = new JsonArray();
            for (JsonElement e : server.data.getAsJsonArray("workQuestions")) {
                JsonObject question = e.getAsJsonObject();
                JsonObject item = StubServer.copy(question, "questionId", "content", "askTime", "price");
                item.addProperty("state", state(question, doctor));
                items.add(item);
            }
            return StubServer.page(items, request, 10, "doctorAnswerVos");
        });
        server.route("/doctor_answer/answer_question_record", request -> {
            JsonObject doctor = request.doctor();
            JsonObject question = question(server, request);
            JsonObject vo = new JsonObject();
            vo.addProperty("state", state(question, doctor));
            vo.add("price", question.get("price"));
            vo.add("content", question.get("content"));
            JsonArray pictures = new JsonArray();
            for (JsonElement p : question.getAsJsonArray("pictures")) {
                pictures.add(server.pageUrl(p.getAsString()));
            }
            vo.add("pritureIndexs", pictures);
            if (question.get("answer").isJsonObject()) {
                JsonObject answer = question.getAsJsonObject("answer");
                for (String key : new String[]{"doctorImage", "doctorName", "title", "departmentName", "organizationName"}) {
                    vo.add(key, answer.get(key));
                }
                vo.add("answerContent", answer.get("content"));
            }
            if (frozenFor(question, doctor)) {
                long left = question.get("frozenUntil").getAsLong() - System.currentTimeMillis();
                vo.addProperty("freezeTime", (int) ((left + 59999) / 60000));
            }
            JsonObject record = new JsonObject();
            record.add("doctorQuestionDetailVo", vo);
            return record;
        });
        server.route("/doctor_answer/freeze_question", request -> {
            JsonObject doctor = request.doctor();
            if (!"2".equals(doctor.get("certStatus").getAsString())) {
                throw new StubServer.ApiError(18008, "请先完成实名认证");
            }
            JsonObject question = question(server, request);
            switch (state(question, doctor)) {
                case "1":
                    question.add("frozenBy", doctor.get("userId"));
                    question.addProperty("frozenUntil", System.currentTimeMillis() + FREEZE_MILLIS);
                    break;
                case "6":
                    break;
                case "4":
                    throw new StubServer.ApiError(400, "该问题已关闭");
                case "5":
                    throw new StubServer.ApiError(400, "该问题正在被其他医生解答");
                default:
                    throw new StubServer.ApiError(400, "该问题已被解答");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("freezeTime", FREEZE_MILLIS / 60000);
            return answer;
        });
        server.route("/doctor_answer/preservation_answer_record", request -> {
            JsonObject doctor = request.doctor();
            JsonObject question = question(server, request);
            String content = request.param("answerContent").trim();
            JsonObject result = new JsonObject();
            if (!frozenFor(question, doctor)) {
                result.addProperty("errorCode", "1");
                result.addProperty("errorMessage", "答题时间已过，请重新抢答");
            } else if (content.length() < 20) {
                result.addProperty("errorCode", "2");
                result.addProperty("errorMessage", "回答不能少于20个字");
            } else {
                JsonObject answer = new JsonObject();
                answer.add("userId", doctor.get("userId"));
                answer.add("doctorImage", doctor.get("avatar"));
                answer.add("doctorName", doctor.get("name"));
                for (String key : new String[]{"title", "departmentName", "organizationName"}) {
                    answer.addProperty(key, doctor.has(key) ? doctor.get(key).getAsString() : "");
                }
                answer.addProperty("content", content);
                question.add("answer", answer);
                question.addProperty("frozenBy", 0);
                question.addProperty("frozenUntil", 0);
                result.addProperty("errorCode", "0");
                result.addProperty("errorMessage", "");
            }
            return result;
        });
        server.route("/doctor_answer/freeze_expired", request -> {
            JsonObject doctor = request.doctor();
            JsonObject question = question(server, request);
            if (frozenFor(question, doctor)) {
                question.addProperty("frozenBy", 0);
                question.addProperty("frozenUntil", 0);
            }
            return new JsonObject();
        });
    }

    /**
     * The question's state for this doctor: 1 open, 2 answered by another doctor, 3 answered by
     * this one, 4 closed, 5 frozen for another doctor, 6 frozen for this one.
     */
    private static String state(JsonObject question, JsonObject doctor) {
        if (question.get("answer").isJsonObject()) {
            return question.getAsJsonObject("answer").get("userId").equals(doctor.get("userId")) ? "3" : "2";
        }
        if (question.get("closed").getAsBoolean()) {
            return "4";
        }
        if (question.get("frozenUntil").getAsLong() > System.currentTimeMillis()) {
            return frozenFor(question, doctor) ? "6" : "5";
        }
        return "1";
    }

    private static boolean frozenFor(JsonObject question, JsonObject doctor) {
        return question.get("frozenBy").equals(doctor.get("userId"))
                && question.get("frozenUntil").getAsLong() > System.currentTimeMillis();
    }

    private static JsonObject question(StubServer server, StubServer.Request request) throws StubServer.ApiError {
        return StubServer.find(server.data.getAsJsonArray("workQuestions"), "questionId", request.param("questionId"), 404, "该问题不存在");
    }

    /** A value that is a path names a page of this server. */
    private static void pagePath(StubServer server, JsonObject object, String key) {
        JsonElement value = object.get(key);
        if (value != null && !(value instanceof JsonNull) && value.getAsString().startsWith("/")) {
            object.addProperty(key, server.pageUrl(value.getAsString()));
        }
    }
}
