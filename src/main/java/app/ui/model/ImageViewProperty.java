/*
 * Holds an image's content description; getContentDescription returns an empty string in place of
 * null, while toString prints the raw field.
 */
package app.ui.model;

/**
 * Represents image property
 */
public class ImageViewProperty {
    public String contentDescription;

    public String getContentDescription() {
        return contentDescription != null ? contentDescription : "";
    }

    @Override
    public String toString() {
        return "ImageViewProperty{" +
                "color='" + null + '\'' +
                ", contentDescription='" + contentDescription + '\'' +
                '}';
    }
}
