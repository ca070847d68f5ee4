/*
 * Wraps an open SQLiteDatabase to create, query and delete rows of the segments table, where each
 * row is one part of a multipart message. Parts first arrive keyed by SMS reference id with
 * message_id -1. getSegmentsForMessageCreation finds groups whose first part is still pending,
 * getSegments fetches one group in part order, and updateSegmentsMessageId then ties the whole
 * group to a message. Backend ids are matched as a prefix plus a numeric index, either singly or
 * in batches. The methods that return a Cursor leave closing it to the caller and return null if
 * the query throws.
 */
package com.att.uinbox.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.att.logger.Log;
import com.att.ui.UInboxException;

import java.util.List;

public class SegmentsTable
{
	private static final String TAG = "SegmentsTable";
	
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_TABLE = "segments";
	
	//----------------------------- Keys -----------------------------
	public static final String KEY_BACKEND_ID_PREFIX = "backend_id_prefix";//VARCHAR(5) DEFAULT NULL,<br />
	public static final String KEY_BACKEND_ID_INDEX = "backend_id_index";//INT(8) DEFAULT 0,<br />
	public static final String KEY_SMS_REFERENCE_ID = "sms_reference_id"; //INT(8) DEFAULT -1,<br />
	public static final String KEY_MESSAGE_ID = "message_id";//INT(11) DEFAULT -1,<br />
	public static final String KEY_SEGMENT_NUMBER = "segment_number";//INT(3) DEFAULT -1,<br />
	public static final String KEY_SEGMENT_COUNT = "segment_count";//INT(3) DEFAULT -1,<br />	
	/**
	 * This name is not a column of the table created below.
	 */
	public static final String KEY_COUNT_EXISTING_RESULTS = "ExistingSegmentsCount";
	
	//----------------------------- Key Columns Indexes -----------------------------	
	public static int COLUMNS_ID = 0;
	/**
	 * Positions follow the column order of DATABASE_CREATE, from 0 for the prefix through 5 for
	 * the segment count. They hold only for queries that select every column in table order.
	 */
	public static final int BACKEND_ID_PREFIX_COLUMN = COLUMNS_ID++;
	public static final int BACKEND_ID_INDEX_COLUMN = COLUMNS_ID++;

	public static final int SMS_REFERENCE_COLUMN = COLUMNS_ID++;
	public static final int MESSAGE_ID_COLUMN = COLUMNS_ID++;
	public static final int SEGMENT_NUMBER_COLUMN = COLUMNS_ID++;
	public static final int SEGMENT_COUNT_COLUMN = COLUMNS_ID++;
	
	/**
	 * Indexes message_id, the column that getSegmentsByMessageId filters on.
	 */
	public static final String CREATE_INDEX = "CREATE INDEX IX_MESSAGE_ID ON " + DATABASE_TABLE + "(" + KEY_MESSAGE_ID + ");";
	public static final String IX_MESSAGE_ID = "IX_MESSAGE_ID";
	
	public final static String DATABASE_CREATE =
					"CREATE TABLE IF NOT EXISTS '" + DATABASE_TABLE + "' ("+
					"'" + KEY_BACKEND_ID_PREFIX + "' VARCHAR(5) DEFAULT NULL, "+	//Stores the part of the backend_id before the numbers.
					"'" + KEY_BACKEND_ID_INDEX + "' INT(8) DEFAULT 0, "+ 			//Stores the numeric part of the backend_id.
					"'" + KEY_SMS_REFERENCE_ID + "' INT(8) DEFAULT -1, "+
					"'" + KEY_MESSAGE_ID + "' INT(11) DEFAULT -1, "+ 				//The message id given in the 'messages' Table.
					"'" + KEY_SEGMENT_NUMBER + "' INT(3) DEFAULT -1, "+
					"'" + KEY_SEGMENT_COUNT + "' INT(3) DEFAULT -1, "+
					"FOREIGN KEY ("+KEY_MESSAGE_ID+") REFERENCES messages(_id)"+
				");";
	
	private SQLiteDatabase mDb;
	
	
	/**
	 * Caps how many indexes go into one IN list, so that no single DELETE statement grows without
	 * limit.
	 */
	private static final int DELETE_SEGMENTS_BY_BACKEND_ID_BATCH_LIMITATION = 1000;

	//SQL Clause
	private static final String[] PENDING_MESSAGE_TO_RETRIEVE_COLUMNS = new String[]{KEY_SMS_REFERENCE_ID, KEY_SEGMENT_COUNT, KEY_SEGMENT_NUMBER};
	
	/**
	 * Matches only part 1 of each group that has an SMS reference but no message yet, so each
	 * pending group appears once.
	 */
	private static final String PENDING_MESSAGE_TO_RETRIEVE_WHERE = new StringBuilder()
								.append(KEY_SMS_REFERENCE_ID).append(" <> -1 AND ")
								.append(KEY_MESSAGE_ID).append(" = -1 AND ")
								.append(KEY_SEGMENT_NUMBER).append(" = 1")
							.toString();

