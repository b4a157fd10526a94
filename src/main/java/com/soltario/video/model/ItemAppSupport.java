package com.soltario.video.model;

public class ItemAppSupport {
    private int icon;
    private String name;
    // A package name, or a URL for an entry that opens in the browser.
    private String idName;

    public ItemAppSupport(int icon, String name, String idName) {
        this.icon = icon;
        this.name = name;
        this.idName = idName;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getIdName() {
        return idName;
    }
}
