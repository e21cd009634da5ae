package com.galrino.cimodrama.update;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable so it can travel as an Intent extra. VersionChange and any list given to
 * setAllVersions must be serializable as well.
 */
public class UpdateModel implements Serializable {

    /**
     * These codes match the JSON "type" field, and the parser uses 3 when the field is missing.
     */
    public static final int TYPE_MANDATORY = 1;
    public static final int TYPE_NECESSARY = 2;
    public static final int TYPE_OPTIONAL = 3;

    /**
     * Integer codes where the last digit is shown as the minor number, so 15 is displayed as V1.5.
     */
    private int currentVersion;
    private int latestVersion;
    private int type;
    private String allNewText;
    private String title;
    private String apkLink;
    private String backupApkLink;
    private String websiteLink;
    private String newFeatures;
    /**
     * Only the value 1 enables the dialog. It is 0 by default and when the data object is missing.
     */
    private int dialog;
    private List<VersionChange> allVersions = new ArrayList<>();

    public int getCurrentVersion() { return currentVersion; }
    public void setCurrentVersion(int currentVersion) { this.currentVersion = currentVersion; }

    public int getLatestVersion() { return latestVersion; }
    public void setLatestVersion(int latestVersion) { this.latestVersion = latestVersion; }

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }

    public String getAllNewText() { return allNewText; }
    public void setAllNewText(String allNewText) { this.allNewText = allNewText; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getApkLink() { return apkLink; }
    public void setApkLink(String apkLink) { this.apkLink = apkLink; }

    public String getBackupApkLink() { return backupApkLink; }
    public void setBackupApkLink(String backupApkLink) { this.backupApkLink = backupApkLink; }

    public String getWebsiteLink() { return websiteLink; }
    public void setWebsiteLink(String websiteLink) { this.websiteLink = websiteLink; }

    public String getNewFeatures() { return newFeatures; }
    public void setNewFeatures(String newFeatures) { this.newFeatures = newFeatures; }

    public int getDialog() { return dialog; }
    public void setDialog(int dialog) { this.dialog = dialog; }

    public List<VersionChange> getAllVersions() { return allVersions; }
    public void setAllVersions(List<VersionChange> allVersions) { this.allVersions = allVersions; }

    public boolean isDialogEnabled() { return dialog == 1; }
    public boolean isOptional() { return type == TYPE_OPTIONAL; }
    public boolean isNecessary() { return type == TYPE_NECESSARY; }
    public boolean isMandatory() { return type == TYPE_MANDATORY; }
    /**
     * A link that is null, empty, or only whitespace counts as having no backup.
     */
    public boolean hasBackupLink() { return backupApkLink != null && !backupApkLink.trim().isEmpty(); }

    /**
     * One entry from all_new_versions. It has no setters, so its fields are fixed once built.
     */
    public static class VersionChange implements Serializable {
        private int version;
        private String title;
        private String newText;

        public VersionChange(int version, String title, String newText) {
            this.version = version;
            this.title = title;
            this.newText = newText;
        }

        public int getVersion() { return version; }
        public String getTitle() { return title; }
        public String getNewText() { return newText; }
    }
}
