/*
 * Empty Fragment subclass that adds nothing to the androidx Fragment it extends.
 */
package com.att.encore.platform;

import androidx.fragment.app.Fragment;

public class EncoreFragment extends Fragment {

}
