package com.evvizo.tikuserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频：video, video_directorys, video_list, video_url, cc_video, and the licence stand-ins
 * register_invite_code and verifyequipment (always refused), from the "videos" key of the data
 * file: a category tree nested by id prefix and the videos of each leaf.
 *
 * No real video can be had: each video's files ("<fileId>_<width>.mp4", one per width it lists)
 * are made here as a minimal MP4 'ftyp' box followed by a 'free' box of filler bytes, and served
 * at /files/. The CC download stand-in gets the video's first file by its id at /cc_video?vid=.
 */
class VideoRoutes {

    private final TikuServer server;
    private final JsonArray directories;
    private final List<JsonObject> videos = new ArrayList<JsonObject>();

    private VideoRoutes(TikuServer server) {
        this.server = server;
        JsonObject data = server.data.getAsJsonObject("videos");
        directories = data.getAsJsonArray("directories").deepCopy();
        for (JsonElement element : data.getAsJsonArray("list")) {
            JsonObject video = element.getAsJsonObject();
            videos.add(video);
            for (JsonElement width : video.getAsJsonArray("widths")) {
                String name = fileName(video, width.getAsInt());
                server.files.put(name, new TikuServer.Binary("video/mp4", mp4(name, width.getAsInt() * 64)));
            }
        }
        complete(directories, 0);
    }

    static void register(TikuServer server) {
        final VideoRoutes routes = new VideoRoutes(server);
        server.route("video_directorys", new TikuServer.Route() {
            @Override
            public Object handle(TikuServer.Request request) {
                return TikuServer.ok(routes.directories);
            }
        });
        server.route("video", new TikuServer.Route() {
            @Override
            public Object handle(TikuServer.Request request) {
                return TikuServer.ok(routes.listed(""));
            }
        });
        server.route("video_list", new TikuServer.Route() {
            @Override
            public Object handle(TikuServer.Request request) throws TikuServer.Refusal {
                return routes.page(request);
            }
        });
        server.route("video_url", new TikuServer.Route() {
            @Override
            public Object handle(TikuServer.Request request) throws TikuServer.Refusal {
                return routes.url(request);
            }
        });
        server.route("cc_video", new TikuServer.Route() {
            @Override
            public Object handle(TikuServer.Request request) {
                JsonObject video = routes.find("fileId", request.query.get("vid"));
                return video == null ? null : routes.server.files.get(routes.fileName(video, video.getAsJsonArray("widths").get(0).getAsInt()));
            }
        });
        // The licence checks always refuse, in the CodeResult shape (an int resultcode).
        server.route("register_invite_code", new TikuServer.Route() {
            @Override
            public Object handle(TikuServer.Request request) {
                return TikuServer.answer(10030, request.get("code").isEmpty() ? "激活失败：二维码中没有激活码" : "激活失败：激活码 " + request.get("code") + " 无效，本设备未获授权");
            }
        });
        server.route("verifyequipment", new TikuServer.Route() {
            @Override
            public Object handle(TikuServer.Request request) {
                return TikuServer.answer(10031, "本设备未获授权，无法播放");
            }
        });
    }

    /**
     * Gives every category its level, an empty subclass list when it has none, and file_num,
     * the number of videos under it.
     */
    private void complete(JsonArray level, int depth) {
        for (JsonElement element : level) {
            JsonObject direc = element.getAsJsonObject();
            direc.addProperty("level", String.valueOf(depth));
            if (!direc.has("subclass")) {
                direc.add("subclass", new JsonArray());
            }
            direc.addProperty("file_num", String.valueOf(listed(direc.get("id").getAsString()).size()));
            complete(direc.getAsJsonArray("subclass"), depth + 1);
        }
    }

    /**
     * The videos of the category and of the ones below it, as the app's VideoList reads them.
     */
    private List<Map<String, String>> listed(String categoryId) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (JsonObject video : videos) {
            if (video.get("category").getAsString().startsWith(categoryId)) {
                Map<String, String> item = new LinkedHashMap<String, String>();
                item.put("fileId", video.get("fileId").getAsString());
                item.put("fileName", video.get("fileName").getAsString());
                item.put("createTime", video.get("createTime").getAsString());
                item.put("imageUrl", server.fileUrl(video.get("image").getAsString()));
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Page "page" (from 0) of "num" videos of category "id".
     */
    private Object page(TikuServer.Request request) throws TikuServer.Refusal {
        List<Map<String, String>> list = listed(request.require("id", "分类"));
        int page;
        int num;
        try {
            page = Integer.parseInt(request.require("page", "页码"));
            num = Integer.parseInt(request.require("num", "每页数量"));
        } catch (NumberFormatException e) {
            throw new TikuServer.Refusal("400", "页码或每页数量不是数字");
        }
        int from = Math.min(Math.max(page, 0) * num, list.size());
        return TikuServer.ok(list.subList(from, Math.min(from + Math.max(num, 0), list.size())));
    }

    /**
     * The file set of the video named "fileName", for a signed-in user: one play URL per width.
     */
    private Object url(TikuServer.Request request) throws TikuServer.Refusal {
        server.accounts.userOf(request);
        JsonObject video = find("fileName", request.require("fileName", "视频名称"));
        if (video == null) {
            throw new TikuServer.Refusal("10020", "视频不存在");
        }
        List<Map<String, Object>> playSet = new ArrayList<Map<String, Object>>();
        for (JsonElement width : video.getAsJsonArray("widths")) {
            Map<String, Object> play = new LinkedHashMap<String, Object>();
            play.put("url", server.fileUrl(fileName(video, width.getAsInt())));
            play.put("vwidth", width.getAsInt());
            playSet.add(play);
        }
        Map<String, Object> fileSet = new LinkedHashMap<String, Object>();
        fileSet.put("fileId", video.get("fileId").getAsString());
        fileSet.put("fileName", video.get("fileName").getAsString());
        fileSet.put("playSet", playSet);
        List<Object> fileSets = new ArrayList<Object>();
        fileSets.add(fileSet);
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("fileSet", fileSets);
        return TikuServer.ok(result);
    }

    private JsonObject find(String key, String value) {
        for (JsonObject video : videos) {
            if (video.get(key).getAsString().equals(value)) {
                return video;
            }
        }
        return null;
    }

    private String fileName(JsonObject video, int width) {
        return video.get("fileId").getAsString() + "_" + width + ".mp4";
    }

    /**
     * A minimal MP4: an 'ftyp' box (isom, mp41) and a 'free' box filling it up to size bytes.
     */
    private static byte[] mp4(String name, int size) {
        byte[] bytes = new byte[size];
        byte[] head = "\0\0\0\u0018ftypisom\0\0\u0002\0isommp41".getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(head, 0, bytes, 0, head.length);
        int free = size - head.length;
        bytes[24] = (byte) (free >>> 24);
        bytes[25] = (byte) (free >>> 16);
        bytes[26] = (byte) (free >>> 8);
        bytes[27] = (byte) free;
        System.arraycopy("free".getBytes(StandardCharsets.ISO_8859_1), 0, bytes, 28, 4);
        for (int i = 32; i < size; i++) {
            bytes[i] = (byte) (name.charAt(i % name.length()) + i);
        }
        return bytes;
    }
}
