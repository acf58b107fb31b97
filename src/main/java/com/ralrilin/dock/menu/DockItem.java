/*
 * Dock menu entry holding string and drawable resource ids for its title and icon, plus the action
 * run on click.
 */
package com.ralrilin.dock.menu;

public abstract class DockItem {
    private final int title;
    private final int icon;

    public DockItem(int title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public abstract void perform();

    public int getIcon() {
        return icon;
    }

    public int getTitle() {
        return title;
    }
}
