package a_vcard.android.syncml.pim;

import java.util.ArrayList;

/**
 * One BEGIN/END block of vCard data (e.g. VCARD) with its properties in the order they came.
 */
public class VNode {

    public String VName;

    public ArrayList<PropertyNode> propList = new ArrayList<PropertyNode>();
}
