/*
 * Holds one image folder: its path, name, cover image and images. Two folders are equal when path
 * and name match ignoring case.
 */
package com.dalsatro.ba200.imagepicker;

import java.util.ArrayList;

public class ImageFolder {
    public String path;
    public String name;
    public ImageItem cover;
    public ArrayList<ImageItem> images;

    @Override
    public boolean equals(Object o) {
        try {
            ImageFolder other = (ImageFolder) o;
            return this.path.equalsIgnoreCase(other.path) && this.name.equalsIgnoreCase(other.name);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }
}
