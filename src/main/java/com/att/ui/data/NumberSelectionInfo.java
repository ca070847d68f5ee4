/*
 * Holds one phone number the user picked from a contact, with the flag that marks it checked in a
 * list, and passes it between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor, reached through CREATOR, must read and write the fields in the same order. equals
 * and hashCode use contactId, number, addressType, numberType and label but not isSelected, so two
 * entries that differ only in checked state are equal.
 */
package com.att.ui.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Implement information about selection by user numbers for send
 */
public class NumberSelectionInfo implements Parcelable {
    // unique ID for contact
    public long contactId;
    // number selected from contact
    public String number;
    // type of address
    public int addressType;
    // type of number
    public int numberType;
    // label of number type
    public String label;
    // need for mark item as checked in lists
    public boolean isSelected;

    public NumberSelectionInfo() {
        this.isSelected = false;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * shifts every later value into the wrong field. A null parcel gives an unselected instance
     * with default field values.
     */
    public NumberSelectionInfo(Parcel parcel) {
        this.isSelected = false;
        if (parcel != null) {
            this.contactId = parcel.readLong();
            this.number = parcel.readString();
            this.addressType = parcel.readInt();
            this.numberType = parcel.readInt();
            this.label = parcel.readString();
            // The flag travels as an int: 1 means selected, and any other value reads as
            // unselected.
            int checked = parcel.readInt();
            this.isSelected = (checked == 1);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (dest != null) {
            dest.writeLong(contactId);
            dest.writeString(number);
            dest.writeInt(addressType);
            dest.writeInt(numberType);
            dest.writeString(label);
            dest.writeInt(isSelected ? 1 : 0);
        }
    }

    public static final Parcelable.Creator<NumberSelectionInfo> CREATOR = new Parcelable.Creator<NumberSelectionInfo>() {

        public NumberSelectionInfo createFromParcel(Parcel in) {
            return new NumberSelectionInfo(in);
        }

        public NumberSelectionInfo[] newArray(int size) {
            return new NumberSelectionInfo[size];
        }
    };

    @Override
    public int hashCode() {
        // Adds up the same fields equals compares, so equal objects always get equal hashes. The
        // cast keeps only the low 32 bits of contactId, and the sum may wrap, which does no harm
        // to hashing. Example: contactId 5, null number, addressType 1, numberType 2, null label
        // gives 8.
        return (int) contactId + (number == null ? 0 : number.hashCode()) +
                addressType + numberType + (label == null ? 0 : label.hashCode());
    }

    @Override
    public boolean equals(Object o) {
        // Subclasses of NumberSelectionInfo also pass this test.
        if (o == null || !(o instanceof NumberSelectionInfo))
            return false;
        NumberSelectionInfo secondObject = (NumberSelectionInfo) o;
        return (this.contactId == secondObject.contactId) && strEquals(this.number, secondObject.number)
                && (this.addressType == secondObject.addressType) && (this.numberType == secondObject.numberType)
                && strEquals(this.label, secondObject.label);
    }

    /**
     * Two nulls count as equal, and a null never equals a non-null string.
     */
    private boolean strEquals(String s1, String s2) {
        if (s1 == null && s2 == null)
            return true;
        else if (s1 == null || s2 == null)
            return false;
        else
            return s1.equals(s2);
    }

}
