package com.evvizo.tikuserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 资讯和设置：appnews, the version check, and the web pages (app_news/...), from the data
 * file's "news" key: the news items (newest first), the about text and the latest release.
 */
class NewsRoutes {

    private final TikuServer server;
    private final JsonObject news;

    private NewsRoutes(TikuServer server) {
        this.server = server;
        this.news = server.data.getAsJsonObject("news");
        server.route("appnews", this::appNews);
        server.route("version", this::version);
        server.route("app_news", this::page);
    }

    static void register(TikuServer server) {
        new NewsRoutes(server);
    }

    /**
     * Page "page" (from 0) of "num" items, each with the URL of its page.
     */
    private Object appNews(TikuServer.Request request) throws TikuServer.Refusal {
        int page = number(request, "page");
        int num = number(request, "num");
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        int index = 0;
        for (JsonElement element : news.getAsJsonArray("items")) {
            if (index >= page * num && index < (page + 1) * num) {
                JsonObject item = element.getAsJsonObject();
                Map<String, String> entry = new LinkedHashMap<String, String>();
                entry.put("id", item.get("id").getAsString());
                entry.put("title", item.get("title").getAsString());
                entry.put("date", item.get("date").getAsString());
                entry.put("url", server.baseUrl() + "/app_news/show.php?id=" + item.get("id").getAsString());
                result.add(entry);
            }
            index++;
        }
        return TikuServer.ok(result);
    }

    /**
     * The latest release, whatever version the app sends: the app compares the codes.
     */
    private Object version(TikuServer.Request request) throws TikuServer.Refusal {
        number(request, "versioncode");
        JsonObject release = news.getAsJsonObject("version");
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("resultcode", "200");
        answer.put("versioncode", release.get("versioncode").getAsInt());
        answer.put("apkUrl", server.fileUrl(release.get("apk").getAsString()));
        answer.put("content", release.get("content").getAsString());
        return answer;
    }

    /**
     * The web pages: the news list, one news item (show.php?id=) and about us; others are 404.
     */
    private Object page(TikuServer.Request request) {
        String path = request.headers.get("path");
        StringBuilder body = new StringBuilder();
        for (JsonElement element : news.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            String id = item.get("id").getAsString();
            if (path.equals("/app_news/list.php")) {
                body.append("<p><a href=\"show.php?id=").append(id).append("\">").append(item.get("title").getAsString())
                        .append("</a> ").append(item.get("date").getAsString()).append("</p>");
            } else if (path.equals("/app_news/show.php") && id.equals(request.query.get("id"))) {
                body.append("<h3>").append(item.get("title").getAsString()).append("</h3><p>")
                        .append(item.get("date").getAsString()).append("</p><p>").append(item.get("body").getAsString()).append("</p>");
            }
        }
        if (path.equals("/app_news/about.htm")) {
            body.append("<h3>关于我们</h3><p>").append(news.get("about").getAsString()).append("</p>");
        }
        if (body.length() == 0) {
            return null;
        }
        String html = "<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
        return new TikuServer.Binary("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A form field that must be a number, else the form is refused.
     */
    private static int number(TikuServer.Request request, String key) throws TikuServer.Refusal {
        String value = request.require(key, key);
        if (!value.matches("\\d{1,6}")) {
            throw new TikuServer.Refusal("400", key + "格式不正确");
        }
        return Integer.parseInt(value);
    }
}
