package app.melretra;

/** A mood spinner row: its text and icon. */
public class MoodItem {

    public final String text;
    public final int icon;

    public MoodItem(String text, int icon) {
        this.text = text;
        this.icon = icon;
    }

    /**
     * ArrayAdapter shows toString as the row text.
     */
    @Override
    public String toString() {
        return text;
    }
}