	private static final String SEGMENTS_BY_SMSREFERENCE_WHERE = new StringBuilder()
								.append(KEY_SMS_REFERENCE_ID).append(" = ? AND ")
								.append(KEY_SEGMENT_COUNT).append("  = ? ")
							.toString();
	
	private static final String SEGMENT_BY_BACKEND_ID_WHERE = new StringBuilder()
								.append(KEY_BACKEND_ID_PREFIX).append(" = ? ")
								.append(" AND ")
								.append(KEY_BACKEND_ID_INDEX).append(" = ? ")
							.toString();
		
	private static final String SEGMENTS_BY_MESSAGEID_WHERE = new StringBuilder()
								.append(KEY_MESSAGE_ID).append(" = ? ")
							.toString();
	
	// The numeric indexes and the closing parenthesis are appended when deleting
	private static final String DELETE_SEGMENTS_BY_BACKEND_ID_RANGE_WHERE = new StringBuilder()
								.append(KEY_BACKEND_ID_PREFIX).append(" = ? ")
								.append("AND ")
								.append(KEY_BACKEND_ID_INDEX).append(" IN (")
							.toString();

	public SegmentsTable(SQLiteDatabase db)
	{
		mDb = db;		
	}	

	/**
	 * Insert new segment, or return the existing one with the same backend id
	 * 
	 * @param microSegment
	 * @return
	 * @throws UInboxException 
	 */
	public Segment insertEntry(Segment microSegment) throws UInboxException
	{		
		// Duplicates are found by backend id before any insert. When a row already exists, the
		// stored row is returned in place of the argument and nothing is written.
		Segment existingMicroSegment = getSegment(microSegment.getBackendIDPrefix(), microSegment.getBackendIDIndex());		
		Segment microSegmentResult = null;

		if (existingMicroSegment == null)
		{
			long rowId = mDb.insert(DATABASE_TABLE, null, microSegment.toContentValues());

			// SQLiteDatabase.insert returns -1 on failure, so any non-positive row id is treated
			// as an error.
			if (rowId > 0)
			{
				Log.i(TAG, "New segment added to db: row - "+rowId+" "+microSegment);
				 
				microSegmentResult = microSegment;
			}
			else
			{
				throw new UInboxException("Failed to create segment "+microSegment);
			}
		}
		else
		{
			microSegmentResult = existingMicroSegment;
		}

		return microSegmentResult;
	}
	
	
	/**
	 * Sets the message id of the segments with the segment's SMS reference id
	 * 
	 * @param segment
	 * @throws UInboxException 
	 */
	public void updateSegmentsMessageId(Segment segment) throws UInboxException 
	{		
		// Every row sharing the SMS reference is updated at once, so all parts of the group get
		// the same message id.
		String SQLWhereClause = KEY_SMS_REFERENCE_ID + "=" + "'" + segment.getSmsReferenceId() + "'";
		int rowsUpdated = mDb.update(DATABASE_TABLE, segment.toContentValuesForUpdate(), SQLWhereClause, null);
		
		if (rowsUpdated > 0) 
		{
			Log.e(TAG, "updateEntry updated " + rowsUpdated + " rows");
			// Matches in memory the null written to the rows, so the object no longer reads as
			// pending.
			segment.setSmsReferenceId(-1);
		}
		else 
			throw new UInboxException("Update failed for segment id " + segment.getMessageId());
	}
	
	
	/**
	 * Delete segment
	 * 
	 * @param backendIdPrefix
	 * @param backendIdIndex
	 * @return
	 * @throws UInboxException 
	 */
	public int deleteSegments(String backendIdPrefix, long backendIdIndex) throws UInboxException
	{	
		try
		{
			// String.valueOf turns a null prefix into the text "null", which is then bound as a
			// literal value.
			String SQLWhereClause = KEY_BACKEND_ID_PREFIX+"=?" +" AND "+ KEY_BACKEND_ID_INDEX+"=?";			
			return mDb.delete(DATABASE_TABLE, SQLWhereClause, new String[]{String.valueOf(backendIdPrefix), String.valueOf(backendIdIndex)});
		}
		catch (Throwable throwable)
		{
			throw new UInboxException("Failed to delete segment: "+throwable.toString());
		}
	}
	
	/**
	 * Retrieve message candidates creation
	 * 
	 * @return
	 */
	public Cursor getSegmentsForMessageCreation()
	{
		Cursor findCursor = null;
		boolean cleasnsing = false;

		try
		{
			// The cursor holds only the reference id, segment count and part number, so no Segment
			// can be built from it.
			findCursor = this.mDb.query(DATABASE_TABLE, PENDING_MESSAGE_TO_RETRIEVE_COLUMNS, PENDING_MESSAGE_TO_RETRIEVE_WHERE, null, null, null, null, null);
		}
		catch (Exception e)
		{
			if (cleasnsing == true)
			{
				findCursor.close();
			}

			Log.e(TAG, e.getMessage());
		}

		return findCursor;
	}	

