/* Part of the stand-in server (see StubServer): fetal-heart reports (summaries, pages by status, one report with its score table and advice), the doctor's advice, and each report's recording made from the report's own values: a WAV sound file and a data file in the record format. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;

class ReportApi {
    /** The data file's header: magic "FHRD", the data offset (32-bit little endian), zeros. */
    static final int HEADER_SIZE = 32;
    static final int SAMPLE_RATE = 8000;

    static void register(final StubServer server) {
        server.route("/fetal_heart/summary", request -> {
            request.doctor();
            JsonArray list = new JsonArray();
            for (JsonElement e : server.data.getAsJsonArray("patReports")) {
                JsonObject report = e.getAsJsonObject();
                JsonObject patient = PatientApi.patient(server, report.get("weimaihao").getAsString());
                JsonObject summary = new JsonObject();
                summary.add("mid", report.get("mid"));
                summary.add("sendTime", report.get("sendTime"));
                summary.addProperty("score", score(report));
                summary.add("name", patient.get("name"));
                summary.add("age", patient.get("age"));
                summary.add("expectedDate", report.get("expectedDate"));
                summary.add("phone", patient.get("phone"));
                summary.addProperty("scoringDetails", server.gson.toJson(scoring(report)));
                list.add(summary);
            }
            JsonObject answer = new JsonObject();
            answer.add("list", list);
            return answer;
        });
        // puid is the doctor's phone; status "0" pending, "1" processed
        server.route("/fetal_heart/reports", request -> {
            JsonObject doctor = request.doctor();
            String status = request.param("status");
            JsonArray rows = new JsonArray();
            if (request.param("puid").equals(doctor.get("phone").getAsString())) {
                for (JsonElement e : server.data.getAsJsonArray("patReports")) {
                    JsonObject report = e.getAsJsonObject();
                    if (!report.get("status").getAsString().equals(status)) {
                        continue;
                    }
                    JsonArray desc = report.getAsJsonArray("desc");
                    JsonObject row = new JsonObject();
                    row.add("mid", report.get("mid"));
                    row.add("tname", PatientApi.patient(server, report.get("weimaihao").getAsString()).get("name"));
                    row.add("udate", report.get("uploaddate"));
                    row.add("advice", desc.size() == 0 ? null : desc.get(desc.size() - 1).getAsJsonObject().get("advice"));
                    row.addProperty("score", score(report));
                    row.add("tlong", report.get("tlong"));
                    rows.add(row);
                }
            }
            return StubServer.page(rows, request, 30, "list");
        });
        server.route("/fetal_heart/report_detail", request -> {
            request.doctor();
            JsonObject report = report(server, request.param("mid"));
            JsonObject patient = PatientApi.patient(server, report.get("weimaihao").getAsString());
            String mid = report.get("mid").getAsString();
            JsonObject data = new JsonObject();
            data.addProperty("score", score(report));
            data.add("uploaddate", report.get("uploaddate"));
            data.add("name", patient.get("name"));
            data.add("age", patient.get("age"));
            data.add("expectedDate", report.get("expectedDate"));
            data.add("phone", patient.get("phone"));
            data.add("medicalhistory", report.get("medicalhistory"));
            data.addProperty("scoringDetails", "胎心基线" + report.get("heartRate") + "bpm，振幅变异" + report.get("amplitude")
                    + "bpm，周期变异" + report.get("cycle") + "次/分，胎动加速" + report.getAsJsonArray("moves").size()
                    + "次，减速" + report.get("decelerations") + "次");
            data.addProperty("wavpath", server.getBaseUrl() + "fetal_heart/record?type=wav&mid=" + mid);
            data.addProperty("fhrpath", server.getBaseUrl() + "fetal_heart/record?type=fhr&mid=" + mid);
            data.add("uid", report.get("weimaihao"));
            data.add("desc", report.get("desc"));
            JsonObject detailsResult = new JsonObject();
            detailsResult.add("data", data);
            JsonObject advice = new JsonObject();
            advice.addProperty("mid", mid);
            JsonObject adviceReport = new JsonObject();
            adviceReport.addProperty("desc", "");
            advice.add("report", adviceReport);
            JsonObject detail = new JsonObject();
            detail.add("tableList", table(report));
            detail.add("advice", advice);
            detail.add("detailsResult", detailsResult);
            return detail;
        });
        // the doctor's advice joins the report's, which is then processed
        server.route("/fetal_heart/advice", request -> {
            JsonObject doctor = request.doctor();
            JsonObject body = request.body.getAsJsonObject();
            JsonObject report = report(server, body.get("mid").getAsString());
            String desc = body.getAsJsonObject("report").get("desc").getAsString().trim();
            if (desc.isEmpty()) {
                throw new StubServer.ApiError(400, "请填写报告建议!");
            }
            JsonObject item = new JsonObject();
            item.addProperty("advice", desc);
            item.add("doctor", doctor.get("name"));
            report.getAsJsonArray("desc").add(item);
            report.addProperty("status", "1");
            return new JsonObject();
        });
        server.route("/fetal_heart/record", request -> {
            request.doctor();
            JsonObject report = report(server, request.param("mid"));
            return "wav".equals(request.param("type")) ? wav(report) : records(report);
        });
    }

    private static JsonObject report(StubServer server, String mid) throws StubServer.ApiError {
        return StubServer.find(server.data.getAsJsonArray("patReports"), "mid", mid, 404, "报告不存在");
    }

    /** Each item's points (0 to 2) from the report's measured values. */
    static JsonObject scoring(JsonObject report) {
        int rate = report.get("heartRate").getAsInt();
        int amplitude = report.get("amplitude").getAsInt();
        int cycle = report.get("cycle").getAsInt();
        int accelerations = report.getAsJsonArray("moves").size();
        int decelerations = report.get("decelerations").getAsInt();
        JsonObject points = new JsonObject();
        points.addProperty("baseline", rate >= 110 && rate <= 160 ? 2 : rate >= 100 && rate <= 180 ? 1 : 0);
        points.addProperty("amplitude", amplitude >= 10 && amplitude <= 30 ? 2 : amplitude >= 5 ? 1 : 0);
        points.addProperty("cycle", cycle > 6 ? 2 : cycle >= 2 ? 1 : 0);
        points.addProperty("acceleration", Math.min(accelerations, 2));
        points.addProperty("deceleration", Math.max(2 - decelerations, 0));
        return points;
    }

    static int score(JsonObject report) {
        int score = 0;
        for (java.util.Map.Entry<String, JsonElement> e : scoring(report).entrySet()) {
            score += e.getValue().getAsInt();
        }
        return score;
    }

    /** The score table, 7 by 7, row by row. */
    private static JsonArray table(JsonObject report) {
        JsonObject points = scoring(report);
        String[][] rows = {
                {"项目", "0分", "1分", "2分", "本次", "得分", "评价"},
                {"胎心基线", "<100或>180", "100-109或161-180", "110-160", report.get("heartRate") + "bpm", "baseline"},
                {"振幅变异", "<5", "5-9或>30", "10-30", report.get("amplitude") + "bpm", "amplitude"},
                {"周期变异", "<2", "2-6", ">6", report.get("cycle") + "次/分", "cycle"},
                {"胎动加速", "无", "1次", "≥2次", report.getAsJsonArray("moves").size() + "次", "acceleration"},
                {"减速", "≥2次", "1次", "无", report.get("decelerations") + "次", "deceleration"},
        };
        JsonArray cells = new JsonArray();
        for (String[] row : rows) {
            for (int i = 0; i < 5; i++) {
                cells.add(row[i]);
            }
            if (row.length == 7) {
                cells.add(row[5]);
                cells.add(row[6]);
            } else {
                int p = points.get(row[5]).getAsInt();
                cells.add(String.valueOf(p));
                cells.add(p == 2 ? "正常" : p == 1 ? "可疑" : "异常");
            }
        }
        int score = score(report);
        for (String cell : new String[]{"总分", "", "", "", "", String.valueOf(score), score >= 8 ? "正常" : score >= 5 ? "可疑" : "异常"}) {
            cells.add(cell);
        }
        return cells;
    }

    /** The heart rate at sample i (500 ms each): the baseline, its variation, a rise after each move. */
    private static int rate(JsonObject report, int i) {
        double seconds = i / 2.0;
        double rate = report.get("heartRate").getAsInt()
                + report.get("amplitude").getAsInt() / 2.0 * Math.sin(2 * Math.PI * report.get("cycle").getAsInt() * seconds / 60);
        for (JsonElement move : report.getAsJsonArray("moves")) {
            double after = seconds - move.getAsInt();
            if (after >= 0 && after < 15) {
                rate += 15 * Math.sin(Math.PI * after / 15);
            }
        }
        return (int) Math.round(rate);
    }

    /**
     * The data file: the header, then for each 500 ms a flag record and a sample record (heart
     * rate, contraction, motion, flags1, flags2, spare). flags1 marks a beat (0x08) on every
     * sample and a fetal movement (0x04) on the sample of each move.
     */
    static byte[] records(JsonObject report) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] header = new byte[HEADER_SIZE];
        header[0] = 'F';
        header[1] = 'H';
        header[2] = 'R';
        header[3] = 'D';
        header[4] = (byte) HEADER_SIZE;
        out.write(header, 0, HEADER_SIZE);
        int samples = report.get("tlong").getAsInt() * 2;
        int toco = report.get("toco").getAsInt();
        for (int i = 0; i < samples; i++) {
            int rate = rate(report, i);
            boolean move = false;
            for (JsonElement m : report.getAsJsonArray("moves")) {
                move |= m.getAsInt() * 2 == i;
            }
            int contraction = toco + (int) Math.round(10 * Math.sin(2 * Math.PI * i / 120.0));
            out.write(new byte[]{(byte) rate, (byte) contraction, 0, 0, 0, 0}, 0, 6);
            out.write(new byte[]{(byte) rate, (byte) contraction, (byte) (move ? 1 : 0), (byte) (0x08 | (move ? 0x04 : 0)), 0, 0}, 0, 6);
        }
        return out.toByteArray();
    }

    /** The sound: 8-bit mono PCM at SAMPLE_RATE, a short thump on each heart beat. */
    static byte[] wav(JsonObject report) {
        int seconds = report.get("tlong").getAsInt();
        byte[] pcm = new byte[SAMPLE_RATE * seconds];
        java.util.Arrays.fill(pcm, (byte) 128);
        double beat = 0;
        while (beat < seconds) {
            int start = (int) (beat * SAMPLE_RATE);
            for (int n = 0; n < SAMPLE_RATE / 30 && start + n < pcm.length; n++) {
                double t = (double) n / SAMPLE_RATE;
                pcm[start + n] = (byte) (128 + 100 * Math.exp(-t * 90) * Math.sin(2 * Math.PI * 150 * t));
            }
            beat += 60.0 / Math.max(rate(report, (int) (beat * 2)), 60);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeAscii(out, "RIFF");
        writeInt(out, 36 + pcm.length, 4);
        writeAscii(out, "WAVEfmt ");
        writeInt(out, 16, 4);
        writeInt(out, 1, 2);
        writeInt(out, 1, 2);
        writeInt(out, SAMPLE_RATE, 4);
        writeInt(out, SAMPLE_RATE, 4);
        writeInt(out, 1, 2);
        writeInt(out, 8, 2);
        writeAscii(out, "data");
        writeInt(out, pcm.length, 4);
        out.write(pcm, 0, pcm.length);
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String text) {
        for (char c : text.toCharArray()) {
            out.write(c);
        }
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i));
        }
    }
}
