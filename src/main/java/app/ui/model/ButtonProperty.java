package app.ui.model;

/**
 * Represents button property
 */
public class ButtonProperty {
    public String value;
}