    /**
     * Gets segments based on SMS reference Id
     * and the total segments count
     * 
     * @param smsReferenceId
     * @param segmentsCount
     * @return
     */			
	public Cursor getSegments(long smsReferenceId, long segmentsCount)
	{
		Cursor segmentCursor = null;
		boolean cleasnsing = false;
		
		try
		{
			// Both the reference id and the total count must match, which keeps out parts that
			// share a reference but claim a different count. Rows come back ordered by part
			// number.
			segmentCursor = this.mDb.query(DATABASE_TABLE, null, SEGMENTS_BY_SMSREFERENCE_WHERE,  new String[]{String.valueOf(smsReferenceId), String.valueOf(segmentsCount)}, null, null, KEY_SEGMENT_NUMBER);
		}
		catch(Exception e)
		{
			if (cleasnsing == true) segmentCursor.close();
			
			Log.e(TAG, e.getMessage());
		}

		return segmentCursor;
	}
	
    /**
     * Retrieve the segment by back-end ID
     * 
     * @param segments_id_prefix
     * @param segments_id_index
     * @return The microSegment VO if found or null of not found
     */
	public Segment getSegment(String segments_id_prefix, long segments_id_index)
	{
		Segment microSegment = null;
		Cursor segmentCursor = null;
		
		try
		{
			segmentCursor = this.mDb.query(DATABASE_TABLE, null, SEGMENT_BY_BACKEND_ID_WHERE,  new String[]{segments_id_prefix, String.valueOf(segments_id_index)}, null, null, null);
			
			// Only the first matching row is read. Any query or read error is logged and reported
			// as not found.
			if(segmentCursor != null && segmentCursor.moveToFirst())
			{
				microSegment = new Segment(segmentCursor);
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, "Error during getSegmentByBackendId: "+e);
		}
		finally
		{
			// The cursor is closed here in every case, because the Segment has already read its
			// fields from the row.
			if (segmentCursor != null) segmentCursor.close();			
		}
		
		return microSegment;
	}
	
	
    /**
     * Delete segments by their backend_id_prefix and backend_id_indexes
     * 
     * @param segments_id_prefix
     * @param segments_id_indexes
     * @return 
     */
	public int deleteSegmentsByBackendId(String segments_id_prefix, List<Long> segments_id_indexes)
	{
		int effectedRow = 0;
		
		// A null prefix, a null list or an empty list deletes nothing and returns 0.
		if (segments_id_prefix != null && segments_id_indexes != null && segments_id_indexes.size() > 0)
		{
			try
			{
				StringBuilder sb = new StringBuilder();
				int numberOfAddedIds = 0;
				
				for (Long index : segments_id_indexes)
				{
					sb.append(index).append(",");
					
					// The count is tested after it is incremented, so a batch is sent once it
					// holds 1001 indexes. For example, 2500 indexes go out as batches of 1001,
					// 1001 and 498.
					if (DELETE_SEGMENTS_BY_BACKEND_ID_BATCH_LIMITATION < ++numberOfAddedIds)
					{
						// Drops the trailing comma before the IN list is closed.
						String indexesString = sb.substring(0, sb.length()-1);
						
						effectedRow += this.mDb.delete(DATABASE_TABLE, DELETE_SEGMENTS_BY_BACKEND_ID_RANGE_WHERE + indexesString + ")", new String[]{segments_id_prefix});
						
						sb = new StringBuilder();
						numberOfAddedIds = 0;
					}
				}
				
				// Sends the indexes left over after the last full batch.
				if (numberOfAddedIds > 0)
				{
					String indexesString = sb.substring(0, sb.length()-1);
					effectedRow += this.mDb.delete(DATABASE_TABLE, DELETE_SEGMENTS_BY_BACKEND_ID_RANGE_WHERE + indexesString + ")", new String[]{segments_id_prefix});
				}
			}
			catch(Exception e)
			{
				// An error stops any remaining batches, and the rows from batches already sent
				// stay in the returned count.
				Log.e(TAG, "Error during delete segments:"+e);
			}			
		}

		return effectedRow;
	}
	
    /**
     * Get segments by messageId
     * 
     * @param message_id
     * @return 
     */			
	public Cursor getSegmentsByMessageId(long message_id)
	{
		Cursor segmentCursor = null;
		boolean cleasnsing = false;

		try
		{
			segmentCursor = this.mDb.query(DATABASE_TABLE, null, SEGMENTS_BY_MESSAGEID_WHERE, new String[]{String.valueOf(message_id)}, null, null, null);
		}
		catch(Exception e)
		{
			if (cleasnsing == true) segmentCursor.close();
			
			Log.e(TAG, e.getMessage());
		}

		return segmentCursor;
	}

	public void printDBContent()
	{		
		Cursor cur = null;
		
		try
		{
			cur = this.mDb.query(DATABASE_TABLE, null, null, null, null, null, null); 
			// On an empty table moveToFirst fails and the Segment constructor then throws, so the
			// catch below ends printing silently after the count line.
			cur.moveToFirst();
			
			Log.d(TAG, "Printing segments: "+cur.getCount()+" records");
						
			do 
			{			
				Log.d(TAG, new Segment(cur).toString());
			}while(cur.moveToNext());
		}
		catch(Throwable e)
		{
			//Errors while printing are ignored
		}		
		finally
		{
			if (cur != null) cur.close();			
		}		
	}
}
