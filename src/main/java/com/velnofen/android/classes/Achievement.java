package com.velnofen.android.classes;

import com.velnofen.android.util.Util;

/**
 * An achievement as Util.getAchievements lists it and Storage saves it with Gson. The screens
 * show getName and getDesc, so name holds the localised title; label keeps the fixed English
 * wording the list is written with.
 */
public class Achievement {

    private String id;
    private String label;
    private String name;
    private String desc;
    private int coins;
    private Util.AchievementType type;
    private int count;

    /** Null until the achievement is earned, then the day as Util.getCurrentDate gives it. */
    private String date;

    public Achievement(String id, String label, String title, String desc, int coins, Util.AchievementType type, int count) {
        this.id = id;
        this.label = label;
        this.name = title;
        this.desc = desc;
        this.coins = coins;
        this.type = type;
        this.count = count;
    }

    public Achievement(String id, String label, String title, String desc, int coins, Util.AchievementType type) {
        this(id, label, title, desc, coins, type, 0);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public int getCoins() {
        return coins;
    }

    public Util.AchievementType getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
