/* Part of the stand-in server (see StubServer): news records and their detail, the message centre (message types with unread counts, messages by type) and the plain web pages under /pages/. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

class NewsApi {

    static void register(final StubServer server) {
        server.route("/doctor/doctor_news_records", request -> {
            String newsType = request.param("newsType");
            JsonArray records = new JsonArray();
            for (JsonElement e : server.data.getAsJsonArray("newsRecords")) {
                JsonObject record = e.getAsJsonObject();
                if (record.get("newsType").getAsString().equals(newsType)) {
                    records.add(StubServer.copy(record, "newsId", "title", "image"));
                }
            }
            return StubServer.page(records, request, 10, "doctorNewsVos");
        });
        server.route("/doctor/doctor_news_record", request -> {
            JsonObject record = newsRecord(server, request.param("newsId"));
            // the app fills in %newsId, %userCode and %isShare
            String page = server.getBaseUrl() + "pages/news.html?newsId=" + record.get("newsId").getAsString();
            JsonObject detail = record.deepCopy();
            detail.addProperty("shareLink", server.getBaseUrl() + "pages/news.html?newsId=%newsId&userCode=%userCode&isShare=%isShare");
            detail.addProperty("content", page);
            JsonObject answer = new JsonObject();
            answer.add("doctorNewsDetailVo", detail);
            return answer;
        });
        server.route("/message/message_types", request -> {
            request.doctor();
            JsonArray types = new JsonArray();
            for (JsonElement e : server.data.getAsJsonArray("newsMessageTypes")) {
                JsonObject type = e.getAsJsonObject().deepCopy();
                int unread = 0;
                for (JsonElement m : messagesOf(server, type.get("type").getAsString())) {
                    JsonObject message = m.getAsJsonObject();
                    // the first message of a type is its latest
                    if (!type.has("summary")) {
                        type.add("summary", message.get("messageSummary"));
                        type.add("messageDate", message.get("messageDate"));
                    }
                    if (!message.get("read").getAsBoolean()) {
                        unread++;
                    }
                }
                type.addProperty("noread", unread);
                types.add(type);
            }
            JsonObject answer = new JsonObject();
            answer.add("messageTypes", types);
            return answer;
        });
        server.route("/message/messages", request -> {
            request.doctor();
            JsonArray all = messagesOf(server, request.param("type"));
            JsonObject page = StubServer.page(all, request, 10, "messageList");
            JsonArray list = new JsonArray();
            for (JsonElement m : page.getAsJsonArray("messageList")) {
                // a message that has been listed counts as read from now on
                m.getAsJsonObject().addProperty("read", true);
                JsonObject message = m.getAsJsonObject().deepCopy();
                message.addProperty("messageUrl", server.pageUrl(message.get("messageUrl").getAsString()));
                list.add(message);
            }
            page.add("messageList", list);
            return page;
        });
        for (Map.Entry<String, JsonElement> e : server.data.getAsJsonObject("newsPages").entrySet()) {
            final String title = e.getValue().getAsString();
            final String name = e.getKey();
            server.route("/pages/" + name, request -> page(server, name, title, request));
        }
    }

    private static JsonObject newsRecord(StubServer server, String newsId) throws StubServer.ApiError {
        return StubServer.find(server.data.getAsJsonArray("newsRecords"), "newsId", newsId, 404, "该新闻不存在");
    }

    private static JsonArray messagesOf(StubServer server, String type) {
        JsonArray messages = new JsonArray();
        for (JsonElement e : server.data.getAsJsonArray("newsMessages")) {
            if (e.getAsJsonObject().get("type").getAsString().equals(type)) {
                messages.add(e);
            }
        }
        return messages;
    }

    /** A plain HTML page; news.html shows the record named by newsId, invite.html can invite. */
    private static byte[] page(StubServer server, String name, String title, StubServer.Request request) throws StubServer.ApiError {
        String body = "<p>" + title + "</p>";
        if (name.equals("news.html")) {
            JsonObject record = newsRecord(server, request.param("newsId"));
            title = record.get("title").getAsString();
            body = "<h3>" + title + "</h3><p>" + record.get("introduction").getAsString() + "</p>";
        } else if (name.equals("invite.html")) {
            body += "<button onclick=\"WebViewJavascriptBridge.callHandler('SendInvitation',"
                    + " JSON.stringify({url: location.origin + location.pathname}))\">邀请医生</button>";
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
        return html.getBytes(StandardCharsets.UTF_8);
    }
}
