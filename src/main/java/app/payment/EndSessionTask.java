/*
 * Adds one finished session to the saved ones: run reads the whole saved JSON array from the
 * session file in dataDir, appends the session and writes the full array back compressed, so every
 * run rewrites the file.
 */
package app.payment;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import mp.lib.MpLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Appends a finished session to the ones saved in the cache folder.
 */
class EndSessionTask implements Runnable {
    private final File dataDir;
    private final JSONObject session;

    EndSessionTask(File dataDir, JSONObject session, Context context) {
        this.dataDir = dataDir;
        this.session = session;
    }

    @Override
    public void run() {
        JSONArray sessions = Statistics.loadSavedStatistics(new File(dataDir, Statistics.sessionFileName));
        sessions.put(session);
        try {
            // When compressing fails the error is only logged and the file keeps its old content,
            // so this session is lost.
            Statistics.saveStatistics(Statistics.compress(sessions.toString()), dataDir);
        } catch (IOException e) {
            MpLog.logger.error("Statistics: Error while compressing sessions", e);
        }
    }
}
