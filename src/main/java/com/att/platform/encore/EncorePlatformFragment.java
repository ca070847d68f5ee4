/*
 * An empty Fragment subclass that adds no fields or behaviour to the platform Fragment.
 */
package com.att.platform.encore;

import android.app.Fragment;

public class EncorePlatformFragment extends Fragment {

}
