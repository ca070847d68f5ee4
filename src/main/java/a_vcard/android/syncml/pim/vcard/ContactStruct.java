/*
 * Turns one parsed vCard node into a ContactStruct by walking its properties once, in input order,
 * and sorting each by name. A non-empty FN wins over N, and a SOUND with X-IRMC-N wins over the
 * X-PHONETIC-* parts, which are combined only after the loop. TEL, EMAIL and ADR become typed
 * entries flagged primary by PREF. ORG and TITLE are paired into OrganizationData, and NOTE is
 * appended. Name and address text is built by joinName, part and joinNonEmpty, which trim parts
 * and drop empty ones.
 */
package a_vcard.android.syncml.pim.vcard;

import a_vcard.android.syncml.pim.PropertyNode;
import a_vcard.android.syncml.pim.VNode;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The contact one vCard node describes, in the form the contacts insert screen takes: display
 * name, phonetic name, phones, e-mail and postal addresses, organizations and notes. Phone, e-mail
 * and postal types are the ContactsContract TYPE_* values.
 */
public class ContactStruct {

    /** ContactMethod kinds. */
    public static final int KIND_EMAIL = 1;
    public static final int KIND_POSTAL = 2;

    /**
     * The trimmed FN when one is non-empty, else the joined N parts; null when neither gives any
     * text.
     */
    public String name;
    public String phoneticName;
    /**
     * These lists are created on their first entry and stay null when the vCard has no property of
     * that kind.
     */
    public List<String> notes;
    public List<PhoneData> phoneList;
    public List<ContactMethod> contactmethodList;
    public List<OrganizationData> organizationList;

    public static class PhoneData {
        public int type;
        public String data;
        public boolean isPrimary;
    }

    public static class ContactMethod {
        public int kind;
        public int type;
        public String data;
        public boolean isPrimary;
    }

    public static class OrganizationData {
        public String companyName;
        public String positionName;
    }

    /**
     * Builds the contact from the node's properties. The name is FN when given, else the parts of
     * N joined: given, middle, family for nameOrderType 0, family first otherwise.
     */
    public static ContactStruct constructContactFromVNode(VNode node, int nameOrderType) {
        ContactStruct contact = new ContactStruct();
        // Kept aside until the loop ends, so a non-empty FN overrides N whether it comes before or
        // after it.
        String structuredName = null;
        String phoneticGiven = null;
        String phoneticMiddle = null;
        String phoneticFamily = null;
        for (PropertyNode prop : node.propList) {
            String name = prop.propName;
            // A null value counts as empty. N, SOUND, ADR and ORG read the split value vector
            // instead.
            String value = prop.propValue == null ? "" : prop.propValue.trim();
            Set<String> types = prop.paramMap_TYPE;
            if ("FN".equals(name)) {
                if (value.length() > 0) {
                    contact.name = value;
                }
            } else if ("N".equals(name)) {
                structuredName = joinName(prop.propValue_vector, nameOrderType);
            } else if ("SOUND".equals(name)) {
                // Only the first SOUND carrying X-IRMC-N is used, and it also blocks the
                // X-PHONETIC-* fallback below.
                if (types.contains("X-IRMC-N") && contact.phoneticName == null) {
                    contact.phoneticName = joinName(prop.propValue_vector, nameOrderType);
                }
            } else if ("X-PHONETIC-FIRST-NAME".equals(name)) {
                phoneticGiven = value;
            } else if ("X-PHONETIC-MIDDLE-NAME".equals(name)) {
                phoneticMiddle = value;
            } else if ("X-PHONETIC-LAST-NAME".equals(name)) {
                phoneticFamily = value;
            } else if ("TEL".equals(name)) {
                // A TEL with a blank value adds no PhoneData.
                if (value.length() == 0) {
                    continue;
                }
                PhoneData phone = new PhoneData();
                phone.data = value;
                phone.isPrimary = types.contains("PREF");
                phone.type = phoneType(types);
                if (contact.phoneList == null) {
                    contact.phoneList = new ArrayList<PhoneData>();
                }
                contact.phoneList.add(phone);
            } else if ("EMAIL".equals(name) || "ADR".equals(name)) {
                boolean email = "EMAIL".equals(name);
                // ADR parts are joined with spaces, so an address made only of empty parts is
                // skipped like a blank EMAIL.
                String data = email ? value : joinAddress(prop.propValue_vector);
                if (data.length() == 0) {
                    continue;
                }
                ContactMethod method = new ContactMethod();
                method.kind = email ? KIND_EMAIL : KIND_POSTAL;
                method.data = data;
                method.isPrimary = types.contains("PREF");
                method.type = email ? emailType(types) : postalType(types);
                if (contact.contactmethodList == null) {
                    contact.contactmethodList = new ArrayList<ContactMethod>();
                }
                contact.contactmethodList.add(method);
            } else if ("ORG".equals(name)) {
                OrganizationData org = new OrganizationData();
                // For example, ORG:Acme;Sales gives "Acme, Sales". An ORG is added even when all
                // its parts are empty.
                org.companyName = joinNonEmpty(prop.propValue_vector, ", ");
                if (contact.organizationList == null) {
                    contact.organizationList = new ArrayList<OrganizationData>();
                }
                contact.organizationList.add(org);
            } else if ("TITLE".equals(name)) {
                // A title belongs to the last organization; one without an organization starts one.
                if (contact.organizationList == null) {
                    contact.organizationList = new ArrayList<OrganizationData>();
                }
                int last = contact.organizationList.size() - 1;
                // For ORG:Acme, TITLE:Lead, TITLE:Chair, the second title finds Acme's position
                // taken and starts a new entry with a null companyName.
                if (last < 0 || contact.organizationList.get(last).positionName != null) {
                    contact.organizationList.add(new OrganizationData());
                    last++;
                }
                contact.organizationList.get(last).positionName = value;
            } else if ("NOTE".equals(name)) {
                if (contact.notes == null) {
                    contact.notes = new ArrayList<String>();
                }
                // Notes are appended even when their trimmed value is empty.
                contact.notes.add(value);
            }
        }
        if (contact.name == null) {
            contact.name = structuredName;
        }
        // The parts are put in N order (family, given, middle), so joinName orders them just like
        // a name. Null parts become empty strings in part.
        if (contact.phoneticName == null && (phoneticGiven != null || phoneticMiddle != null
                || phoneticFamily != null)) {
            List<String> parts = new ArrayList<String>();
            parts.add(phoneticFamily);
            parts.add(phoneticGiven);
            parts.add(phoneticMiddle);
            contact.phoneticName = joinName(parts, nameOrderType);
        }
        return contact;
    }

