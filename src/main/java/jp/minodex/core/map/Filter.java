package jp.minodex.core.map;

/**
 * A map filter for one kind of place: the key is the places' annotation image name, the image the
 * drawable base of its `_on`/`_off` icons.
 */
public class Filter {

    private String key;
    private String image;
    private String title;
    private boolean on;

    public Filter(String key, String image, String title, boolean on) {
        this.key = key;
        this.image = image;
        this.title = title;
        this.on = on;
    }

    public String getKey() {
        return key;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }
}
