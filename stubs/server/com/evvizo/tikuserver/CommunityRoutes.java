package com.evvizo.tikuserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 社区：tweet, send_tweet, comment_tweet, attitudes_tweet, rmtweet, user_tweet.
 * The tweets are seeded from the data file's "tweets" (pictures named in stubs/server/files) and
 * kept in memory, newest (highest id) first. Answers have the keys of the app's WeiBoStatus.
 */
class CommunityRoutes {

    static class Comment {
        String username;
        String content;
        String date;
    }

    static class Tweet {
        int id;
        String username;
        String text;
        String date;
        List<String> pics = new ArrayList<String>();
        int attitudes;
        int downs;
        List<Comment> comments = new ArrayList<Comment>();
    }

    private final TikuServer server;
    private final List<Tweet> tweets = new ArrayList<Tweet>();
    private int lastId;

    static void register(TikuServer server) {
        new CommunityRoutes(server);
    }

    private CommunityRoutes(final TikuServer server) {
        this.server = server;
        JsonArray seeded = server.data.getAsJsonArray("tweets");
        if (seeded != null) {
            for (JsonElement element : seeded) {
                Tweet tweet = server.gson.fromJson(element, Tweet.class);
                for (int i = 0; i < tweet.pics.size(); i++) {
                    tweet.pics.set(i, server.fileUrl(tweet.pics.get(i)));
                }
                tweets.add(tweet);
                lastId = Math.max(lastId, tweet.id);
            }
        }
        tweets.sort((a, b) -> b.id - a.id);
        server.route("tweet", request -> page(request, null));
        server.route("user_tweet", request -> {
            server.accounts.userOf(request);
            return page(request, request.require("username", "用户名"));
        });
        server.route("send_tweet", this::send);
        server.route("comment_tweet", this::comment);
        server.route("attitudes_tweet", this::attitude);
        server.route("rmtweet", this::remove);
    }

    /**
     * Up to num tweets (of one user, when username is given) whose id is at most the start id
     * "id"; an empty id starts from the newest.
     */
    private Object page(TikuServer.Request request, String username) throws TikuServer.Refusal {
        int start = request.get("id").trim().isEmpty() ? Integer.MAX_VALUE : number(request, "id");
        int num = number(request, "num");
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Tweet tweet : tweets) {
            if (result.size() < num && tweet.id <= start && (username == null || username.equals(tweet.username))) {
                result.add(status(tweet));
            }
        }
        return TikuServer.ok(result);
    }

    private Object send(TikuServer.Request request) throws TikuServer.Refusal {
        Accounts.User user = server.accounts.userOf(request);
        Tweet tweet = new Tweet();
        tweet.text = request.require("text", "内容");
        tweet.id = ++lastId;
        tweet.username = user.username;
        tweet.date = now();
        for (String part : request.files.keySet()) {
            tweet.pics.add(server.storeFile(request.fileNames.get(part), request.files.get(part)));
        }
        tweets.add(0, tweet);
        return TikuServer.ok(String.valueOf(tweet.id));
    }

    private Object comment(TikuServer.Request request) throws TikuServer.Refusal {
        Accounts.User user = server.accounts.userOf(request);
        Tweet tweet = find(request);
        Comment comment = new Comment();
        comment.content = request.require("comments", "评论内容");
        comment.username = user.username;
        comment.date = now();
        tweet.comments.add(comment);
        return TikuServer.ok("评论成功");
    }

    /**
     * 顶 (attitudes), or 踩 (downs) when rm is sent; answers the new count.
     */
    private Object attitude(TikuServer.Request request) throws TikuServer.Refusal {
        server.accounts.userOf(request);
        Tweet tweet = find(request);
        int count = request.form.containsKey("rm") ? ++tweet.downs : ++tweet.attitudes;
        return TikuServer.ok(String.valueOf(count));
    }

    /**
     * Only the author may remove a tweet.
     */
    private Object remove(TikuServer.Request request) throws TikuServer.Refusal {
        Accounts.User user = server.accounts.userOf(request);
        Tweet tweet = find(request);
        if (!tweet.username.equals(user.username)) {
            throw new TikuServer.Refusal("10021", "只能删除自己发布的微博");
        }
        tweets.remove(tweet);
        return TikuServer.ok("删除成功");
    }

    private Tweet find(TikuServer.Request request) throws TikuServer.Refusal {
        String id = request.require("id", "微博id");
        for (Tweet tweet : tweets) {
            if (String.valueOf(tweet.id).equals(id)) {
                return tweet;
            }
        }
        throw new TikuServer.Refusal("10020", "微博不存在");
    }

    private Map<String, Object> status(Tweet tweet) {
        Map<String, Object> status = new LinkedHashMap<String, Object>();
        status.put("id", String.valueOf(tweet.id));
        status.put("text", tweet.text);
        status.put("date", tweet.date);
        status.put("user", user(tweet.username));
        status.put("pic_urls", tweet.pics);
        status.put("attitudes", tweet.attitudes);
        status.put("downs", tweet.downs);
        List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
        for (Comment comment : tweet.comments) {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("content", comment.content);
            map.put("date", comment.date);
            map.put("user", user(comment.username));
            comments.add(map);
        }
        status.put("comments", comments);
        return status;
    }

    /**
     * The public part of a profile (no token).
     */
    private Map<String, String> user(String username) {
        Accounts.User account = server.accounts.find(username);
        Map<String, String> user = new LinkedHashMap<String, String>();
        user.put("username", username);
        user.put("name", account == null ? username : account.name);
        user.put("header_url", account == null ? null : account.header_url);
        return user;
    }

    private static int number(TikuServer.Request request, String key) throws TikuServer.Refusal {
        try {
            return Integer.parseInt(request.get(key).trim());
        } catch (NumberFormatException e) {
            throw new TikuServer.Refusal("400", key + "应为数字");
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