    /** N parts are family;given;middle;prefix;suffix. */
    private static String joinName(List<String> parts, int nameOrderType) {
        String family = part(parts, 0);
        String given = part(parts, 1);
        String middle = part(parts, 2);
        List<String> ordered = new ArrayList<String>();
        // Prefix and suffix always stay on the outside. For example, Doe;John;Q;Dr.;Jr. gives "Dr.
        // John Q Doe Jr." for order 0 and "Dr. Doe Q John Jr." otherwise. All-empty parts give
        // null.
        ordered.add(part(parts, 3));
        if (nameOrderType == 0) {
            ordered.add(given);
            ordered.add(middle);
            ordered.add(family);
        } else {
            ordered.add(family);
            ordered.add(middle);
            ordered.add(given);
        }
        ordered.add(part(parts, 4));
        String joined = joinNonEmpty(ordered, " ");
        return joined.length() == 0 ? null : joined;
    }

    /** ADR parts are box;extended;street;city;region;code;country. */
    private static String joinAddress(List<String> parts) {
        return joinNonEmpty(parts, " ");
    }

    private static String part(List<String> parts, int index) {
        // An index past the end or a null entry yields an empty string, so N values with fewer
        // than five parts still join.
        return parts != null && index < parts.size() && parts.get(index) != null
                ? parts.get(index).trim() : "";
    }

    private static String joinNonEmpty(List<String> parts, String separator) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (String part : parts) {
                // TextUtils.isEmpty also covers null. Parts made only of whitespace are skipped,
                // so no doubled separators appear.
                if (!TextUtils.isEmpty(part) && part.trim().length() > 0) {
                    if (sb.length() > 0) {
                        sb.append(separator);
                    }
                    sb.append(part.trim());
                }
            }
        }
        return sb.toString();
    }

    private static int phoneType(Set<String> types) {
        // CELL and PAGER are checked first, so CELL plus FAX gives TYPE_MOBILE. FAX only refines
        // HOME, WORK or no type; for example, WORK plus FAX gives TYPE_FAX_WORK.
        boolean fax = types.contains("FAX");
        if (types.contains("CELL")) {
            return Phone.TYPE_MOBILE;
        } else if (types.contains("PAGER")) {
            return Phone.TYPE_PAGER;
        } else if (types.contains("HOME")) {
            return fax ? Phone.TYPE_FAX_HOME : Phone.TYPE_HOME;
        } else if (types.contains("WORK")) {
            return fax ? Phone.TYPE_FAX_WORK : Phone.TYPE_WORK;
        } else if (fax) {
            return Phone.TYPE_OTHER_FAX;
        }
        return Phone.TYPE_OTHER;
    }

    private static int emailType(Set<String> types) {
        // The first match wins, so CELL plus HOME gives TYPE_MOBILE.
        if (types.contains("CELL")) {
            return Email.TYPE_MOBILE;
        } else if (types.contains("HOME")) {
            return Email.TYPE_HOME;
        } else if (types.contains("WORK")) {
            return Email.TYPE_WORK;
        }
        return Email.TYPE_OTHER;
    }

    private static int postalType(Set<String> types) {
        // HOME is checked before WORK, so an address tagged with both is typed as home.
        if (types.contains("HOME")) {
            return StructuredPostal.TYPE_HOME;
        } else if (types.contains("WORK")) {
            return StructuredPostal.TYPE_WORK;
        }
        return StructuredPostal.TYPE_OTHER;
    }
}
