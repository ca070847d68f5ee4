package com.att.ui.utils;

import android.app.Activity;

import java.util.HashMap;

/**
 * Interface fields are static, so every implementer shares one mutable map.
 */
public interface StackActiviyScreen {
	
	// Activities added by the screens, keyed by an integer id
	  
	  public static final HashMap<Integer, Activity>  hashTable = new HashMap<Integer, Activity>();
	   
	   public void addActivity(Activity activity);

}
