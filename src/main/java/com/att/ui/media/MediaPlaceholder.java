package com.att.ui.media;

/**
 * Declares no fields or methods; there is nothing to set or read.
 */
public final class MediaPlaceholder {
}
