package a_vcard.android.syncml.pim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One property line of a vCard, e.g. "TEL;TYPE=CELL;PREF:555 1234": its name, its decoded value,
 * the value split at ';', its TYPE parameters and its other parameters.
 */
public class PropertyNode {

    public String propName;

    public String propValue = "";

    public List<String> propValue_vector = new ArrayList<String>();

    /** Parameters other than TYPE, e.g. ENCODING and CHARSET, keyed in upper case. */
    public Map<String, String> paramMap = new HashMap<String, String>();

    /** TYPE parameter values in upper case, e.g. HOME, CELL, PREF. */
    public Set<String> paramMap_TYPE = new LinkedHashSet<String>();
}
