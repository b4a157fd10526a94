package com.soltario.video.model;

import java.util.Date;

public class ItemViewDownloaded {
    private String title;
    // The file's full path.
    private String link;
    private Date date;
    // In kilobytes.
    private Float size;

    public ItemViewDownloaded(String title, String link, Date date, Float size) {
        this.title = title;
        this.link = link;
        this.date = date;
        this.size = size;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public Date getDate() {
        return date;
    }

    public Float getSize() {
        return size;
    }
}
