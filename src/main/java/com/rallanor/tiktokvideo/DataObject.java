/*
 * Carries one fetched video page in memory before anything is saved. Unlike EntityVideos, it keeps
 * the remote cover and video URLs and the decoded cover Bitmap. The location of the downloaded
 * file is not a constructor argument and can only be set afterwards through setUriVideo.
 */
package com.rallanor.tiktokvideo;

import android.graphics.Bitmap;

/**
 * One fetched video page: the author as "@uniqueId", the text, the cover and the video URL.
 * uriVideo stays null until the video has been downloaded.
 */
public class DataObject {
    private String uniqueId;
    private String description;
    private String coverUrl;
    private String videoUrl;
    /**
     * A decoded image held in memory, not a path; EntityVideos keeps only the path of the saved
     * cover file.
     */
    private Bitmap cover;
    private String uriVideo;

    public DataObject(String uniqueId, String description, String coverUrl, String videoUrl, Bitmap cover) {
        this.uniqueId = uniqueId;
        this.description = description;
        this.coverUrl = coverUrl;
        this.videoUrl = videoUrl;
        this.cover = cover;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getDescription() {
        return description;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public Bitmap getCover() {
        return cover;
    }

    public String getUriVideo() {
        return uriVideo;
    }

    public void setUriVideo(String uriVideo) {
        this.uriVideo = uriVideo;
    }
}
