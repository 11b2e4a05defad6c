package com.evvizo.tikuserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 题库：zy_subj (directories and questions), update_subj, statistics, top_collect, top_wrong.
 *
 * Stands in for the question-bank part of the backend, from the "subjects" key of the data file:
 * directories nested by id prefix (a directory holds the questions whose "dir" is its
 * abbreviate; subdirlen is their count) and questions of types 1 to 5, reading questions (5)
 * carrying their sub-questions in "subjs". Questions go out in batches of "batch" per type.
 */
public class SubjectRoutes {

    private final TikuServer server;
    private final int batch;
    private final int top;
    private final List<JsonObject> directories = new ArrayList<JsonObject>();
    private final List<JsonObject> questions = new ArrayList<JsonObject>();

    private SubjectRoutes(TikuServer server) {
        this.server = server;
        JsonObject subjects = server.data.getAsJsonObject("subjects");
        batch = subjects.get("batch").getAsInt();
        top = subjects.get("top").getAsInt();
        for (JsonElement element : subjects.getAsJsonArray("directories")) {
            directories.add(element.getAsJsonObject());
        }
        for (JsonElement element : subjects.getAsJsonArray("questions")) {
            add(element.getAsJsonObject());
        }
    }

    static SubjectRoutes register(TikuServer server) {
        final SubjectRoutes routes = new SubjectRoutes(server);
        server.route("zy_subj", routes::subjects);
        server.route("update_subj", routes::update);
        server.route("statistics", routes::statistics);
        server.route("top_collect", request -> routes.top(request, "frequency", -1));
        server.route("top_wrong", request -> routes.top(request, "accuracy", 1));
        return routes;
    }

    /**
     * The bank gains a question, written as in the data file (after the others of its directory),
     * or loses the one with this identifier: the bank changes while the app keeps the questions
     * it has stored.
     */
    public void addQuestion(String json) {
        synchronized (server) {
            add(JsonParser.parseString(json).getAsJsonObject());
        }
    }

    public void removeQuestion(long identifier) {
        synchronized (server) {
            questions.remove(byIdentifier(identifier));
        }
    }

    private JsonObject byIdentifier(long identifier) {
        for (JsonObject question : questions) {
            if (question.get("identifier").getAsLong() == identifier) {
                return question;
            }
        }
        return null;
    }

    private void add(JsonObject question) {
        long updateDate = directory("abbreviate", text(question, "dir")).get("update_date").getAsLong();
        complete(question, updateDate);
        // every question of a batch carries subjs, empty unless it is a reading question
        if (!question.has("subjs")) {
            question.add("subjs", new JsonArray());
        }
        for (JsonElement sub : question.getAsJsonArray("subjs")) {
            complete(sub.getAsJsonObject(), updateDate);
        }
        questions.add(question);
    }

    /**
     * Fills the fields the app stores as non-null; a question's date is its directory's unless
     * it has its own.
     */
    private static void complete(JsonObject question, long updateDate) {
        for (String key : new String[]{"answer", "analysis"}) {
            if (!question.has(key)) {
                question.addProperty(key, "");
            }
        }
        if (!question.has("content_type")) {
            question.addProperty("content_type", "text");
        }
        if (!question.has("update_date")) {
            question.addProperty("update_date", updateDate);
        }
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : "";
    }

    private JsonObject directory(String key, String value) {
        for (JsonObject directory : directories) {
            if (text(directory, key).equals(value)) {
                return directory;
            }
        }
        return null;
    }

    /**
     * The directory whose id is the longest other id that this one starts with, or null.
     */
    private JsonObject parentOf(JsonObject child) {
        JsonObject parent = null;
        String id = text(child, "id");
        for (JsonObject directory : directories) {
            String other = text(directory, "id");
            if (other.length() < id.length() && id.startsWith(other)
                    && (parent == null || other.length() > text(parent, "id").length())) {
                parent = directory;
            }
        }
        return parent;
    }

