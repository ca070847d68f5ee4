/*
 * Holds the resource IDs of the 18px smiley drawables, indexed by type constants numbered the same
 * as in Smileys. SmileyParser reads them in type order to build the 18px map used for
 * EmoticonHeight.M, matching each ID to the smiley string at the same position. Adding or
 * reordering an entry here without the same change to the text array and the other two icon
 * classes breaks that pairing, or makes the length check in SmileyParser throw.
 */
package com.att.ui.utils;

import com.att.android.tablet.attmessages.R;

public class Smileys18px {
    
    //Smiley Types
    public static final int SMILE       = 0;
    /**
     * The values run from 0 to 24 with no gaps, and each names a slot in SMILEY_RES below.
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
     * Direct array access with no bounds check, so only 0 to 24 are valid. For example, SMILE (0)
     * returns the first entry and any other value throws ArrayIndexOutOfBoundsException.
     */
    public static int getSmileyResource(int which) {
        return SMILEY_RES[which];
    }
    
    //SmileyResourceIDs
    private static final int[] SMILEY_RES = {
        R.drawable.emoticon_001_18px,
        R.drawable.emoticon_002_18px,
        R.drawable.emoticon_003_18px,
        R.drawable.emoticon_004_18px,
        R.drawable.emoticon_006_18px,
        R.drawable.emoticon_007_18px,
        R.drawable.emoticon_009_18px,
        R.drawable.emoticon_0010_18px,
        R.drawable.emoticon_0011_18px,
        R.drawable.emoticon_0012_18px,
        R.drawable.emoticon_0013_18px,
        R.drawable.emoticon_0014_18px,
        R.drawable.emoticon_0015_18px,
        R.drawable.emoticon_0016_18px,
        R.drawable.emoticon_0017_18px,
        R.drawable.emoticon_0018_18px,
        R.drawable.emoticon_0019_18px,
        R.drawable.emoticon_0020_18px,
        R.drawable.emoticon_0021_18px,
        R.drawable.emoticon_0022_18px,
        R.drawable.emoticon_0024_18px,
        R.drawable.emoticon_0026_18px,
        R.drawable.emoticon_0027_18px,
        R.drawable.emoticon_0028_18px,
        R.drawable.emoticon_0030_18px
    };
 }
