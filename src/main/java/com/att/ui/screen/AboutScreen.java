package com.att.ui.screen;

import android.app.Activity;

/**@deprecated this activity is not supposed to get used**/
@Deprecated
public class AboutScreen extends Activity 
{
}
