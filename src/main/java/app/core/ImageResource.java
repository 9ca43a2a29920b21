package app.core;

/**
 * Tells image load listeners that an image was loaded; none of them reads the image itself.
 */
public class ImageResource {
}
