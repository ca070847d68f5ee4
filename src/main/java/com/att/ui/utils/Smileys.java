/*
 * Holds the resource IDs of the 22px smiley drawables, one per smiley type constant from 0 to 24,
 * indexed by that constant. SmileyParser reads them in type order to build its 22px lookup map,
 * pairing each with the smiley string at the same position in its text array. The order here
 * therefore has to follow the order of that text array.
 */
package com.att.ui.utils;

import com.att.android.tablet.attmessages.R;

public class Smileys {
    
    //Smiley Types
    public static final int SMILE       = 0;
    /**
     * Each constant is an index into SMILEY_RES, so the constants and the array entries must stay
     * in the same order.
     */
    public static final int FROWN      = 1;
    public static final int WINK        = 2;
    public static final int ZIP_MOUTH  = 3;
    public static final int BIG_SMILE = 4;
    public static final int ANGEL       = 5;
    public static final int CRYING    = 6;
    public static final int ANGRY     = 7;
    public static final int BLUSHING  = 8;
    public static final int NERD      = 9;
    public static final int DEVIL     = 10;
    public static final int LAUGHING  = 11;
    public static final int SICK      = 12;
    public static final int TONGUE_OUT  = 13;
    public static final int SILLY       = 14;
    public static final int WAITING  = 15;
    public static final int SMILING  = 16;
    public static final int HEART       = 17;
    public static final int SURPRISED   = 18;
    public static final int BROKEN_HEART = 19;
    public static final int ROBOT   = 20;
    public static final int COOL     = 21;
    public static final int DISAPPOINTED = 22;
    public static final int EMBARRASSED    = 23;
    public static final int CONFUSED      = 24;
    
    
    /**
     * Indexes SMILEY_RES directly, so which must be one of the type constants; a value outside 0
     * to 24 throws ArrayIndexOutOfBoundsException. For example, CONFUSED (24) returns the last
     * entry.
     */
    public static int getSmileyResource(int which) {
        return SMILEY_RES[which];
    }
    
    //SmileyResourceIDs
    private static final int[] SMILEY_RES = {
        R.drawable.emoticon_001,
        R.drawable.emoticon_002,
        R.drawable.emoticon_003,
        R.drawable.emoticon_004,
        R.drawable.emoticon_006,
        R.drawable.emoticon_007,
        R.drawable.emoticon_009,
        R.drawable.emoticon_0010,
        R.drawable.emoticon_0011,
        R.drawable.emoticon_0012,
        R.drawable.emoticon_0013,
        R.drawable.emoticon_0014,
        R.drawable.emoticon_0015,
        R.drawable.emoticon_0016,
        R.drawable.emoticon_0017,
        R.drawable.emoticon_0018,
        R.drawable.emoticon_0019,
        R.drawable.emoticon_0020,
        R.drawable.emoticon_0021,
        R.drawable.emoticon_0022,
        R.drawable.emoticon_0024,
        R.drawable.emoticon_0026,
        R.drawable.emoticon_0027,
        R.drawable.emoticon_0028,
        R.drawable.emoticon_0030
    };
 }
