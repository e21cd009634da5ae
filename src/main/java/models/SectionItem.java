/*
 * A mutable holder shared by two lists: team competitions use index, id, order levels, the table
 * and group flags and the season id, while Raha home sections use key, name, subtitle and icon.
 * Each list leaves the other's fields at their defaults, so code that reads a field must know
 * which list built the item.
 */
package models;

/**
 * One competition a team plays in (TeamOrderFragment's spinner): its index in the response, name,
 * id, order level, whether the response already holds its table (then the whole response is kept
 * in tableJson) and whether its stages have groups. A season id of "0" means the current season.
 */
public class SectionItem {

    private int index;
    private String name = "";
    private String id = "";
    private String orderLevel = "";
    /**
     * Starts at "0" until the setter replaces it; orderLevel, by contrast, has a setter but no
     * getter, so only currentOrderLevel can be read back.
     */
    private String currentOrderLevel = "0";
    private boolean hasTable;
    private String tableJson = "";
    private boolean hasGroups;
    /**
     * This class has no setter for seasonId, so getSeasonId always returns "0".
     */
    private String seasonId = "0";

    public void setIndex(int index) { this.index = index; }

    public void setName(String name) { this.name = name; }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public void setOrderLevel(String orderLevel) { this.orderLevel = orderLevel; }

    public String getCurrentOrderLevel() { return currentOrderLevel; }
    public void setCurrentOrderLevel(String currentOrderLevel) { this.currentOrderLevel = currentOrderLevel; }

    public boolean hasTable() { return hasTable; }
    public void setHasTable(boolean hasTable) { this.hasTable = hasTable; }

    public String getTableJson() { return tableJson; }
    public void setTableJson(String tableJson) { this.tableJson = tableJson; }

    public boolean hasGroups() { return hasGroups; }
    public void setHasGroups(boolean hasGroups) { this.hasGroups = hasGroups; }

    public String getSeasonId() { return seasonId; }

    // Raha home (Q_RahaActivity): a section of the home list, opened by its key.
    private String key = "";
    private String subtitle = "";
    private String icon = "";

    /**
     * getName serves both lists: the Raha home parser stores a section's title through setName, so
     * it comes back here.
     */
    public String getName() { return name; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
}
