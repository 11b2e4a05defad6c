/*
 * One file entry with its list of PlaySet variants, Serializable so it can be passed in a Bundle.
 */
package com.evvizo.tiku.model;

import java.io.Serializable;
import java.util.List;

public class FileSet implements Serializable {

    private String fileId;
    private String fileName;
    private List<PlaySet> playSet;

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public List<PlaySet> getPlaySet() {
        return playSet;
    }

    @Override
    public String toString() {
        // Prints the number of play variants rather than the list itself, and 0 for a null list;
        // two variants give playSet=2.
        return "FileSet{fileId=" + fileId + ", fileName=" + fileName + ", playSet=" + (playSet == null ? 0 : playSet.size()) + "}";
    }
}
