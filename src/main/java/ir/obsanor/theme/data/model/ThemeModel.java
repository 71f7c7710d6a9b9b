/*
 * Describes one selectable theme: either an image theme with a texture and an image resource name,
 * or a solid-color theme with a color int. Each constructor fixes backgroundType to match its
 * kind. The adapters read the id, names, color and preview size through the getters.
 */
package ir.obsanor.theme.data.model;

public class ThemeModel {

    private String themeId;
    private String title;
    private int index;

    private BackgroundType backgroundType;
    /**
     * These initial values stay in place for the kind of theme not being built. A color theme
     * keeps both names empty, and an image theme keeps color 0.
     */
    private String textureName = "";
    private String imageName = "";
    private int color = 0;

    private int previewWidth = 0;
    private int previewHeight = 0;

    public String getThemeId() {
        return themeId;
    }

    public int getColor() { return color; }

    public String getTextureName() {
        return textureName;
    }
    public String getImageName() {
        return imageName;
    }

    public int getPreviewWidth() { return previewWidth; }
    public int getPreviewHeight() {
        return previewHeight;
    }

    public ThemeModel(String themeId, String title, int index, int previewWidth, int previewHeight, String textureName, String imageName) {

        this.themeId = themeId;
        this.title = title;
        this.index = index;

        this.textureName = textureName;
        this.backgroundType = BackgroundType.IMAGE;
        this.imageName = imageName;

        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;

    }

    public ThemeModel(String themeId, String title, int index, int previewWidth, int previewHeight, int color) {

        this.themeId = themeId;
        this.title = title;
        this.index = index;

        this.backgroundType = BackgroundType.SOLID_COLOR;
        this.color = color;

        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;

    }

    public enum BackgroundType {
        SOLID_COLOR,
        IMAGE
    }

}
