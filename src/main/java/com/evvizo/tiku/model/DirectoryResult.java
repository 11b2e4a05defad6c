/*
 * Parsed directory answer: a string resultcode, on which XiTiFragment acts only for "200", and the
 * list of Directory rows.
 */
package com.evvizo.tiku.model;

import java.util.List;

public class DirectoryResult {

    private String resultcode;
    private List<Directory> result;

    public String getResultcode() {
        return resultcode;
    }

    public List<Directory> getResult() {
        return result;
    }
}
