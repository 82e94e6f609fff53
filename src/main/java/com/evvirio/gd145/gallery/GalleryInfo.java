/*
 * Holds one gallery entry: its file path, the path of the image shown as its thumbnail, and a
 * selection mark that the grid toggles.
 */
package com.evvirio.gd145.gallery;

public class GalleryInfo {
    private String path;
    private String imgPath;
    private boolean select;

    public GalleryInfo() {
    }

    public GalleryInfo(String path, boolean select) {
        this.path = path;
        this.select = select;
    }

    public String getPath() {
        return path;
    }

    public String getImgPath(){
        return imgPath;
    }

    /**
     * A .jpg is its own thumbnail. Otherwise ".avi" or ".mp4" becomes ".jpg", e.g. "r1.avi" gives
     * "r1.jpg".
     */
    public void setPath(String path) {
        this.path = path;
        if(path.contains(".jpg")) {
            imgPath = path;
        }else {
            imgPath = path.replace(".avi",".jpg").replace(".mp4",".jpg");
        }
    }

    public boolean isSelect() {
        return select;
    }

    /**
     * Flips the mark; the grid's tap handler reads it afterwards to adjust its count.
     */
    public void setSelect() {
        this.select = !this.select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

}
