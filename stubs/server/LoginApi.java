/* Stand-in server (see StubServer): sign-in, the launch ad, the config values and the server environments. */
package server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LoginApi {
    /** The last code sent to each phone (also read by tests, as a person reads the log). */
    public static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final Random random = new Random();

    static void register(final StubServer server) {
        server.route("/users/ads", request -> server.data.getAsJsonObject("ads"));
        server.route("/users/login_check", request -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("online", request.sessionId != null && server.sessions.containsKey(request.sessionId));
            return answer;
        });
        StubServer.Handler sendCode = request -> {
            String phone = request.param("phone");
            if (!phone.matches("1\\d{10}")) {
                throw new StubServer.ApiError(400, "请输入正确的手机号");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
            System.out.println("stub server: code for " + phone + " (" + request.path + "): " + code);
            return null;
        };
        server.route("/users/verify_code", sendCode);
        server.route("/users/voice_code", sendCode);
        server.route("/users/login", request -> {
            String phone = request.param("phone");
            String code = request.param("verifyCode");
            if (!code.equals(codes.get(phone))) {
                throw new StubServer.ApiError(400, "验证码错误");
            }
            JsonObject doctor = server.data.getAsJsonObject("doctor");
            if (!phone.equals(doctor.get("phone").getAsString())) {
                throw new StubServer.ApiError(400, "该手机号尚未注册");
            }
            codes.remove(phone);
            String sessionId = UUID.randomUUID().toString();
            server.sessions.put(sessionId, phone);
            JsonObject user = new JsonObject();
            for (String key : new String[]{"userId", "userCode", "name", "avatar", "phone", "userType", "certStatus", "imToken"}) {
                user.add(key, doctor.get(key));
            }
            user.addProperty("sessionId", sessionId);
            return user;
        });
        server.route("/users/logout", request -> {
            if (request.sessionId != null) {
                server.sessions.remove(request.sessionId);
            }
            return null;
        });
        server.route("/config/values", request -> {
            // a value that is a path names a page of this server
            JsonObject values = new JsonObject();
            for (Map.Entry<String, com.google.gson.JsonElement> e : server.data.getAsJsonObject("configValues").entrySet()) {
                values.addProperty(e.getKey(), server.pageUrl(e.getValue().getAsString()));
            }
            return values;
        });
        server.route("/config/server_envs", request -> {
            JsonObject envs = new JsonObject();
            JsonObject self = new JsonObject();
            self.addProperty("des", "本机");
            self.addProperty("base_url", server.getBaseUrl());
            envs.add("local", self);
            for (Map.Entry<String, com.google.gson.JsonElement> e : server.data.getAsJsonObject("serverEnvs").entrySet()) {
                envs.add(e.getKey(), e.getValue());
            }
            return envs;
        });
    }
}
