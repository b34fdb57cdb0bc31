/* Part of the stand-in server (see StubServer): the Me tab's header and menu, the doctor's profile and its edits, the avatar, evaluations, regions, schools, and the doctor's certification (verification, hospitals, departments, job titles). */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class MeApi {

    static void register(final StubServer server) {
        final JsonObject data = server.data;
        // the profile fields the doctor's seed lacks
        JsonObject doctorSeed = data.getAsJsonObject("doctor");
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("meDoctor").entrySet()) {
            if (!doctorSeed.has(e.getKey())) {
                doctorSeed.add(e.getKey(), e.getValue());
            }
        }
        // uploaded files by id: the avatars and the ID photos
        final Map<Integer, byte[]> files = new HashMap<>();

        server.route("/me/index", request -> {
            JsonObject doctor = request.doctor();
            JsonArray evaluations = data.getAsJsonArray("meEvaluations");
            JsonObject info = new JsonObject();
            info.addProperty("title", str(doctor, "title"));
            info.addProperty("avatarUrl", url(str(doctor, "avatar")));
            info.addProperty("name", str(doctor, "name"));
            info.addProperty("authState", str(doctor, "certStatus"));
            info.addProperty("score", score(evaluations));
            info.addProperty("payVisible", str(doctor, "payVisible"));
            JsonArray menus = new JsonArray();
            if ("0".equals(str(doctor, "userType"))) {
                menus.add(menu("3001", "我的服务", ""));
                menus.add(menu("3002", "我的名片", ""));
                menus.add(menu("3003", "患者评价", evaluations.size() + "条评价"));
                if ("1".equals(str(doctor, "payVisible"))) {
                    menus.add(menu("3004", "我的钱包", ""));
                }
                menus.add(menu("3000", "", ""));
                menus.add(menu("3005", "我的订单", ""));
                menus.add(menu("3006", "我的微豆", "兑换进修课程"));
                menus.add(menu("3000", "", ""));
            }
            menus.add(menu("3008", "邀请有礼", ""));
            menus.add(menu("3007", "小脉助手", ""));
            info.add("menus", menus);
            return info;
        });
        server.route("/me/doctor_info", request -> {
            JsonObject doctor = request.doctor();
            JsonObject info = new JsonObject();
            info.addProperty("certificationStatus", str(doctor, "certStatus"));
            info.addProperty("photo", url(str(doctor, "avatar")));
            info.addProperty("name", str(doctor, "name"));
            info.addProperty("hospitalName", str(doctor, "organizationName"));
            info.addProperty("hospitalCode", str(doctor, "organizationCode"));
            info.addProperty("officeName", str(doctor, "departmentName"));
            info.addProperty("title", str(doctor, "title"));
            info.addProperty("skill", str(doctor, "skill"));
            info.addProperty("intro", str(doctor, "intro"));
            info.addProperty("area", str(doctor, "area"));
            info.addProperty("schoolName", str(doctor, "schoolName"));
            return info;
        });
        // one field (or group of fields) of the profile, by type
        server.route("/me/update_info", request -> {
            JsonObject doctor = request.doctor();
            switch (request.param("type")) {
                case "1":
                    doctor.addProperty("name", text(request.param("content"), 2, 15));
                    break;
                case "2":
                    doctor.addProperty("skill", text(request.param("content"), 1, 150));
                    break;
                case "3":
                    doctor.addProperty("intro", text(request.param("content"), 1, 250));
                    break;
                case "5": {
                    String hospitalCode = request.param("organizationCode", str(doctor, "organizationCode"));
                    JsonObject hospital = find(data.getAsJsonArray("meHospitals"), "code", hospitalCode, "医院不存在");
                    String departmentCode = request.param("departmentCode");
                    if (!hospital.getAsJsonArray("departments").contains(new JsonPrimitive(departmentCode))) {
                        throw new StubServer.ApiError(400, "该医院没有这个科室");
                    }
                    JsonObject department = find(data.getAsJsonArray("meDepartments"), "code", departmentCode, "科室不存在");
                    doctor.addProperty("organizationCode", hospitalCode);
                    doctor.add("organizationName", hospital.get("name"));
                    doctor.addProperty("departmentCode", departmentCode);
                    doctor.add("departmentName", department.get("name"));
                    break;
                }
                case "6": {
                    String jobLevel = request.param("jobLevel");
                    JsonObject job = null;
                    for (JsonElement category : data.getAsJsonObject("meJobTree").getAsJsonArray("jobLevelList")) {
                        for (JsonElement level : category.getAsJsonObject().getAsJsonArray("jobLevelList")) {
                            if (jobLevel.equals(level.getAsJsonObject().get("bianMa").getAsString())) {
                                job = level.getAsJsonObject();
                            }
                        }
                    }
                    if (job == null) {
                        throw new StubServer.ApiError(400, "职称不存在");
                    }
                    doctor.addProperty("jobLevel", jobLevel);
                    doctor.addProperty("jobType", request.param("jobType"));
                    doctor.add("title", job.get("name"));
                    break;
                }
                case "7": {
                    JsonObject region = find(data.getAsJsonArray("meRegions"), "id", request.param("regionId"), "地区不存在");
                    doctor.add("regionId", region.get("id"));
                    doctor.add("area", region.get("name"));
                    break;
                }
                default:
                    throw new StubServer.ApiError(400, "不支持的类型");
            }
            return new JsonObject();
        });
        server.route("/me/upload_avatar", request -> {
            JsonObject doctor = request.doctor();
            byte[] photo = StubServer.multipart(request).get("file");
            if (photo == null || photo.length == 0) {
                throw new StubServer.ApiError(400, "请选择图片");
            }
            int id = files.size() + 1;
            files.put(id, photo);
            doctor.addProperty("avatar", server.getBaseUrl() + "me/file?id=" + id);
            JsonObject answer = new JsonObject();
            answer.addProperty("url", url(str(doctor, "avatar")));
            return answer;
        });
        // an uploaded file's bytes (no session: image loaders ask without one)
        server.route("/me/file", request -> {
            byte[] file = files.get(request.intParam("id", 0));
            if (file == null) {
                throw new StubServer.ApiError(404, "文件不存在");
            }
            return file;
        });
        server.route("/me/evaluations", request -> {
            request.doctor();
            JsonArray all = data.getAsJsonArray("meEvaluations");
            JsonObject page = StubServer.page(all, request, 10, "patientComments");
            page.addProperty("commentsNum", all.size());
            return page;
        });
        server.route("/me/regions", request -> {
            request.doctor();
            JsonObject answer = new JsonObject();
            answer.add("regions", data.getAsJsonArray("meRegions"));
            return answer;
        });
        server.route("/me/schools", request -> {
            request.doctor();
            String keyword = request.param("keyword");
            JsonArray schools = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("meSchools")) {
                JsonObject school = e.getAsJsonObject();
                if (school.get("name").getAsString().contains(keyword)) {
                    schools.add(StubServer.copy(school, "code", "name"));
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("mBeanList", schools);
            return answer;
        });
        server.route("/me/school_majors", request -> {
            request.doctor();
            JsonObject school = find(data.getAsJsonArray("meSchools"), "code", request.param("schoolCode"), "学校不存在");
            JsonObject answer = new JsonObject();
            answer.add("mBeanList", school.get("majors"));
            return answer;
        });
        // the doctor's school, with a major (a current student) or the graduation year
        server.route("/me/update_school", request -> {
            JsonObject doctor = request.doctor();
            JsonObject school = find(data.getAsJsonArray("meSchools"), "code", request.param("schoolCode"), "学校不存在");
            JsonObject education = new JsonObject();
            education.addProperty("educationId", request.param("educationId", "1"));
            education.add("schoolCode", school.get("code"));
            String majorCode = request.param("majorCode", "");
            if (!majorCode.isEmpty()) {
                education.add("major", find(school.getAsJsonArray("majors"), "code", majorCode, "专业不存在").get("name"));
            } else {
                education.addProperty("year", request.param("year"));
            }
            doctor.add("education", education);
            doctor.add("schoolName", school.get("name"));
            return education;
        });
        // real-name verification: the ID number and photo go to review
        server.route("/users/verification", request -> {
            JsonObject doctor = request.doctor();
            Map<String, byte[]> parts = StubServer.multipart(request);
            byte[] idCard = parts.get("idCard");
            byte[] photo = parts.get("file");
            if (idCard == null || photo == null || photo.length == 0) {
                throw new StubServer.ApiError(400, "请填写身份证号并上传照片");
            }
            String number = new String(idCard, StandardCharsets.UTF_8);
            if (number.length() != 15 && number.length() != 18) {
                throw new StubServer.ApiError(400, "身份证号码有误");
            }
            int id = files.size() + 1;
            files.put(id, photo);
            doctor.addProperty("idCard", number);
            doctor.addProperty("idCardPhoto", server.getBaseUrl() + "me/file?id=" + id);
            doctor.addProperty("certStatus", "1");
            JsonObject answer = new JsonObject();
            answer.addProperty("certStatus", "1");
            return answer;
        });
        server.route("/users/cities", request -> {
            // the regions that have hospitals
            JsonArray cities = new JsonArray();
            for (JsonElement region : data.getAsJsonArray("meRegions")) {
                for (JsonElement hospital : data.getAsJsonArray("meHospitals")) {
                    if (hospital.getAsJsonObject().get("regionId").equals(region.getAsJsonObject().get("id"))) {
                        cities.add(region);
                        break;
                    }
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("regions", cities);
            return answer;
        });
        server.route("/users/hospitals", request -> {
            String regionId = request.param("regionId");
            JsonArray hospitals = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("meHospitals")) {
                JsonObject hospital = e.getAsJsonObject();
                if (regionId.equals(hospital.get("regionId").getAsString())) {
                    hospitals.add(StubServer.copy(hospital, "code", "name"));
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("hospitals", hospitals);
            return answer;
        });
        server.route("/users/departments", request -> {
            JsonObject hospital = find(data.getAsJsonArray("meHospitals"), "code", request.param("hospitalCode"), "医院不存在");
            JsonArray departments = new JsonArray();
            for (JsonElement code : hospital.getAsJsonArray("departments")) {
                departments.add(find(data.getAsJsonArray("meDepartments"), "code", code.getAsString(), "科室不存在"));
            }
            JsonObject answer = new JsonObject();
            answer.add("departments", departments);
            return answer;
        });
        server.route("/users/job_tree", request -> data.getAsJsonObject("meJobTree"));
    }

    private static JsonObject menu(String id, String title, String hint) {
        JsonObject menu = new JsonObject();
        menu.addProperty("id", id);
        menu.add("iconUrl", null);
        menu.addProperty("title", title);
        menu.addProperty("hint", hint);
        menu.addProperty("clickable", "3000".equals(id) ? 0 : 1);
        return menu;
    }

    /** The average of the stars, one decimal ("4.6"), or "" without evaluations. */
    private static String score(JsonArray evaluations) {
        if (evaluations.size() == 0) {
            return "";
        }
        double sum = 0;
        for (JsonElement e : evaluations) {
            sum += Double.parseDouble(e.getAsJsonObject().get("star").getAsString());
        }
        return String.format(Locale.ROOT, "%.1f", sum / evaluations.size());
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** A stored URL, or null for none (image loaders then show their default). */
    private static String url(String path) {
        return path.isEmpty() ? null : path;
    }

    private static String text(String content, int min, int max) throws StubServer.ApiError {
        if (content.length() < min || content.length() > max) {
            throw new StubServer.ApiError(400, "内容长度应为" + min + "-" + max + "个字");
        }
        return content;
    }

    private static JsonObject find(JsonArray all, String key, String value, String missing) throws StubServer.ApiError {
        return StubServer.find(all, key, value, 400, missing);
    }
}