    /**
     * zy_subj: subjtype "6" asks for the questions of the directory named by abbreviate (the first
     * batch of its first type; the rest come through update_subj). Otherwise directories by
     * selecttype: "f" all whose abbreviate starts with the given one, "d" the direct children of
     * the given one (the subjects when it is empty), "j" the one with the given id and those
     * under it.
     */
    private Object subjects(TikuServer.Request request) throws TikuServer.Refusal {
        server.accounts.userOf(request);
        if (request.get("subjtype").equals("6")) {
            String abbreviate = request.require("abbreviate", "目录");
            for (int type = 1; type <= 5; type++) {
                List<JsonObject> first = batchOf(abbreviate, String.valueOf(type), null);
                if (!first.isEmpty()) {
                    return TikuServer.ok(first);
                }
            }
            return TikuServer.ok(new ArrayList<JsonObject>());
        }
        String selectType = request.get("selecttype");
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (JsonObject directory : directories) {
            boolean wanted;
            if (selectType.equals("f")) {
                wanted = text(directory, "abbreviate").startsWith(request.get("abbreviate"));
            } else if (selectType.equals("d")) {
                JsonObject parent = parentOf(directory);
                wanted = request.get("abbreviate").isEmpty() ? parent == null
                        : parent != null && text(parent, "abbreviate").equals(request.get("abbreviate"));
            } else if (selectType.equals("j")) {
                wanted = text(directory, "id").startsWith(request.require("id", "目录id"));
            } else {
                throw new TikuServer.Refusal("400", "查询类型不正确");
            }
            if (wanted) {
                result.add(describe(directory));
            }
        }
        return TikuServer.ok(result);
    }

    /**
     * A directory as the app's Directory model reads it; subdirlen counts its own questions.
     */
    private Map<String, Object> describe(JsonObject directory) {
        int count = 0;
        for (JsonObject question : questions) {
            if (text(question, "dir").equals(text(directory, "abbreviate"))) {
                count++;
            }
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("identifier", directory.get("identifier").getAsLong());
        for (String key : new String[]{"id", "abbreviate", "name", "update_date"}) {
            answer.put(key, text(directory, key));
        }
        answer.put("subdirlen", String.valueOf(count));
        return answer;
    }

    /**
     * The next batch of questions of this directory and type: the first one, or those after the
     * given question.
     */
    private List<JsonObject> batchOf(String abbreviate, String type, JsonObject after) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        boolean started = after == null;
        for (JsonObject question : questions) {
            if (question == after) {
                started = true;
            } else if (started && found.size() < batch && text(question, "dir").equals(abbreviate)
                    && text(question, "type").equals(type)) {
                found.add(question);
            }
        }
        return found;
    }

    /**
     * update_subj: the question named by identifier is "d" when the bank no longer has it, "u"
     * (with the bank's copy in update) when the bank's update_date is newer than the sent one,
     * else "n". With last "1" newsubject is the next batch of its type; nexttype / beforetype
     * hold the first batch of each type named in emptytypes / first ("2_3_4").
     */
    private Object update(TikuServer.Request request) throws TikuServer.Refusal {
        server.accounts.userOf(request);
        long identifier = Long.parseLong(request.require("identifier", "题目"));
        JsonObject question = byIdentifier(identifier);
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        if (question == null) {
            result.put("status", "d");
            return TikuServer.ok(result);
        }
        if (question.get("update_date").getAsLong() > Long.parseLong(request.require("update_date", "更新时间"))) {
            result.put("status", "u");
            result.put("update", Collections.singletonList(question));
        } else {
            result.put("status", "n");
        }
        String abbreviate = text(question, "dir");
        if (request.get("last").equals("1")) {
            List<JsonObject> next = batchOf(abbreviate, text(question, "type"), question);
            if (!next.isEmpty()) {
                result.put("newsubject", next);
            }
        }
        putTypes(result, "nexttype", abbreviate, request.get("emptytypes"));
        putTypes(result, "beforetype", abbreviate, request.get("first"));
        return TikuServer.ok(result);
    }

    private void putTypes(Map<String, Object> result, String key, String abbreviate, String types) {
        Map<String, Object> byType = new LinkedHashMap<String, Object>();
        for (String type : types.split("_")) {
            List<JsonObject> first = batchOf(abbreviate, type, null);
            if (!first.isEmpty()) {
                byType.put("type" + type, first);
            }
        }
        if (!byType.isEmpty()) {
            result.put(key, byType);
        }
    }

    /**
     * statistics: counts one more use of the question with this id.
     */
    private Object statistics(TikuServer.Request request) throws TikuServer.Refusal {
        String id = request.require("id", "题目id");
        for (JsonObject question : questions) {
            if (text(question, "id").equals(id)) {
                question.addProperty("frequency", question.get("frequency").getAsInt() + 1);
                return TikuServer.ok("已统计");
            }
        }
        throw new TikuServer.Refusal("10011", "题目不存在");
    }

    /**
     * top_collect / top_wrong: the "top" questions ranked by the key, most used first (order -1)
     * or least often answered right first (order 1).
     */
    private Object top(TikuServer.Request request, final String key, final int order) throws TikuServer.Refusal {
        server.accounts.userOf(request);
        List<JsonObject> ranked = new ArrayList<JsonObject>(questions);
        Collections.sort(ranked, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject one, JsonObject two) {
                return order * Double.compare(one.get(key).getAsDouble(), two.get(key).getAsDouble());
            }
        });
        return TikuServer.ok(ranked.subList(0, Math.min(top, ranked.size())));
    }
}
