package com.lorvatro.tang.utils;

/**
 * The core image loader under the name the chat rows use; it adds nothing.
 */
public class ImageLoaderUtils extends com.ixrelix.core.utils.ImageLoaderUtils {
}
