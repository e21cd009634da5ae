package com.galrino.cimodrama.update;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateJsonParser {

    /**
     * Returns null for null or empty input, malformed JSON, or when success or update_available is
     * not true. Missing numbers become 0, and a missing type becomes optional.
     */
    public static UpdateModel parse(String json) {
        if (json == null || json.isEmpty()) return null;

        try {
            JSONObject root = new JSONObject(json);

            if (!root.optBoolean("success", false)) return null;
            if (!root.optBoolean("update_available", false)) return null;

            UpdateModel model = new UpdateModel();

            model.setCurrentVersion(root.optInt("current_version", 0));
            model.setLatestVersion(root.optInt("latest_version", 0));
            model.setType(root.optInt("type", UpdateModel.TYPE_OPTIONAL));
            model.setAllNewText(root.optString("all_new_text", ""));

            // Without a data object, the string fields stay null and dialog stays 0, so
            // showIfNeeded never shows it.
            JSONObject data = root.optJSONObject("data");
            if (data != null) {
                model.setTitle(data.optString("title", ""));
                model.setApkLink(data.optString("link1", ""));
                model.setBackupApkLink(data.optString("link2", ""));
                model.setWebsiteLink(data.optString("website", ""));
                model.setNewFeatures(data.optString("new", ""));
                model.setDialog(data.optInt("dialog", 0));
            }

            JSONArray versions = root.optJSONArray("all_new_versions");
            if (versions != null) {
                for (int i = 0; i < versions.length(); i++) {
                    JSONObject v = versions.optJSONObject(i);
                    // Entries that are not objects are skipped, and the remaining entries keep
                    // their array order.
                    if (v == null) continue;
                    int ver = v.optInt("version", 0);
                    String vTitle = v.optString("title", "");
                    String vNew = v.optString("new", "");
                    model.getAllVersions().add(new UpdateModel.VersionChange(ver, vTitle, vNew));
                }
            }

            return model;
        } catch (Exception e) {
            return null;
        }
    }
}
