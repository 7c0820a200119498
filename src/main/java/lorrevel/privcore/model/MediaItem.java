/*
 * Holds one playable media entry (id, title, description, image and location strings) and converts
 * it to and from a JSONObject through the JsonConvertible pair fromJson and toJson, with plain
 * getters and setters in between.
 */
package lorrevel.privcore.model;

import org.json.JSONException;
import org.json.JSONObject;

import lorrevel.core.keyvalue.JsonConvertible;

public class MediaItem implements JsonConvertible {

    private String id;
    private String title;
    private String description;
    private String image;

    private String location;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void fromJson(JSONObject json) throws JSONException {
        // Only title is required, because getString throws JSONException when the key is absent.
        // The other keys use optString, so a missing one is read back as an empty string rather
        // than null.
        id = json.optString("id");
        title = json.getString("title");
        description = json.optString("description");
        image = json.optString("image");
        location = json.optString("location");
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("title", title);
        json.put("description", description);
        json.put("image", image);
        json.put("location", location);
        return json;
    }
}
