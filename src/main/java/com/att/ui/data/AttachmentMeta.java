/*
 * Plain mutable holder of attachment metadata with no behavior; every field starts at the Java
 * default except expiry, which starts at -1.
 */
package com.att.ui.data;

import java.util.Vector;

public final class AttachmentMeta {
    public String hash;
    public String path;
    public long size;
    public String name;
    public boolean isDownloaded;
    public long timestamp;
    public boolean isSent;
    public long expiry = -1;
    public int state;
    public int kind;
    public long modified;
    public int status;
    public Vector<String> parts;
    public int flags;
    public boolean isInline;
}
