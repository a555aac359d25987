package com.bravimex.weather3.wallpaper;

/**
 * One entry of a theme package's type list: the image (name) shown for a weather type in a
 * category (WallpaperThemeTypeCategory), and whether the weather effect runs over it
 * (WallpaperThemeTypeEffect).
 */
public class WallpaperThemeTypeData {
    private int type;
    private int category;
    private String name;
    private int effect;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getEffect() {
        return effect;
    }

    public void setEffect(int effect) {
        this.effect = effect;
    }
}
