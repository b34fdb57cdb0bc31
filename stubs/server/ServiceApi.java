/* Part of the stand-in server (see StubServer): the Me tab's services and their settings, the wallet pay token, orders, beans tasks and the daily group-chat reward, the visiting card and the doctor-patient groups. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;

class ServiceApi {

    static void register(final StubServer server) {
        server.route("/me/doctor_services", request -> {
            request.doctor();
            JsonArray services = new JsonArray();
            for (JsonElement e : server.data.getAsJsonArray("svcServices")) {
                JsonObject stored = e.getAsJsonObject();
                // open when any of its items is open; the price shown is the lowest open one
                BigDecimal lowest = null;
                for (JsonElement i : stored.getAsJsonArray("items")) {
                    JsonObject item = i.getAsJsonObject();
                    BigDecimal price = new BigDecimal(item.get("price").getAsString());
                    if (item.get("openService").getAsInt() == 1 && (lowest == null || price.compareTo(lowest) < 0)) {
                        lowest = price;
                    }
                }
                JsonObject service = StubServer.copy(stored, "inquiryType", "name", "desc");
                service.addProperty("openService", lowest == null ? 0 : 1);
                service.addProperty("price", lowest == null ? "" : lowest.toPlainString());
                services.add(service);
            }
            JsonObject answer = new JsonObject();
            answer.add("services", services);
            return answer;
        });
        server.route("/me/doctor_services_setting", request -> {
            request.doctor();
            return StubServer.find(server.data.getAsJsonArray("svcServices"), "inquiryType", request.param("inquiryType"), 404, "该服务不存在");
        });
        server.route("/me/open_service", request -> {
            request.doctor();
            String open = request.param("openService");
            if (!open.equals("0") && !open.equals("1")) {
                throw new StubServer.ApiError(400, "openService 只能是 0 或 1");
            }
            serviceItem(server, request.param("typeId")).addProperty("openService", Integer.parseInt(open));
            return new JsonObject();
        });
        server.route("/me/update_service_price", request -> {
            request.doctor();
            JsonObject item = serviceItem(server, request.param("typeId"));
            BigDecimal price;
            try {
                price = new BigDecimal(request.param("price"));
            } catch (NumberFormatException e) {
                throw new StubServer.ApiError(400, "请输入正确的价格");
            }
            if (price.signum() < 0 || price.compareTo(new BigDecimal("10000")) > 0 || price.scale() > 2) {
                throw new StubServer.ApiError(400, "价格需在0到10000元之间，最多两位小数");
            }
            item.addProperty("price", price.stripTrailingZeros().toPlainString());
            item.addProperty("custom", request.param("custom", "1"));
            return new JsonObject();
        });
        server.route("/me/pay", request -> {
            JsonObject doctor = request.doctor();
            JsonObject pay = server.data.getAsJsonObject("svcPay");
            int issued = pay.get("issued").getAsInt() + 1;
            pay.addProperty("issued", issued);
            JsonObject answer = new JsonObject();
            answer.addProperty("weimaipayToken", "pay-" + doctor.get("userId").getAsString() + "-" + issued);
            answer.addProperty("expiredDateTime", System.currentTimeMillis() + pay.get("validSeconds").getAsLong() * 1000);
            return answer;
        });
        server.route("/me/order", request -> {
            request.doctor();
            return StubServer.page(server.data.getAsJsonArray("svcOrders"), request, 10, "orders");
        });
        server.route("/me/order_desc", request -> {
            request.doctor();
            JsonObject answer = new JsonObject();
            answer.add("desc", server.data.get("svcOrderDesc"));
            return answer;
        });
        server.route("/score/tasks", request -> {
            request.doctor();
            JsonObject beans = server.data.getAsJsonObject("svcBeans");
            String today = LocalDate.now().toString();
            JsonArray tasks = new JsonArray();
            for (JsonElement e : beans.getAsJsonArray("tasks")) {
                JsonObject stored = e.getAsJsonObject();
                JsonObject task = StubServer.copy(stored, "name", "desc", "score");
                task.addProperty("finished", today.equals(stored.get("doneDay").getAsString()));
                tasks.add(task);
            }
            JsonObject answer = new JsonObject();
            answer.add("score", beans.get("score"));
            answer.add("tasks", tasks);
            return answer;
        });
        server.route("/score/group_chat_integral", request -> {
            request.doctor();
            JsonObject beans = server.data.getAsJsonObject("svcBeans");
            String today = LocalDate.now().toString();
            JsonObject answer = new JsonObject();
            for (JsonElement e : beans.getAsJsonArray("tasks")) {
                JsonObject task = e.getAsJsonObject();
                if (task.get("key").getAsString().equals("group_chat")) {
                    // once a day: a second request on the same day adds nothing
                    boolean added = !today.equals(task.get("doneDay").getAsString());
                    if (added) {
                        task.addProperty("doneDay", today);
                        beans.addProperty("score", beans.get("score").getAsInt() + task.get("score").getAsInt());
                    }
                    answer.addProperty("added", added);
                    answer.addProperty("score", added ? task.get("score").getAsInt() : 0);
                    return answer;
                }
            }
            throw new StubServer.ApiError(404, "没有群聊发言任务");
        });
        server.route("/me/card", request -> {
            // the doctor's own part comes from the profile, the office is the doctor's department
            JsonObject doctor = request.doctor();
            JsonObject card = new JsonObject();
            card.add("doctorName", doctor.get("name"));
            card.add("title", doctor.get("title"));
            card.add("orgName", doctor.get("organizationName"));
            String avatar = doctor.get("avatar").getAsString();
            if (!avatar.isEmpty()) {
                card.addProperty("photo", avatar);
            }
            JsonObject office = new JsonObject();
            office.add("officeName", doctor.get("departmentName"));
            office.add("doctorCards", server.data.getAsJsonObject("svcCard").get("doctorCards"));
            card.add("office", office);
            return card;
        });
        server.route("/circle/doctor_patient_groups", request -> {
            request.doctor();
            return StubServer.page(server.data.getAsJsonArray("svcGroups"), request, 10, "groups");
        });
    }

    private static JsonObject serviceItem(StubServer server, String typeId) throws StubServer.ApiError {
        for (JsonElement e : server.data.getAsJsonArray("svcServices")) {
            for (JsonElement i : e.getAsJsonObject().getAsJsonArray("items")) {
                if (i.getAsJsonObject().get("typeId").getAsString().equals(typeId)) {
                    return i.getAsJsonObject();
                }
            }
        }
        throw new StubServer.ApiError(404, "该服务项不存在");
    }
}
