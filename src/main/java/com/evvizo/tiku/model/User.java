/*
 * Serializable user record with getters only, so it can be put into an Intent or Bundle.
 * WeiBoStatus and WeiBoComment embed it as their author.
 */
package com.evvizo.tiku.model;

import java.io.Serializable;

/**
 * 用户资料：登录结果和微博、评论的作者
 */
public class User implements Serializable {

    private String username;
    private String name;
    private String header_url;
    private String token;
    private String age;
    private String sex;

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getHeader_url() {
        return header_url;
    }

    public String getToken() {
        return token;
    }

    public String getAge() {
        return age;
    }

    public String getSex() {
        return sex;
    }
}
