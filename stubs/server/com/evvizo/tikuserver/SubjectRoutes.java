package com.evvizo.tikuserver;

/**
 * 题库：zy_subj (directories and questions), update_subj, statistics, top_collect, top_wrong.
 */
class SubjectRoutes {

    static void register(TikuServer server) {
    }
}
