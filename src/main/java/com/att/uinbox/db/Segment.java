/*
 * Holds one row of the segments table in memory: the backend id split into a text prefix and
 * numeric index, the SMS reference id, the owning message id, and this part's number and the total
 * part count. Rows come in through the cursor constructor and go back out as ContentValues, either
 * in full for an insert or as a two-column set that links the segment to a message.
 */
package com.att.uinbox.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.att.ui.UInboxException;

public class Segment
{

    /**
     * A null prefix and -1 numbers mark values not yet set, so a Segment built with the empty
     * constructor has every field unset.
     */
    private String backendIDPrefix = null;
    private long   backendIDIndex  = -1;

    private long smsReferenceId = -1;
    private long messageId      = -1;
    private long segmentNumber  = -1;
    private long totalNumOfSegments = -1;


    public Segment() {
    }

    /**
     * Reads the cursor's current row, so the caller must position it first. Each lookup uses
     * getColumnIndexOrThrow, so a cursor missing any of the six columns throws
     * IllegalArgumentException; the three-column cursor from getSegmentsForMessageCreation is one
     * such cursor.
     */
    public Segment(Cursor cursor) throws IllegalArgumentException, UInboxException {

        setBackendIDPrefix(cursor.getString(cursor.getColumnIndexOrThrow(SegmentsTable.KEY_BACKEND_ID_PREFIX)));
        setBackendIDIndex(cursor.getLong(cursor.getColumnIndexOrThrow(SegmentsTable.KEY_BACKEND_ID_INDEX)));

        setSmsReferenceId(cursor.getLong(cursor.getColumnIndexOrThrow(SegmentsTable.KEY_SMS_REFERENCE_ID)));

        setMessageId(cursor.getLong(cursor.getColumnIndexOrThrow(SegmentsTable.KEY_MESSAGE_ID)));

        setSegmentNumber(cursor.getLong(cursor.getColumnIndexOrThrow(SegmentsTable.KEY_SEGMENT_NUMBER)));

        setTotalNumOfSegments(cursor.getLong(cursor.getColumnIndexOrThrow(SegmentsTable.KEY_SEGMENT_COUNT)));
    }

    public void setBackendIDPrefix(String backendIDPrefix) {
        this.backendIDPrefix = backendIDPrefix;
    }

    public String getBackendIDPrefix() {
        return this.backendIDPrefix;
    }

    public void setBackendIDIndex(long backendIDIndex) {
        this.backendIDIndex = backendIDIndex;
    }

    public long getBackendIDIndex() {
        return this.backendIDIndex;
    }

    public void setSmsReferenceId(long smsReferenceId) {
        this.smsReferenceId = smsReferenceId;
    }

    public long getSmsReferenceId() {
        return this.smsReferenceId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public long getMessageId() {
        return this.messageId;
    }

    public void setSegmentNumber(long segmentNumber) {
        this.segmentNumber = segmentNumber;
    }

    public long getSegmentNumber() {
        return this.segmentNumber;
    }

    public void setTotalNumOfSegments(long totalNumOfSegments) {
        this.totalNumOfSegments = totalNumOfSegments;
    }

    public long getTotalNumOfSegments() {
        return this.totalNumOfSegments;
    }

    /**
     * Builds the full id only when both parts are set and the index is positive. Prefix "ab" with
     * index 12 gives "ab12", while index 0 or -1 gives null.
     */
    public String getBackendID() {
        return (this.backendIDPrefix != null && this.backendIDIndex > 0) ? (this.backendIDPrefix + this.backendIDIndex) : null;
    }

    public ContentValues toContentValues() {
        ContentValues vals = new ContentValues();
        vals.put(SegmentsTable.KEY_BACKEND_ID_PREFIX, this.getBackendIDPrefix());
        // Numbers are stored as decimal text, and SQLite's INT column affinity turns them back
        // into integers.
        vals.put(SegmentsTable.KEY_BACKEND_ID_INDEX, String.valueOf(this.getBackendIDIndex()));
        vals.put(SegmentsTable.KEY_SMS_REFERENCE_ID, String.valueOf(this.getSmsReferenceId()));
        vals.put(SegmentsTable.KEY_MESSAGE_ID, String.valueOf(this.getMessageId()));
        vals.put(SegmentsTable.KEY_SEGMENT_NUMBER, String.valueOf(this.getSegmentNumber()));
        vals.put(SegmentsTable.KEY_SEGMENT_COUNT, String.valueOf(this.getTotalNumOfSegments()));

        return vals;
    }

    public ContentValues toContentValuesForUpdate() {
        ContentValues vals = new ContentValues();

        // Clearing the SMS reference while setting the message id takes the row out of the pending
        // set that getSegmentsForMessageCreation selects.
        vals.put(SegmentsTable.KEY_SMS_REFERENCE_ID, (String) null);
        vals.put(SegmentsTable.KEY_MESSAGE_ID, String.valueOf(this.getMessageId()));

        return vals;

    }

    @Override
    public String toString() {
        StringBuilder strBuild = new StringBuilder();

        // Prefix and index print joined, e.g. Segment[BI:ab12,SMSRefId:7, Index:2/3, MsgId:-1].
        strBuild.append("Segment[").append("BI:").append(this.backendIDPrefix).append(this.backendIDIndex).append(",SMSRefId:")
                        .append(this.smsReferenceId).append(", Index:").append(this.segmentNumber).append("/").append(this.totalNumOfSegments)
                        .append(", MsgId:").append(this.messageId).append("]");

        return strBuild.toString();
    }
}
