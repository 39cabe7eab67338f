/*
 * Mirrors one row of the videos table. getAllMedia builds these with the row's id, and addMedia
 * reads only the four text fields.
 */
package com.rallanor.tiktokvideo;

/**
 * A downloaded video as the database keeps it: the author, the text, and the paths of the stored
 * cover and video files.
 */
public class EntityVideos {
    /**
     * Objects not yet stored are built with 0, as in the tests; there is no getter, so callers
     * can't tell rows apart by it.
     */
    private int id;
    private String uniqueId;
    private String description;
    private String uriCover;
    private String uriVideo;

    public EntityVideos(int id, String uniqueId, String description, String uriCover, String uriVideo) {
        this.id = id;
        this.uniqueId = uniqueId;
        this.description = description;
        this.uriCover = uriCover;
        this.uriVideo = uriVideo;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getDescription() {
        return description;
    }

    public String getUriCover() {
        return uriCover;
    }

    public String getUriVideo() {
        return uriVideo;
    }
}
