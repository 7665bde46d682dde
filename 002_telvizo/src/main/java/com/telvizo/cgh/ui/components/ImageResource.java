package com.telvizo.cgh.ui.components;

/**
 * Anchor of the application's images, which lie beside this class.
 */
public class ImageResource {
}
