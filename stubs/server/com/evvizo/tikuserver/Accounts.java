package com.evvizo.tikuserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Sign-in stand-in: the users seeded in the data file and the ones registered since, their
 * tokens and profiles. A verify code that a real server would text is printed to the log and
 * kept for its caller (verifyCode).
 */
public class Accounts {

    /**
     * A user's account and profile; the profile fields are the keys of the app's User model.
     */
    public static class User {
        String username;
        String password;
        String name;
        String header_url;
        String age;
        String sex;
        String token;
    }

    private final TikuServer server;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, String> verifyCodes = new HashMap<String, String>();
    private final Random random = new Random();

    Accounts(TikuServer server) {
        this.server = server;
        for (JsonElement element : server.data.getAsJsonArray("users")) {
            JsonObject seeded = element.getAsJsonObject();
            User user = server.gson.fromJson(seeded, User.class);
            if (user.header_url != null && !user.header_url.startsWith("http")) {
                user.header_url = server.fileUrl(user.header_url);
            }
            users.put(user.username, user);
        }
        server.route("user_login", this::login);
        server.route("verifycode", this::sendVerifyCode);
        server.route("user_register", this::register);
        server.route("replace_password", this::replacePassword);
        server.route("user_info", this::updateInfo);
    }

    /**
     * The last verify code sent to this phone number, or null.
     */
    public String verifyCode(String username) {
        synchronized (server) {
            return verifyCodes.get(username);
        }
    }

    /**
     * The user whose token the request carries; an unknown or missing token is refused with
     * 900011, which the app treats as logged out.
     */
    public User userOf(TikuServer.Request request) throws TikuServer.Refusal {
        String username = tokens.get(request.get("token"));
        if (username == null) {
            throw new TikuServer.Refusal("900011", "登录已失效，请重新登录");
        }
        return users.get(username);
    }

    /**
     * The user with this name, or null.
     */
    public User find(String username) {
        return users.get(username);
    }

    private Object login(TikuServer.Request request) throws TikuServer.Refusal {
        String username = request.require("username", "用户名");
        String password = request.require("password", "密码");
        User user = users.get(username);
        if (user == null) {
            throw new TikuServer.Refusal("10002", "用户不存在");
        }
        if (!user.password.equals(password)) {
            throw new TikuServer.Refusal("10003", "密码错误");
        }
        if (user.token != null) {
            tokens.remove(user.token);
        }
        user.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(user.token, username);
        return TikuServer.ok(profile(user));
    }

    private Object sendVerifyCode(TikuServer.Request request) throws TikuServer.Refusal {
        String username = request.require("username", "手机号");
        if (!username.matches("1\\d{10}")) {
            throw new TikuServer.Refusal("10004", "手机号格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        verifyCodes.put(username, code);
        System.out.println("TikuServer: verify code for " + username + " is " + code);
        return TikuServer.ok("验证码已发送");
    }

    /**
     * The verify code must be the last one sent to this number; it is used up.
     */
    private void checkVerifyCode(TikuServer.Request request, String username) throws TikuServer.Refusal {
        String code = request.require("verifycode", "验证码");
        if (!code.equals(verifyCodes.get(username))) {
            throw new TikuServer.Refusal("10005", "验证码错误");
        }
        verifyCodes.remove(username);
    }

    private Object register(TikuServer.Request request) throws TikuServer.Refusal {
        String username = request.require("username", "手机号");
        String password = request.require("password", "密码");
        if (users.containsKey(username)) {
            throw new TikuServer.Refusal("10006", "该手机号已注册");
        }
        checkVerifyCode(request, username);
        User user = new User();
        user.username = username;
        user.password = password;
        user.name = username;
        users.put(username, user);
        return TikuServer.ok("注册成功");
    }

    private Object replacePassword(TikuServer.Request request) throws TikuServer.Refusal {
        String username = request.require("username", "手机号");
        String password = request.require("password", "新密码");
        User user = users.get(username);
        if (user == null) {
            throw new TikuServer.Refusal("10002", "用户不存在");
        }
        checkVerifyCode(request, username);
        user.password = password;
        return TikuServer.ok("密码已重置");
    }

    /**
     * Keeps the sent fields (an empty name keeps the old one) and the picture ("inputfile");
     * answers the picture's URL.
     */
    private Object updateInfo(TikuServer.Request request) throws TikuServer.Refusal {
        User user = userOf(request);
        if (!request.get("name").trim().isEmpty()) {
            user.name = request.get("name").trim();
        }
        if (request.form.containsKey("age")) {
            user.age = request.get("age");
        }
        if (request.form.containsKey("sex")) {
            user.sex = request.get("sex");
        }
        byte[] picture = request.files.get("inputfile");
        if (picture != null) {
            user.header_url = server.storeFile(request.fileNames.get("inputfile"), picture);
        }
        return TikuServer.ok(user.header_url == null ? "" : user.header_url);
    }

    /**
     * The profile as the app's User model reads it, with the token.
     */
    Map<String, String> profile(User user) {
        Map<String, String> profile = new LinkedHashMap<String, String>();
        profile.put("username", user.username);
        profile.put("name", user.name);
        profile.put("header_url", user.header_url);
        profile.put("token", user.token);
        profile.put("age", user.age);
        profile.put("sex", user.sex);
        return profile;
    }
}
