package com.dalsatro.ba200.imagepicker;

import java.io.Serializable;

/**
 * One picked image. Travels in the picker's result intent, hence Serializable.
 */
public class ImageItem implements Serializable {
    public String path;
}
