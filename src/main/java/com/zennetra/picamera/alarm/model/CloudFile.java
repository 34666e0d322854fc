/*
 * Mutable holder for a stored file's id, name, pixel size and address. It is built either empty
 * and then filled through setters, or all at once with the five-argument constructor.
 */
package com.zennetra.picamera.alarm.model;

public class CloudFile {

    /**
     * id is a boxed Long, so it stays null after the no-argument constructor, while width and
     * height default to 0.
     */
    private Long id;
    private String name;
    private int width;
    private int height;
    private String url;

    public CloudFile() {
    }

    public CloudFile(Long id, String name, int width, int height, String url) {
        this.id = id;
        this.name = name;
        this.width = width;
        this.height = height;
        this.url = url;
    }

    public Long getId() {
        return id;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
