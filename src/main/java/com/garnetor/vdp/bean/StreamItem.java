/*
 * Holds one menu row for a stream quality option: its full and short labels and whether to show
 * its icon. The constructor fixes all values and there are no setters.
 */
package com.garnetor.vdp.bean;

/**
 * One entry of the stream quality menu on the live view, for example "HD" with its short label.
 */
public class StreamItem {
    private String name;
    /**
     * The flag and the icon are separate, so a row can carry an icon resource that is not shown.
     */
    private boolean showIcon;
    private int iconRes;
    private String simpleName;

    /**
     * @param name       the text shown in the menu
     * @param showIcon   whether the row shows iconRes (the chosen mark)
     * @param iconRes    a drawable, a selector whose selected state marks the chosen row
     * @param simpleName the short text shown on the menu button
     */
    public StreamItem(String name, boolean showIcon, int iconRes, String simpleName) {
        this.name = name;
        this.showIcon = showIcon;
        this.iconRes = iconRes;
        this.simpleName = simpleName;
    }

    public String getName() {
        return name;
    }

    public boolean isShowIcon() {
        return showIcon;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getSimpleName() {
        return simpleName;
    }
}
