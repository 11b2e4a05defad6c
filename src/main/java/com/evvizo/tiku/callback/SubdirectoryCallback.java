/*
 * Reports the directories found, or onEmpty when there are none.
 */
package com.evvizo.tiku.callback;

import com.evvizo.tiku.model.Directory;

import java.util.List;

public interface SubdirectoryCallback {
    void onFound(List<Directory> directories);

    void onEmpty();
}
