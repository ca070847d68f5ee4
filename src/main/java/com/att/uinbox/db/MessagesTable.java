/*
 * Holds the SQL that creates the messages table, plus a set of triggers that keep each threads row
 * and its threadsfilter rows in step with the messages they summarise. The triggers maintain
 * unread and favourite counters, the thread's copy of its newest message, and the cleanup of
 * attachments, free text and segments; they also remove threads left with no live rows. Each
 * trigger statement is a public StringBuilder field completed by a static initializer when the
 * class loads, and no method here executes them. Instance methods query and update the messages
 * and threads tables through the shared database field, and build Message2 or UMessage objects
 * from cursor rows. A few of them pass thread ids to MessageStore.INSTANCE for a resync. Once the
 * triggers are installed, every insert, update or delete made here can set them off, so thread
 * summaries change as a side effect of the message writes.
 */
package com.att.uinbox.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.att.logger.Logger2;
import com.att.ui.UiException;

import java.util.ArrayList;

/**
 * The class is final and is instantiated once per database handle. The static SQL and
 * insertMessage need no instance; every other method works on the database field.
 */
public final class MessagesTable
{
   /**
    * The column order here matches COLUMNS and the *_COLUMN positions further down, so a query
    * with a null projection returns cursor columns at those positions; adding or moving a column
    * means changing all three together. The single-quoted names are accepted by SQLite as
    * identifiers in a CREATE TABLE column list. SQLite checks the foreign key on thread_id only
    * while foreign key enforcement is switched on for the connection. There is no IF NOT EXISTS,
    * so running this where a messages table already exists fails.
    */
   public static final String CREATE_MESSAGES_TABLE_SQL =
       "CREATE TABLE '" + "messages" + "' (" +
       "'" + "_id" + "' INTEGER PRIMARY KEY AUTOINCREMENT, " +
       "'" + "native_id" + "' INT(11) DEFAULT NULL, " +
       "'" + "backend_id_prefix" + "' VARCHAR(100) DEFAULT NULL, " +
       "'" + "backend_id_index" + "' INTEGER DEFAULT 0, " +
       "'" + "resource_url" + "' VARCHAR(300) DEFAULT NULL, " +
       "'" + "sender" + "' VARCHAR(500) NOT NULL, " +
       "'" + "sendername" + "' VARCHAR(500) DEFAULT '', " +
       "'" + "recipients" + "' VARCHAR(500) DEFAULT '', " +
       "'" + "messagetype" + "' INT(8) DEFAULT 'sms', " +
       "'" + "message_send_type" + "' INT(8) DEFAULT 'sms', " +
       "'" + "message_deposit_type" + "' INT(8) DEFAULT 'sms', " +
       "'" + "subtype" + "' INT(8) DEFAULT 'received', " +
       "'" + "messagestatus" + "' INT(8) DEFAULT 'unread', " +
       "'" + "syncstatus" + "' INT(8) DEFAULT 'none', " +
       "'" + "favourite" + "' INT(1) DEFAULT 0, " +
       "'" + "text" + "' VARCHAR(4096) NOT NULL, " +
       "'" + "replyToAll" + "' INT(1) DEFAULT 0, " +
       "'" + "thumbnail" + "' VARCHAR(500) DEFAULT NULL, " +
       "'" + "attchmentcount" + "' INT(8) DEFAULT 0, " +
       "'" + "modified" + "' INTEGER DEFAULT NULL, " +
       "'" + "callduration" + "' INT(8) DEFAULT 0, " +
       "'" + "errortype" + "' INT(2) DEFAULT 0, " +
       "'" + "updatedlastsync" + "' INTEGER DEFAULT 0, " +
       "'" + "thread_id" + "' INTEGER DEFAULT 0, " +
       "'" + "location_name" + "' VARCHAR(200) DEFAULT NULL, " +
       "'" + "related_msg_id" + "' INTEGER DEFAULT -1, " +
       "'" + "retry_index" + "' INTEGER DEFAULT 0 NOT NULL, " +
       "'" + "due_time" + "' INTEGER, " +
       "'" + "last_try" + "' INTEGER, " +
       "'" + "url_mms_location" + "' VARCHAR(200) DEFAULT NULL, " +
       "'" + "aggregation_id" + "' INTEGER, " +
       "'" + "aggregation_counter" + "' INTEGER DEFAULT 1, " +
       "'" + "is_segment" + "' INT(1) DEFAULT 0, " +
       "'" + "subject" + "' VARCHAR(4096) DEFAULT NULL, " +
       "'" + "is_spam" + "' INT(1) DEFAULT 0, " +
       "'" + "is_download_attachments_complete" + "' INT(1) DEFAULT 0, " +
       "FOREIGN KEY (" + "thread_id" + ") REFERENCES threads(_id)" +
       ");";

   /**
    * After an insert into any thread except 1, adds the new row's favourite value to that thread's
    * favoritemessagescount. A row inserted into thread 5 with favourite 1 raises thread 5's count
    * by one; a row with favourite 0 leaves it unchanged. The value is added as stored, so the
    * count stays meaningful only while favourite holds 0 or 1. No trigger statement here has IF
    * NOT EXISTS, so running one again on a database that already has a trigger of that name fails.
    */
   public static final StringBuilder THREAD_FAV_INSERT_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER threadFavMsgsCountUpdateOnMsgCreate AFTER INSERT ON ");
   /**
    * Static initializers run once, in textual order, when the class is initialised, so each
    * StringBuilder field is complete before other code can read it, and its toString gives the
    * statement. The builders remain mutable: appending to one later would change the text that
    * every later reader gets.
    */
   static
   {
      THREAD_FAV_INSERT_TRIGGER_SQL.append("messages")
                                   .append(" for each row ");
      // Rows inserted into thread 1 do not touch its favourite count. Instead,
      // DRAFTS_THREAD_SHOW_ON_INSERT_TRIGGER_SQL rewrites thread 1's row on insert. When
      // new.thread_id is NULL, the <> test is NULL and the trigger does not fire.
      THREAD_FAV_INSERT_TRIGGER_SQL.append("WHEN ").append("new.").append("thread_id")
                                   .append(" <> ").append(1).append(" BEGIN ");
      // The statement adds new.favourite rather than a fixed one, which is why inserting a
      // non-favourite needs no separate WHEN test.
      THREAD_FAV_INSERT_TRIGGER_SQL.append("UPDATE ").append("threads")
                                   .append(" SET ").append("favoritemessagescount")
                                   .append(" = ").append("favoritemessagescount").append(" + new.")
                                   .append("favourite").append(" WHERE ")
                                   .append("_id").append(" = new.")
                                   .append("thread_id").append("; ")
                                   .append("END;");
   }

   /**
    * After an insert with status 401 into any thread except 1, adds one to that thread's
    * unreadmessagecount; rows inserted with any other status leave the count unchanged. For
    * example, inserting two status-401 rows into thread 8 raises its count by two.
    */
   public static final StringBuilder THREAD_UNREAD_INSERT_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER threadUnreadMsgsCountUpdateOnMsgCreate AFTER INSERT ON ");
   static
   {
      THREAD_UNREAD_INSERT_TRIGGER_SQL.append("messages")
                                      .append(" for each row ");
      // Both tests must be true. A NULL status or thread id makes the condition NULL, so the
      // trigger does not fire for such a row.
      THREAD_UNREAD_INSERT_TRIGGER_SQL.append("WHEN ")
                                      .append("new.").append("messagestatus")
                                      .append(" = ").append(401)
                                      .append(" AND ")
                                      .append("new.").append("thread_id")
                                      .append(" <> ").append(1).append(" BEGIN ");
      // The count moves up by a fixed one rather than being recounted. Its value therefore depends
      // on the decrements in THREAD_UNREAD_UPDATE_TRIGGER_SQL,
      // THREAD_UNREAD_MARK_AS_DELETE_TRIGGER_SQL and THREAD_UNREAD_COUNT_ON_MSG_DELETE_TRIGGER_SQL
      // matching the increments made here.
      THREAD_UNREAD_INSERT_TRIGGER_SQL.append("UPDATE ").append("threads")
                                      .append(" SET ").append("unreadmessagecount")
                                      .append(" = ").append("unreadmessagecount").append(" + 1 ")
                                      .append(" WHERE ").append("_id")
                                      .append(" = new.").append("thread_id").append("; ")
                                      .append("END;");
   }

   /**
    * After an insert, makes the new row the thread's summary when its subtype is not 210 and it is
    * newer than the current summary, copying its columns into the threads row. Equal modified
    * times are settled by _id: if thread 6 shows message 40 at modified 1000, a new message 52 at
    * modified 1000 takes over (52 > 40), but one at modified 999 does not. If the thread row does
    * not exist or its modified is NULL, both comparisons yield NULL and nothing is copied.
    */
   public static final StringBuilder THREAD_LAST_MODIFIED_INSERT_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER threadLastModifiedMsgUpdateOnMsgCreate AFTER INSERT ON ");
   static
   {
      THREAD_LAST_MODIFIED_INSERT_TRIGGER_SQL.append("messages").append(" for each row ");
      // The two newer-than tests are grouped under OR inside parentheses, so the subtype test
      // applies to both of them and a subtype-210 row cannot become the summary through this
      // trigger.
      THREAD_LAST_MODIFIED_INSERT_TRIGGER_SQL.append(" WHEN (")
                                             .append("new.").append("subtype")
                                             .append(" <> ").append(210)
                                             .append(" AND ")
                                             .append("(new.").append("modified")
                                             .append(" > ").append("(SELECT ")
                                             .append("modified").append(" FROM ")
                                             .append("threads").append(" WHERE ")
                                             .append("_id").append(" = new.")
                                             .append("thread_id")
                                             .append("))")
                                             .append(" OR ((new.").append("modified")
                                             .append(" = ").append("(SELECT ")
                                             .append("modified").append(" FROM ")
                                             .append("threads").append(" WHERE ")
                                             .append("_id").append(" = new.")
                                             .append("thread_id").append(")) AND (new.")
                                             .append("_id")
                                             .append(" > ").append("(SELECT ")
                                             .append("message_id").append(" FROM ")
                                             .append("threads").append(" WHERE ")
                                             .append("_id").append(" = new.")
                                             .append("thread_id").append("))")
                                             .append(")")
                                             .append(")");
      // Repoints message_id at the new row and copies modified, status, error type, subtype,
      // sender, recipients, type, favourite, text, attachment count and aggregation_id. It leaves
      // sendername, thumbnail and the two counters alone; the counters have their own triggers.
      THREAD_LAST_MODIFIED_INSERT_TRIGGER_SQL.append(" BEGIN ").append("UPDATE ")
                                             .append("threads")
                                             .append(" SET ")
                                             .append("message_id")
                                             .append(" = new.").append("_id")
                                             .append(", ")
                                             .append("modified")
                                             .append(" = ").append("new.")
                                             .append("modified")
                                             .append(", ")
                                             .append("messagestatus")
                                             .append(" = new.").append("messagestatus")
                                             .append(", ")
                                             .append("errortype")
                                             .append(" = ").append("new.")
                                             .append("errortype")
                                             .append(", ")
                                             .append("subtype")
                                             .append(" = new.").append("subtype")
                                             .append(", ")
                                             .append("sender")
                                             .append(" = ").append("new.")
                                             .append("sender")
                                             .append(", ")
                                             .append("recipients")
                                             .append(" = ").append("new.")
                                             .append("recipients")
                                             .append(", ")
                                             .append("messagetype")
                                             .append(" = new.").append("messagetype")
                                             .append(", ")
                                             .append("favourite")
                                             .append(" = ").append("new.")
                                             .append("favourite")
                                             .append(", ")
                                             .append("text")
                                             .append(" = new.").append("text")
                                             .append(", ")
                                             .append("attchmentcount")
                                             .append(" = ").append("new.")
                                             .append("attchmentcount")
                                             .append(", ")
                                             .append("aggregation_id")
                                             .append(" = ").append("new.")
                                             .append("aggregation_id")
                                             .append(" WHERE ")
                                             .append("_id").append(" = new.")
                                             .append("thread_id").append("; ")
                                             .append("END;");
   }

   /**
    * After a message's thread_id changes, deletes the old thread row when that thread is not 1 and
    * no row with a status other than 402 remains in it. The trigger runs after the update, so the
    * moved row already belongs to its new thread. Moving the last live message out of thread 5
    * therefore deletes thread 5, even if rows marked 402 stay behind. The old._id = new._id test
    * limits the trigger to updates that keep the row's id.
    */
   public static final StringBuilder OLD_THREAD_DELETE_UPDATE_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER oldThreadDeleteOnThreadIDUpdate AFTER UPDATE ON ");
   static
   {
      OLD_THREAD_DELETE_UPDATE_TRIGGER_SQL.append("messages").append(" for each row ");
      // The COUNT subquery scans the old thread's rows as they stand after the update. In this
      // class, status 402 is the value markMessagesAsDeleted writes.
      OLD_THREAD_DELETE_UPDATE_TRIGGER_SQL.append("WHEN ").append("old.")
                                          .append("_id").append(" = new.")
                                          .append("_id").append(" AND ")
                                          .append("old.")
                                          .append("thread_id").append(" <> new.")
                                          .append("thread_id").append(" AND ")
                                          .append("old.")
                                          .append("thread_id")
                                          .append(" <> ").append(1).append(" AND ")
                                          .append("(SELECT COUNT(").append("_id")
                                          .append(") FROM ").append("messages")
                                          .append(" WHERE ")
                                          .append("thread_id").append(" = old.")
                                          .append("thread_id").append(" AND ")
                                          .append("messagestatus")
                                          .append(" <> ").append(402)
                                          .append(") = 0");
      // Deleting the threads row sets off DELETE_THREAD_FILTER_ON_DELETE_THREAD_TRIGGER_SQL, which
      // removes that thread's threadsfilter rows, so one message update can cascade across three
      // tables.
      OLD_THREAD_DELETE_UPDATE_TRIGGER_SQL.append(" BEGIN ").append("DELETE FROM ")
                                          .append("threads").append(" WHERE ")
                                          .append("_id").append(" = old.")
                                          .append("thread_id").append(";")
                                          .append("END;");
   }

   /**
    * When a row leaves thread 1 and thread 1 keeps no row other than message 1 with a status other
    * than 402, rewrites thread 1's summary. It points the summary at message 1, with the fixed
    * modified constant and the one-space text that the other thread-1 triggers also write. Thread
    * 1's row is reset here rather than deleted.
    */
   public static final StringBuilder DRAFTS_THREAD_FAKE_DELETE_UPDATE_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER draftsThreadFakeDeleteOnThreadIDUpdate AFTER UPDATE ON ");
   static
   {
      DRAFTS_THREAD_FAKE_DELETE_UPDATE_TRIGGER_SQL.append("messages").append(" for each row ");
      // Example: thread 1 holds messages 1, 30 and 31, with 31 at status 402. Moving 30 to thread
      // 9 leaves a count of 0, because message 1 is excluded and 31 is at 402, so the reset runs.
      DRAFTS_THREAD_FAKE_DELETE_UPDATE_TRIGGER_SQL.append("WHEN ").append("old.")
                                                  .append("_id").append(" = new.")
                                                  .append("_id").append(" AND ")
                                                  .append("old.")
                                                  .append("thread_id").append(" <> new.")
                                                  .append("thread_id").append(" AND ")
                                                  .append("old.")
                                                  .append("thread_id").append(" = ")
                                                  .append(1).append(" AND ")
                                                  .append("(SELECT COUNT(").append("_id")
                                                  .append(") ").append("FROM ").append("messages")
                                                  .append(" WHERE ")
                                                  .append("thread_id").append(" = old.")
                                                  .append("thread_id").append(" AND ")
                                                  .append("_id").append(" <> ")
                                                  .append(1).append(" AND ")
                                                  .append("messagestatus")
                                                  .append(" <> ").append(402)
                                                  .append(") = 0 ");
      // The body writes only literals and takes nothing from the moved row: message_id 1, the
      // fixed modified constant, and a text of one space.
      DRAFTS_THREAD_FAKE_DELETE_UPDATE_TRIGGER_SQL.append(" BEGIN ").append("UPDATE ")
                                                  .append("threads").append(" SET ")
                                                  .append("message_id").append(" = ")
                                                  .append(1).append(", ")
                                                  .append("modified")
                                                  .append(" = ").append(4510159200000L)
                                                  .append(", ")
                                                  .append("text")
                                                  .append(" = ").append("' '")
                                                  .append(" WHERE ")
                                                  .append("_id").append(" = ")
                                                  .append(1).append("; ")
                                                  .append("END;");
   }

   /**
    * When a row changes thread and its modified time is later than the new thread's, points the
    * new thread's summary at the moved row and copies status, error type, subtype, sender,
    * recipients, type, favourite, text and attachment count from it. The row's modified is read
    * back by a subquery on old._id, which in this AFTER trigger returns the row as updated. If the
    * new thread row does not exist or its modified is NULL, the comparison is NULL and nothing
    * runs.
    */
   public static final StringBuilder NEW_THREAD_LAST_MODIFIED_UPDATE_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER newThreadLastModifiedMsgUpdateOnThreadIDUpdate AFTER UPDATE ON ");
   static
   {
      NEW_THREAD_LAST_MODIFIED_UPDATE_TRIGGER_SQL.append("messages").append(" for each row ");
      // The condition tests only the thread change and the times; it does not check status,
      // subtype or thread 1.
      NEW_THREAD_LAST_MODIFIED_UPDATE_TRIGGER_SQL.append("WHEN ").append("old.")
                                                 .append("thread_id").append(" <> new.")
                                                 .append("thread_id").append(" AND ")
                                                 .append("(SELECT ")
                                                 .append("modified").append(" FROM ")
                                                 .append("messages").append(" WHERE ")
                                                 .append("_id").append(" = old.")
                                                 .append("_id")
                                                 .append(")").append(" > ")
                                                 .append("(SELECT ")
                                                 .append("modified").append(" FROM ")
                                                 .append("threads").append(" WHERE ")
                                                 .append("_id").append(" = new.")
                                                 .append("thread_id").append(")");
      // message_id takes old._id, which equals new._id for any update that keeps the row's primary
      // key.
      NEW_THREAD_LAST_MODIFIED_UPDATE_TRIGGER_SQL.append(" BEGIN ").append("UPDATE ")
                                                 .append("threads")
                                                 .append(" SET ")
                                                 .append("message_id")
                                                 .append(" = old.").append("_id")
                                                 .append(", ")
                                                 .append("modified")
                                                 .append(" = ").append("modified").append(", ")
                                                 .append("messagestatus")
                                                 .append(" = new.").append("messagestatus")
                                                 .append(", ")
                                                 .append("errortype")
                                                 .append(" = ").append("new.")
                                                 .append("errortype")
                                                 .append(", ")
                                                 .append("subtype")
                                                 .append(" = new.").append("subtype")
                                                 .append(", ")
                                                 .append("sender")
                                                 .append(" = ").append("new.")
                                                 .append("sender")
                                                 .append(", ")
                                                 .append("recipients")
                                                 .append(" = ").append("new.")
                                                 .append("recipients")
                                                 .append(", ")
                                                 .append("messagetype")
                                                 .append(" = new.").append("messagetype")
                                                 .append(", ")
                                                 .append("favourite")
                                                 .append(" = ").append("new.")
                                                 .append("favourite")
                                                 .append(", ")
                                                 .append("text")
                                                 .append(" = new.").append("text")
                                                 .append(", ")
                                                 .append("attchmentcount")
                                                 .append(" = ").append("new.")
                                                 .append("attchmentcount")
                                                 .append(" WHERE ")
                                                 .append("_id").append(" = new.")
                                                 .append("thread_id").append("; ")
                                                 .append("END;");
   }

   /**
    * When favourite changes from 0 to 1 on a row whose new status is not 402, adds one to the
    * favoritemessagescount of the row's old thread. Favourites of rows at 402 are handled by
    * THREAD_FAV_MARK_AS_DELETE_TRIGGER_SQL and THREAD_FAV_COUNT_ON_MSG_DELETE_TRIGGER_SQL instead.
    */
   public static final StringBuilder THREAD_FAV_MSG_FAV_UPDATE_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER threadFavMsgsCountUpdateOnFavMsgFavUpdate AFTER UPDATE ON ");
   static
   {
      THREAD_FAV_MSG_FAV_UPDATE_TRIGGER_SQL.append("messages").append(" for each row ");
      // Only the exact values 0 and 1 qualify; a change from 0 to 2, for example, is not counted.
      // Because the thread used is old.thread_id, an update that moves a row and favourites it at
      // the same time counts it in the thread it left.
      THREAD_FAV_MSG_FAV_UPDATE_TRIGGER_SQL.append(" WHEN ")
                                           .append("old.").append("favourite")
                                           .append(" = 0 AND new.").append("favourite")
                                           .append(" = 1")
                                           .append(" AND ")
                                           .append("new.").append("messagestatus")
                                           .append(" <> ").append(402);
      THREAD_FAV_MSG_FAV_UPDATE_TRIGGER_SQL.append(" BEGIN ").append("UPDATE ")
                                           .append("threads")
                                           .append(" SET ")
                                           .append("favoritemessagescount").append(" = ")
                                           .append("favoritemessagescount")
                                           .append(" + 1 ")
                                           .append(" WHERE ")
                                           .append("_id").append(" = ")
                                           .append("old.")
                                           .append("thread_id").append("; ")
                                           .append("END;");
   }

   /**
    * The mirror of THREAD_FAV_MSG_FAV_UPDATE_TRIGGER_SQL: when favourite changes from 1 to 0 on a
    * row whose new status is not 402, subtracts one from the old thread's count. For example,
    * thread 3 with a count of 2 drops to 1 when one of its favourites is cleared.
    */
   public static final StringBuilder THREAD_UNFAV_MSG_FAV_UPDATE_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER threadFavMsgsCountUpdateOnUnfavMsgFavUpdate AFTER UPDATE ON ");
   static
   {
      THREAD_UNFAV_MSG_FAV_UPDATE_TRIGGER_SQL.append("messages").append(" for each row ");
      // Only an exact change from 1 to 0 counts, and like the increment it charges the thread the
      // row was in before the update.
      THREAD_UNFAV_MSG_FAV_UPDATE_TRIGGER_SQL.append(" WHEN ")
                                             .append("old.").append("favourite")
                                             .append(" = 1 AND new.").append("favourite")
                                             .append(" = 0 ")
                                             .append(" AND ")
                                             .append("new.").append("messagestatus")
                                             .append(" <> ").append(402);
      THREAD_UNFAV_MSG_FAV_UPDATE_TRIGGER_SQL.append(" BEGIN ").append("UPDATE ")
                                             .append("threads")
                                             .append(" SET ")
                                             .append("favoritemessagescount").append(" = ")
                                             .append("favoritemessagescount")
                                             .append(" - 1 ")
                                             .append(" WHERE ")
                                             .append("_id").append(" = ")
                                             .append("old.")
                                             .append("thread_id").append("; ")
                                             .append("END;");
   }

   /**
    * Handles one status transition, 401 to 400. The old thread's unreadmessagecount drops by one,
    * and if this row is the thread's summary, the thread's messagestatus is set to the new value
    * as well.
    */
   public static final StringBuilder THREAD_UNREAD_UPDATE_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER threadUnreadMsgsCountUpdateOnMsgUnreadUpdate AFTER UPDATE ON ");
   static
   {
      THREAD_UNREAD_UPDATE_TRIGGER_SQL.append("messages").append(" for each row ");
      // Example: a row in thread 4 going from 401 to 400 takes a count of 3 down to 2. A row going
      // from 401 to 402 is handled by THREAD_UNREAD_MARK_AS_DELETE_TRIGGER_SQL instead.
      THREAD_UNREAD_UPDATE_TRIGGER_SQL.append(" WHEN ")
                                      .append("old.").append("messagestatus")
                                      .append(" = ").append(401)
                                      .append(" AND ")
                                      .append("new.").append("messagestatus")
                                      .append(" = ").append(400);
      // The two statements run in order. The decrement applies whichever message the thread shows,
      // but the second UPDATE matches only when message_id equals this row's id, so a thread
      // showing another message keeps its status.
      THREAD_UNREAD_UPDATE_TRIGGER_SQL.append(" BEGIN ").append("UPDATE ")
                                      .append("threads")
                                      .append(" SET ")
                                      .append("unreadmessagecount").append(" = ")
                                      .append("unreadmessagecount")
                                      .append(" - 1 ")
                                      .append(" WHERE ")
                                      .append("_id").append(" = ")
                                      .append("old.").append("thread_id").append("; ")
                                      .append("UPDATE ")
                                      .append("threads")
                                      .append(" SET ")
                                      .append("messagestatus").append(" = ")
                                      .append("new.").append("messagestatus")
                                      .append(" WHERE ")
                                      .append("_id").append(" = ").append("old.").append("thread_id")
                                      .append(" AND ")
                                      .append("message_id").append(" = ")
                                      .append("old.").append("_id").append("; ")
                                      .append("END;");
   }

   /**
    * After an ordinary edit, copies the row into its thread's summary if the row already is the
    * summary or is newer than the summary. An ordinary edit here means the row keeps its thread,
    * its new status is not 402, and its old subtype is neither 210 nor 202. Example: thread 4
    * shows message 10 at modified 500; editing message 11 at modified 600 makes 11 the summary,
    * while editing one at modified 400 changes nothing.
    */
   public static final StringBuilder THREAD_LAST_MODIFIED_UPDATE_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER threadLastModifedMsgUpdateOnMsgUpdate AFTER UPDATE ON ");
   static
   {
      THREAD_LAST_MODIFIED_UPDATE_TRIGGER_SQL.append("messages").append(" for each row ");
      // The newer-than test reads the thread's modified only when the thread's own subtype is
      // neither 210 nor 202. Otherwise the subquery returns no row, the comparison is NULL, and
      // only a row that is already the summary is copied. The old subtype is tested, so a row that
      // leaves subtype 210 in this update still does not become the summary here.
      THREAD_LAST_MODIFIED_UPDATE_TRIGGER_SQL.append("WHEN ")
                                             .append("new.").append("messagestatus")
                                             .append(" <> ").append(402)
                                             .append(" AND ")
                                             .append("old.").append("subtype")
                                             .append(" <> ").append(210)
                                             .append(" AND ")
                                             .append("old.").append("subtype")
                                             .append(" <> ").append(202)
                                             .append(" AND ")
                                             .append("old.").append("thread_id")
                                             .append(" = ").append("new.").append("thread_id")
                                             .append(" AND ")
                                             .append("(").append("new.").append("_id").append("=")
                                             .append("(SELECT ").append("message_id").append(" FROM ")
                                             .append("threads").append(" WHERE ").append("_id")
                                             .append(" = old.").append("thread_id").append(")")
                                             .append(" OR ")
                                             .append("new.").append("modified")
                                             .append(" > ").append("(SELECT ").append("modified")
                                             .append(" FROM ").append("threads").append(" WHERE ")
                                             .append("_id").append(" = old.").append("thread_id")
                                             .append(" AND ").append("subtype").append(" <> ")
                                             .append(210).append(" AND ")
                                             .append("subtype").append(" <> ")
                                             .append(202).append(")")
                                             .append(")");
      // Copies the same set of columns as the insert-time trigger, aggregation_id included, and
      // repoints message_id at the edited row.
      THREAD_LAST_MODIFIED_UPDATE_TRIGGER_SQL.append(" BEGIN ").append("UPDATE ")
                                             .append("threads")
                                             .append(" SET ")
                                             .append("message_id")
                                             .append(" = new.").append("_id")
                                             .append(", ")
                                             .append("modified")
                                             .append(" = ").append("new.")
                                             .append("modified")
                                             .append(", ")
                                             .append("messagestatus")
                                             .append(" = new.").append("messagestatus")
                                             .append(", ")
                                             .append("errortype")
                                             .append(" = ").append("new.")
                                             .append("errortype")
                                             .append(", ")
                                             .append("subtype")
                                             .append(" = new.").append("subtype")
                                             .append(", ")
                                             .append("sender")
                                             .append(" = ").append("new.")
                                             .append("sender")
                                             .append(", ")
                                             .append("recipients")
                                             .append(" = ").append("new.")
                                             .append("recipients")
                                             .append(", ")
                                             .append("messagetype")
                                             .append(" = new.").append("messagetype")
                                             .append(", ")
                                             .append("favourite")
                                             .append(" = ").append("new.")
                                             .append("favourite")
                                             .append(", ")
                                             .append("text")
                                             .append(" = new.").append("text")
                                             .append(", ")
                                             .append("attchmentcount")
                                             .append(" = ").append("new.")
                                             .append("attchmentcount")
                                             .append(", ")
                                             .append("aggregation_id")
                                             .append(" = ").append("new.")
                                             .append("aggregation_id")
                                             .append(" WHERE ")
                                             .append("_id").append(" = ")
                                             .append("old.").append("thread_id").append("; ")
                                             .append("END;");
   }

   /**
    * Whenever an update leaves a row at status 402, deletes that row's messagefreetext and
    * attachments rows. The condition does not look at the old status, so it runs on every update
    * of a row that stays at 402, not only on the change to 402.
    */
   public static final StringBuilder ATT_AND_FT_DELETE_ON_MARK_AS_DELETE_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER attAndFtDeleteOnMsgMarkAsDeleteTrigger AFTER UPDATE ON ");
   static
   {
      ATT_AND_FT_DELETE_ON_MARK_AS_DELETE_TRIGGER_SQL.append("messages").append(" for each row ");
      ATT_AND_FT_DELETE_ON_MARK_AS_DELETE_TRIGGER_SQL.append("WHEN ")
                                                     .append("new.").append("messagestatus")
                                                     .append(" = ").append(402)
                                                     .append(" BEGIN ");
      // Both child tables are keyed by message_id, which is matched against the updated row's id.
      ATT_AND_FT_DELETE_ON_MARK_AS_DELETE_TRIGGER_SQL.append("DELETE FROM ").append("messagefreetext").append(" WHERE ")
                                                     .append("message_id").append(" = old.").append("_id")
                                                     .append("; ")
                                                     .append("DELETE FROM ").append("attachments").append(" WHERE ")
                                                     .append("message_id").append(" = old.").append("_id")
                                                     .append("; ")
                                                     .append("END;");
   }

   /**
    * When a row in an unchanged thread goes from 401 to 402, subtracts one from that thread's
    * unreadmessagecount, balancing the increment it received at 401. A row that changes thread in
    * the same update is not handled by this trigger.
    */
   public static final StringBuilder THREAD_UNREAD_MARK_AS_DELETE_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER threadUnreadMsgsCountUpdateOnMsgMarkAsDeleteUpdate AFTER UPDATE ON ");
   static
   {
      THREAD_UNREAD_MARK_AS_DELETE_TRIGGER_SQL.append("messages").append(" for each row ");
      THREAD_UNREAD_MARK_AS_DELETE_TRIGGER_SQL.append("WHEN ")
                                              .append("new.").append("messagestatus")
                                              .append(" = ").append(402)
                                              .append(" AND ")
                                              .append("old.").append("thread_id")
                                              .append(" = ").append("new.").append("thread_id")
                                              .append(" AND ")
                                              .append("old.").append("messagestatus")
                                              .append(" = ").append(401);
      THREAD_UNREAD_MARK_AS_DELETE_TRIGGER_SQL.append(" BEGIN ").append("UPDATE ")
                                              .append("threads")
                                              .append(" SET ")
                                              .append("unreadmessagecount")
                                              .append(" = ").append("unreadmessagecount")
                                              .append(" - 1")
                                              .append(" WHERE ")
                                              .append("_id").append(" = ")
                                              .append("new.").append("thread_id").append("; ")
                                              .append("END;");
   }

   /**
    * When a row moves from a status other than 402 to 402, keeps its thread, and had favourite 1,
    * subtracts one from the thread's favoritemessagescount. The test on the old status stops later
    * updates of a row already at 402 from subtracting again.
    */
   public static final StringBuilder THREAD_FAV_MARK_AS_DELETE_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER threadFavMsgsCountUpdateOnMsgMarkAsDeleteUpdate AFTER UPDATE ON ");
   static
   {
      THREAD_FAV_MARK_AS_DELETE_TRIGGER_SQL.append("messages").append(" for each row ");
      // Example: thread 2 has favoritemessagescount 3; marking one of its favourites 402 leaves 2,
      // and a second update to the same row leaves it at 2.
      THREAD_FAV_MARK_AS_DELETE_TRIGGER_SQL.append("WHEN ")
                                           .append("old.").append("messagestatus")
                                           .append(" <> ").append(402)
                                           .append(" AND ")
                                           .append("new.").append("messagestatus")
                                           .append(" = ").append(402)
                                           .append(" AND ")
                                           .append("old.").append("thread_id")
                                           .append(" = ").append("new.").append("thread_id")
                                           .append(" AND ")
                                           .append("old.").append("favourite")
                                           .append(" = 1");
      THREAD_FAV_MARK_AS_DELETE_TRIGGER_SQL.append(" BEGIN ").append("UPDATE ")
                                           .append("threads")
                                           .append(" SET ")
                                           .append("favoritemessagescount")
                                           .append(" = ")
                                           .append("favoritemessagescount")
                                           .append(" - 1")
                                           .append(" WHERE ")
                                           .append("_id").append(" = ")
                                           .append("new.").append("thread_id").append("; ")
                                           .append("END;");
   }

   /**
    * When a row is marked 402 in place and its old subtype was neither 210 nor 202, rebuilds the
    * thread summary from the newest remaining row that is not at 402 and is not subtype 210 or
    * 202, provided at least one such row exists. It does not check whether the marked row was the
    * summary, so marking any such row re-reads the summary.
    */
   public static final StringBuilder THREAD_LAST_MODIFIED_MARK_AS_DELETE_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER threadLastModifedMsgUpdateOnMsgMarkAsDeleteTrigger AFTER UPDATE ON ");
   static
   {
      THREAD_LAST_MODIFIED_MARK_AS_DELETE_TRIGGER_SQL.append("messages").append(" for each row ");
      // Example: thread 2 has live ordinary messages at modified 100, 300 and 200. Marking the one
      // at 300 leaves a count of 2, so the summary is rebuilt from the one at 200.
      THREAD_LAST_MODIFIED_MARK_AS_DELETE_TRIGGER_SQL.append("WHEN ")
                                                     .append("new.").append("messagestatus")
                                                     .append(" = ").append(402)
                                                     .append(" AND ")
                                                     .append("old.").append("thread_id")
                                                     .append(" = ").append("new.").append("thread_id")
                                                     .append(" AND old. ").append("subtype")
                                                     .append(" <> ").append(210)
                                                     .append(" AND old.").append("subtype")
                                                     .append(" <> ").append(202)
                                                     .append(" AND ")
                                                     .append("(SELECT COUNT(").append("_id").append(")")
                                                     .append(" FROM ").append("messages").append(" WHERE ")
                                                     .append("thread_id").append(" = old.").append("thread_id").append(" AND ")
                                                     .append("messagestatus").append(" <> ").append(402).append(" AND ")
                                                     .append("subtype").append(" <> ").append(210).append(" AND ")
                                                     .append("subtype").append(" <> ").append(202)
                                                     .append(") > 0");
      // Each summary column has its own copy of the same subquery: same filter, modified DESC,
      // LIMIT 1. Adding a summary column means adding another copy with an identical filter and
      // ordering, so that all columns describe the same row.
      THREAD_LAST_MODIFIED_MARK_AS_DELETE_TRIGGER_SQL.append(" BEGIN ").append("UPDATE ").append("threads").append(" SET ")
                                                     .append("message_id").append(" = ").append("(SELECT ")
                                                     .append("_id").append(" FROM ")
                                                     .append("messages").append(" WHERE ")
                                                     .append("thread_id").append(" = old.").append("thread_id").append(" AND ")
                                                     .append("messagestatus").append(" <> ").append(402).append(" AND ")
                                                     .append("subtype").append(" <> ").append(210).append(" AND ")
                                                     .append("subtype").append(" <> ").append(202).append(" ORDER BY ")
                                                     .append("modified").append(" DESC LIMIT 1)").append(", ")
                                                     .append("modified").append(" = ")
                                                     .append("(SELECT ").append("modified").append(" FROM ").append("messages").append(" WHERE ")
                                                     .append("thread_id").append(" = old.").append("thread_id").append(" AND ")
                                                     .append("messagestatus").append(" <> ").append(402).append(" AND ")
                                                     .append("subtype").append(" <> ").append(210).append(" AND ")
                                                     .append("subtype").append(" <> ").append(202).append(" ORDER BY ")
                                                     .append("modified").append(" DESC LIMIT 1)").append(", ")
                                                     .append("attchmentcount").append(" = ")
                                                     .append("(SELECT ").append("attchmentcount").append(" FROM ").append("messages").append(" WHERE ")
                                                     .append("thread_id").append(" = old.").append("thread_id").append(" AND ")
                                                     .append("messagestatus").append(" <> ").append(402).append(" AND ")
                                                     .append("subtype").append(" <> ").append(210).append(" AND ")
                                                     .append("subtype").append(" <> ").append(202).append(" ORDER BY ")
                                                     .append("modified").append(" DESC LIMIT 1)").append(", ")
                                                     .append("errortype").append(" = ")
                                                     .append("(SELECT ").append("errortype").append(" FROM ").append("messages").append(" WHERE ")
                                                     .append("thread_id").append(" = old.").append("thread_id").append(" AND ")
                                                     .append("messagestatus").append(" <> ").append(402).append(" AND ")
                                                     .append("subtype").append(" <> ").append(210).append(" AND ")
                                                     .append("subtype").append(" <> ").append(202).append(" ORDER BY ")
                                                     .append("modified").append(" DESC LIMIT 1)").append(", ")
                                                     .append("favourite").append(" = ")
                                                     .append("(SELECT ").append("favourite").append(" FROM ").append("messages").append(" WHERE ")
                                                     .append("thread_id").append(" = old.").append("thread_id").append(" AND ")
                                                     .append("messagestatus").append(" <> ").append(402).append(" AND ")
                                                     .append("subtype").append(" <> ").append(210).append(" AND ")
                                                     .append("subtype").append(" <> ").append(202).append(" ORDER BY ")
                                                     .append("modified").append(" DESC LIMIT 1)").append(", ")
                                                     .append("messagestatus").append(" = ")
                                                     .append("(SELECT ").append("messagestatus").append(" FROM ").append("messages").append(" WHERE ")
                                                     .append("thread_id").append(" = old.").append("thread_id").append(" AND ")
                                                     .append("messagestatus").append(" <> ").append(402).append(" AND ")
                                                     .append("subtype").append(" <> ").append(210).append(" AND ")
                                                     .append("subtype").append(" <> ").append(202).append(" ORDER BY ")
                                                     .append("modified").append(" DESC LIMIT 1)").append(", ")
                                                     .append("messagetype").append(" = ")
                                                     .append("(SELECT ").append("messagetype").append(" FROM ").append("messages").append(" WHERE ")
                                                     .append("thread_id").append(" = old.").append("thread_id").append(" AND ")
                                                     .append("messagestatus").append(" <> ").append(402).append(" AND ")
                                                     .append("subtype").append(" <> ").append(210).append(" AND ")
                                                     .append("subtype").append(" <> ").append(202).append(" ORDER BY ")
                                                     .append("modified").append(" DESC LIMIT 1)").append(", ")
                                                     .append("recipients").append(" = ")
                                                     .append("(SELECT ").append("recipients").append(" FROM ").append("messages").append(" WHERE ")
                                                     .append("thread_id").append(" = old.").append("thread_id").append(" AND ")
                                                     .append("messagestatus").append(" <> ").append(402).append(" AND ")
                                                     .append("subtype").append(" <> ").append(210).append(" AND ")
                                                     .append("subtype").append(" <> ").append(202).append(" ORDER BY ")
                                                     .append("modified").append(" DESC LIMIT 1)").append(", ")
                                                     .append("sender").append(" = ")
                                                     .append("(SELECT ").append("sender").append(" FROM ").append("messages").append(" WHERE ")
                                                     .append("thread_id").append(" = old.").append("thread_id").append(" AND ")
                                                     .append("messagestatus").append(" <> ").append(402).append(" AND ")
                                                     .append("subtype").append(" <> ").append(210).append(" AND ")
                                                     .append("subtype").append(" <> ").append(202).append(" ORDER BY ")
                                                     .append("modified").append(" DESC LIMIT 1)").append(", ")
                                                     .append("subtype").append(" = ")
                                                     .append("(SELECT ").append("subtype").append(" FROM ").append("messages").append(" WHERE ")
                                                     .append("thread_id").append(" = old.").append("thread_id").append(" AND ")
                                                     .append("messagestatus").append(" <> ").append(402).append(" AND ")
                                                     .append("subtype").append(" <> ").append(210).append(" AND ")
                                                     .append("subtype").append(" <> ").append(202).append(" ORDER BY ")
                                                     .append("modified").append(" DESC LIMIT 1)").append(", ")
                                                     .append("text").append(" = ")
                                                     .append("(SELECT ").append("text").append(" FROM ").append("messages").append(" WHERE ")
                                                     .append("thread_id").append(" = old.").append("thread_id").append(" AND ")
                                                     .append("messagestatus").append(" <> ").append(402).append(" AND ")
                                                     .append("subtype").append(" <> ").append(210).append(" AND ")
                                                     .append("subtype").append(" <> ").append(202).append(" ORDER BY ")
                                                     .append("modified").append(" DESC LIMIT 1)").append(" WHERE ")
                                                     .append("_id").append(" = new.").append("thread_id").append("; ")
                                                     .append("END;");
   }

   /**
    * After a subtype-210 row is inserted into a thread other than 1, resets the thread summary
    * when the thread holds no live row outside subtypes 210 and 202 but does hold a live row of
    * subtype 210 or 202. Live means a status other than 402. The second count includes the
    * inserted row itself, so any inserted row not at 402 satisfies it.
    */
   public static final StringBuilder MSG_AGGREGATION_ID_INSERT_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER msgAggIdUpdateOnMsgCreate AFTER INSERT ON ");
   static
   {
      MSG_AGGREGATION_ID_INSERT_TRIGGER_SQL.append("messages").append(" for each row ");
      // Example: thread 12, whose other rows are all at 402, gets a new subtype-210 row. The first
      // count is 0 and the second is 1, so the reset runs.
      MSG_AGGREGATION_ID_INSERT_TRIGGER_SQL.append("WHEN ").append(" new.").append("thread_id")
                                           .append(" <> ").append(1)
                                           .append(" AND new.").append("subtype")
                                           .append(" = ").append(210).append(" AND ")
                                           .append("(SELECT COUNT(").append("_id").append(")")
                                           .append(" FROM ").append("messages")
                                           .append(" WHERE ").append("thread_id")
                                           .append(" = new.").append("thread_id")
                                           .append(" AND ").append("messagestatus")
                                           .append(" <> ").append(402)
                                           .append(" AND ").append("subtype")
                                           .append(" <> ").append(210)
                                           .append(" AND ").append("subtype")
                                           .append(" <> ").append(202)
                                           .append(") = 0").append(" AND ")
                                           .append("(SELECT COUNT(").append("_id").append(")")
                                           .append(" FROM ").append("messages")
                                           .append(" WHERE ").append("thread_id")
                                           .append(" = new.").append("thread_id")
                                           .append(" AND ").append("messagestatus")
                                           .append(" <> ").append(402)
                                           .append(" AND (").append("subtype")
                                           .append(" = ").append(210)
                                           .append(" OR ").append("subtype")
                                           .append(" = ").append(202)
                                           .append(" ) ")
                                           .append(") > 0");
      // message_id becomes the newest row not at 402 of any subtype, which can be the row just
      // inserted. The other columns get literals: modified 0, no attachments, subtype 210,
      // one-space text, draft_new_message_key 1, and zero for favourite, both counters and error
      // type. resetThreadDraft writes a similar state from Java.
      MSG_AGGREGATION_ID_INSERT_TRIGGER_SQL.append(" BEGIN ").append("UPDATE ").append("threads").append(" SET ")
                                           .append("message_id").append(" = ").append("(SELECT ")
                                           .append("_id").append(" FROM ")
                                           .append("messages").append(" WHERE ")
                                           .append("thread_id").append(" = new.")
                                           .append("thread_id").append(" AND ")
                                           .append("messagestatus").append(" <> ")
                                           .append(402).append(" ORDER BY ")
                                           .append("modified").append(" DESC LIMIT 1)")
                                           .append(", ").append("modified").append(" = ").append(0).append(", ")
                                           .append("attchmentcount").append(" = ")
                                           .append(0).append(", ")
                                           .append("subtype").append(" = ").append(210).append(", ")
                                           .append("text").append(" = ").append("' '").append(", ")
                                           .append("draft_new_message_key").append(" = ")
                                           .append(1).append(", ")
                                           .append("favourite").append(" = ")
                                           .append(0).append(", ")
                                           .append("favoritemessagescount").append(" = ").append(0).append(", ")
                                           .append("unreadmessagecount").append(" = ").append(0).append(", ")
                                           .append("errortype").append(" = ")
                                           .append(0)
                                           .append(" WHERE ")
                                           .append("_id").append(" = new.").append("thread_id").append("; ")
                                           .append("END;");
   }


   /**
    * The mark-as-deleted counterpart of MSG_AGGREGATION_ID_INSERT_TRIGGER_SQL. When a row in a
    * thread other than 1 is marked 402 in place and the thread is left with live rows only of
    * subtype 210 or 202, it applies the same reset. Its count tests sit between those of
    * THREAD_LAST_MODIFIED_MARK_AS_DELETE_TRIGGER_SQL, which needs a live ordinary row to remain,
    * and THREAD_DELETE_ON_MARK_AS_DELETE_TRIGGER_SQL, which needs no live row at all.
    */
   public static final StringBuilder THREAD_LAST_MODIFIED_LAST_MSG_MARK_AS_DELETE_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER threadLastModifedMsgUpdateOnLastMsgMarkAsDeleteTrigger AFTER UPDATE ON ");
   static
   {
      THREAD_LAST_MODIFIED_LAST_MSG_MARK_AS_DELETE_TRIGGER_SQL.append("messages")
                                                              .append(" for each row ");
      // Example: thread 20 has one ordinary message and one subtype-210 row. Marking the ordinary
      // one 402 gives counts of 0 and 1, so the thread is reset and message_id points at the 210
      // row, the newest row not at 402.
      THREAD_LAST_MODIFIED_LAST_MSG_MARK_AS_DELETE_TRIGGER_SQL.append("WHEN ")
                                                              .append("new.").append("messagestatus")
                                                              .append(" = ").append(402)
                                                              .append(" AND ")
                                                              .append("old.").append("thread_id")
                                                              .append(" = ").append("new.").append("thread_id")
                                                              .append(" AND ")
                                                              .append("old.").append("thread_id")
                                                              .append(" <> ").append(1)
                                                              .append(" AND ")
                                                              .append("(SELECT COUNT(")
                                                              .append("_id").append(")")
                                                              .append(" FROM ").append("messages")
                                                              .append(" WHERE ")
                                                              .append("thread_id").append(" = old.").append("thread_id")
                                                              .append(" AND ").append("messagestatus")
                                                              .append(" <> ").append(402)
                                                              .append(" AND ").append("subtype")
                                                              .append(" <> ").append(210)
                                                              .append(" AND ").append("subtype")
                                                              .append(" <> ").append(202)
                                                              .append(") = 0").append(" AND ")
                                                              .append("(SELECT COUNT(").append("_id").append(")")
                                                              .append(" FROM ").append("messages")
                                                              .append(" WHERE ").append("thread_id")
                                                              .append(" = old.").append("thread_id")
                                                              .append(" AND ").append("messagestatus")
                                                              .append(" <> ").append(402)
                                                              .append(" AND (").append("subtype")
                                                              .append(" = ").append(210)
                                                              .append(" OR ").append("subtype")
                                                              .append(" = ").append(202)
                                                              .append(" ) ")
                                                              .append(") > 0");
      // The body matches MSG_AGGREGATION_ID_INSERT_TRIGGER_SQL except that it selects with
      // old.thread_id and updates the thread named by new.thread_id; the WHEN clause requires
      // these to be equal.
      THREAD_LAST_MODIFIED_LAST_MSG_MARK_AS_DELETE_TRIGGER_SQL.append(" BEGIN ").append("UPDATE ")
                                                              .append("threads")
                                                              .append(" SET ")
                                                              .append("message_id").append(" = ")
                                                              .append("(SELECT ")
                                                              .append("_id").append(" FROM ")
                                                              .append("messages").append(" WHERE ")
                                                              .append("thread_id").append(" = old.").append("thread_id")
                                                              .append(" AND ")
                                                              .append("messagestatus").append(" <> ")
                                                              .append(402).append(" ORDER BY ")
                                                              .append("modified").append(" DESC LIMIT 1)")
                                                              .append(", ").append("modified").append(" = ").append(0).append(", ")
                                                              .append("attchmentcount").append(" = ")
                                                              .append(0).append(", ")
                                                              .append("subtype").append(" = ").append(210).append(", ")
                                                              .append("text").append(" = ").append("' '").append(", ")
                                                              .append("draft_new_message_key").append(" = ")
                                                              .append(1).append(", ")
                                                              .append("favourite").append(" = ")
                                                              .append(0).append(", ")
                                                              .append("favoritemessagescount").append(" = ").append(0).append(", ")
                                                              .append("unreadmessagecount").append(" = ")
                                                              .append(0).append(", ")
                                                              .append("errortype").append(" = ")
                                                              .append(0)
                                                              .append(" WHERE ")
                                                              .append("_id").append(" = ").append("new.").append("thread_id").append("; ")
                                                              .append("END;");
   }

   /**
    * A trigger on threads, not messages. After a thread's message_id changes, copies message_id
    * and modified into the thread's threadsfilter row with thread_filter 1003, provided the old
    * and new messagetype are both 104, the new status is not 402, and the thread is not 1. It
    * fires from the summary rewrites made by the messages triggers, because SQLite runs triggers
    * set off by statements inside other triggers.
    */
   public static final StringBuilder UPDATE_CALLS_FILTER_MARK_AS_DELETE_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER updateCallsFilterOnMsgMarkAsDeleteTrigger AFTER UPDATE ON ");
   static
   {
      UPDATE_CALLS_FILTER_MARK_AS_DELETE_TRIGGER_SQL.append("threads").append(" for each row ");
      // Updates that keep message_id, such as resetThreadDraft's, leave the filter row alone. So
      // does a summary that switches to or from type 104.
      UPDATE_CALLS_FILTER_MARK_AS_DELETE_TRIGGER_SQL.append("WHEN ")
                                                    .append("new.").append("message_id")
                                                    .append(" <> ").append("old.").append("message_id").append(" AND ")
                                                    .append("old.").append("messagetype")
                                                    .append(" = ").append(104)
                                                    .append(" AND ").append("new.").append("messagestatus")
                                                    .append(" <> ").append(402).append(" AND ").append("new.")
                                                    .append("_id").append(" <> ").append(1)
                                                    .append(" AND ")
                                                    .append("new.")
                                                    .append("messagetype")
                                                    .append(" = ")
                                                    .append(104);
      // Only an existing row with this thread_id and filter value is updated; the trigger creates
      // no threadsfilter row.
      UPDATE_CALLS_FILTER_MARK_AS_DELETE_TRIGGER_SQL.append(" BEGIN ").append("UPDATE ")
                                                    .append("threadsfilter").append(" SET ").append("message_id")
                                                    .append(" = new.").append("message_id").append(", ")
                                                    .append("modified").append(" = new.").append("modified")
                                                    .append(" WHERE ")
                                                    .append("thread_id").append(" = old.").append("_id").append(" AND ")
                                                    .append("thread_filter").append(" = ").append(1003)
                                                    .append("; ")
                                                    .append("END;");
   }

   /**
    * The same pattern for types 101 or 102 and the threadsfilter row with thread_filter 1002. The
    * old and new type must each be 101 or 102, so a switch from 101 to 102 still qualifies.
    */
   public static final StringBuilder UPDATE_MESSAGES_FILTER_MARK_AS_DELETE_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER updateMessagesFilterOnMsgMarkAsDeleteTrigger AFTER UPDATE ON ");
   static
   {
      UPDATE_MESSAGES_FILTER_MARK_AS_DELETE_TRIGGER_SQL.append("threads").append(" for each row ");
      // Each OR pair sits in its own parentheses, so it cannot escape the surrounding AND chain.
      UPDATE_MESSAGES_FILTER_MARK_AS_DELETE_TRIGGER_SQL.append("WHEN ")
                                                       .append("new.").append("message_id")
                                                       .append(" <> ").append("old.").append("message_id")
                                                       .append(" AND ")
                                                       .append("(old.").append("messagetype")
                                                       .append(" = ").append(101)
                                                       .append(" OR old.")
                                                       .append("messagetype")
                                                       .append(" = ").append(102)
                                                       .append(")")
                                                       .append(" AND ")
                                                       .append("new.").append("messagestatus")
                                                       .append(" <> ").append(402)
                                                       .append(" AND ").append("new.").append("_id")
                                                       .append(" <> ").append(1)
                                                       .append(" AND ")
                                                       .append("(").append("new.").append("messagetype")
                                                       .append(" = ").append(101)
                                                       .append(" OR ").append("new.").append("messagetype")
                                                       .append(" = ").append(102)
                                                       .append(")");
      UPDATE_MESSAGES_FILTER_MARK_AS_DELETE_TRIGGER_SQL.append(" BEGIN ").append("UPDATE ")
                                                       .append("threadsfilter")
                                                       .append(" SET ")
                                                       .append("message_id").append(" = new.").append("message_id").append(", ")
                                                       .append("modified").append(" = new.").append("modified")
                                                       .append(" WHERE ")
                                                       .append("thread_id").append(" = old.").append("_id")
                                                       .append(" AND ").append("thread_filter").append(" = ").append(1002)
                                                       .append("; ")
                                                       .append("END;");
   }

   /**
    * The same pattern for types 100 or 105 and thread_filter 1001. Example: a thread whose summary
    * moves from a type-100 message to a type-105 one updates its 1001 row; moving to a type-104
    * message does not.
    */
   public static final StringBuilder UPDATE_VOICE_FILTER_MARK_AS_DELETE_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER updateVoiceFilterOnMsgMarkAsDeleteTrigger AFTER UPDATE ON ");
   static
   {
      UPDATE_VOICE_FILTER_MARK_AS_DELETE_TRIGGER_SQL.append("threads").append(" for each row ");
      UPDATE_VOICE_FILTER_MARK_AS_DELETE_TRIGGER_SQL.append("WHEN ")
                                                    .append("new.").append("message_id")
                                                    .append(" <> ").append("old.").append("message_id")
                                                    .append(" AND ")
                                                    .append("(old.").append("messagetype")
                                                    .append(" = ").append(100)
                                                    .append(" OR ").append("old.").append("messagetype")
                                                    .append(" = ").append(105)
                                                    .append(")")
                                                    .append(" AND ").append("new.").append("messagestatus")
                                                    .append(" <> ").append(402)
                                                    .append(" AND (").append("new.").append("messagetype")
                                                    .append(" = ").append(100)
                                                    .append(" OR ").append("new.").append("messagetype")
                                                    .append(" = ").append(105)
                                                    .append(")")
                                                    .append(" AND ").append("new.").append("_id")
                                                    .append(" <> ").append(1);
      UPDATE_VOICE_FILTER_MARK_AS_DELETE_TRIGGER_SQL.append(" BEGIN ").append("UPDATE ")
                                                    .append("threadsfilter")
                                                    .append(" SET ")
                                                    .append("message_id").append(" = new.").append("message_id").append(", ")
                                                    .append("modified").append(" = new.").append("modified")
                                                    .append(" WHERE ")
                                                    .append("thread_id").append(" = old.").append("_id")
                                                    .append(" AND ").append("thread_filter").append(" = ").append(1001)
                                                    .append("; ")
                                                    .append("END;");
   }

   /**
    * The same pattern, keyed on favourite rather than type: both the old and the new summary must
    * have favourite 1, and the 1004 filter row takes the new message_id and modified.
    */
   public static final StringBuilder UPDATE_FAVORITE_FILTER_MARK_AS_DELETE_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER updateFavoriteFilterOnMsgMarkAsDeleteTrigger AFTER UPDATE ON ");
   static
   {
      UPDATE_FAVORITE_FILTER_MARK_AS_DELETE_TRIGGER_SQL.append("threads").append(" for each row ");
      UPDATE_FAVORITE_FILTER_MARK_AS_DELETE_TRIGGER_SQL.append("WHEN ")
                                                       .append("new.").append("message_id")
                                                       .append(" <> ").append("old.").append("message_id")
                                                       .append(" AND ")
                                                       .append("old.").append("favourite")
                                                       .append(" = 1")
                                                       .append(" AND ")
                                                       .append("new.").append("messagestatus")
                                                       .append(" <> ").append(402)
                                                       .append(" AND ")
                                                       .append("new.")
                                                       .append("_id")
                                                       .append(" <> ")
                                                       .append(1)
                                                       .append(" AND ")
                                                       .append("new.")
                                                       .append("favourite")
                                                       .append(" = 1");
      UPDATE_FAVORITE_FILTER_MARK_AS_DELETE_TRIGGER_SQL.append(" BEGIN ").append("UPDATE ")
                                                       .append("threadsfilter")
                                                       .append(" SET ")
                                                       .append("message_id").append(" = new.").append("message_id").append(", ")
                                                       .append("modified").append(" = new.").append("modified")
                                                       .append(" WHERE ")
                                                       .append("thread_id").append(" = old.").append("_id")
                                                       .append(" AND ")
                                                       .append("thread_filter").append(" = ").append(1004)
                                                       .append("; ")
                                                       .append("END;");
   }

   /**
    * After any update that leaves a row at 402 in a thread other than 1, deletes that thread row
    * when no row in it has another status. The statement has no FOR EACH ROW, which makes no
    * difference because SQLite supports only row triggers. It uses old.thread_id, so the thread
    * checked is the one the row was in before the update.
    */
   public static final StringBuilder THREAD_DELETE_ON_MARK_AS_DELETE_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER threadDeleteOnMsgMarkAsDeleteTrigger AFTER UPDATE ON ");
   static
   {
      THREAD_DELETE_ON_MARK_AS_DELETE_TRIGGER_SQL.append("messages").append(" WHEN ");
      THREAD_DELETE_ON_MARK_AS_DELETE_TRIGGER_SQL.append("new.").append("messagestatus")
                                                 .append(" = ").append(402).append(" AND ")
                                                 .append("old.").append("thread_id")
                                                 .append(" <> ").append(1).append(" AND ")
                                                 .append("(SELECT COUNT(").append("_id").append(") ").append("FROM ")
                                                 .append("messages").append(" WHERE ")
                                                 .append("thread_id").append(" = old.").append("thread_id").append(" AND ")
                                                 .append("messagestatus").append(" <> ").append(402).append(") = 0 ");
      THREAD_DELETE_ON_MARK_AS_DELETE_TRIGGER_SQL.append(" BEGIN ").append("DELETE FROM ").append("threads").append(" WHERE ")
                                                 .append("_id").append(" = old.").append("thread_id").append("; ")
                                                 .append("END;");
   }

   /**
    * After a physical delete, deletes the row's thread when nothing left in it has a status other
    * than 402. Thread 1 is not excluded here, unlike in the mark-as-deleted variant.
    */
   public static final StringBuilder THREAD_DELETE_ON_MSG_DELETE_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER threadDeleteOnMsgDeleteTrigger AFTER DELETE ON ");
   static
   {
      THREAD_DELETE_ON_MSG_DELETE_TRIGGER_SQL.append("messages").append(" WHEN ");
      // The deleted row is already gone when this runs, so it does not count. Example: deleting
      // the only two rows of thread 7 deletes the thread row after the second delete; after the
      // first, the other row still counts.
      THREAD_DELETE_ON_MSG_DELETE_TRIGGER_SQL.append("(SELECT COUNT(").append("_id").append(") ").append("FROM ")
                                             .append("messages").append(" WHERE ")
                                             .append("thread_id").append(" = old.").append("thread_id").append(" AND ")
                                             .append("messagestatus").append(" <> ").append(402).append(") = 0 ");
      THREAD_DELETE_ON_MSG_DELETE_TRIGGER_SQL.append(" BEGIN ").append("DELETE FROM ").append("threads").append(" WHERE ")
                                             .append("_id").append(" = old.").append("thread_id").append("; ")
                                             .append("END;");
   }

   /**
    * Every insert into thread 1 repoints thread 1's summary at the new row, whatever the row's own
    * time or subtype. It writes the fixed modified constant and the one-space text used by the
    * other thread-1 triggers.
    */
   public static final StringBuilder DRAFTS_THREAD_SHOW_ON_INSERT_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER draftsThreadShowOnInsertTrigger AFTER INSERT ON ");
   static
   {
      DRAFTS_THREAD_SHOW_ON_INSERT_TRIGGER_SQL.append("messages").append(" for each row ");
      DRAFTS_THREAD_SHOW_ON_INSERT_TRIGGER_SQL.append("WHEN ").append("new.").append("thread_id").append(" = ").append(1).append(" BEGIN ");
      DRAFTS_THREAD_SHOW_ON_INSERT_TRIGGER_SQL.append("UPDATE ").append("threads").append(" SET ")
                                              .append("message_id").append(" = new.").append("_id").append(", ")
                                              .append("modified").append(" = ").append(4510159200000L).append(", ")
                                              .append("text").append(" = ").append("' '").append(" WHERE ")
                                              .append("_id").append(" = ").append(1).append("; ")
                                              .append("END;");
   }

   /**
    * When a row of thread 1 is marked 402 and thread 1 keeps no row other than message 1 that is
    * not at 402, points thread 1 back at message 1 with the same literals as
    * DRAFTS_THREAD_FAKE_DELETE_UPDATE_TRIGGER_SQL.
    */
   public static final StringBuilder DRAFTS_THREAD_FAKE_DELETE_ON_MARK_AS_DELETE_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER draftsThreadFakeDeleteOnMsgMarkAsDeleteTrigger AFTER UPDATE ON ");
   static
   {
      DRAFTS_THREAD_FAKE_DELETE_ON_MARK_AS_DELETE_TRIGGER_SQL.append("messages").append(" for each row ");
      // Example: thread 1 holds messages 1 and 44. Marking 44 402 leaves a count of 0, because
      // message 1 is excluded, so thread 1 is reset.
      DRAFTS_THREAD_FAKE_DELETE_ON_MARK_AS_DELETE_TRIGGER_SQL.append("WHEN ").append("new.").append("messagestatus")
                                                             .append(" = ").append(402).append(" AND ")
                                                             .append("old.").append("thread_id").append(" = ").append(1)
                                                             .append(" AND ")
                                                             .append("(SELECT COUNT(").append("_id").append(") ")
                                                             .append("FROM ").append("messages").append(" WHERE ").append("thread_id").append(" = ")
                                                             .append(1).append(" AND ").append("_id").append(" <> ").append(1)
                                                             .append(" AND ")
                                                             .append("messagestatus").append(" <> ").append(402).append(") = 0 ");
      DRAFTS_THREAD_FAKE_DELETE_ON_MARK_AS_DELETE_TRIGGER_SQL.append(" BEGIN ").append("UPDATE ").append("threads").append(" SET ")
                                                             .append("message_id").append(" = ").append(1).append(", ")
                                                             .append("modified").append(" = ").append(4510159200000L).append(", ")
                                                             .append("text").append(" = ").append("' '").append(" WHERE ")
                                                             .append("_id").append(" = ").append(1).append("; ")
                                                             .append("END;");
   }

   /**
    * Every physical delete of a message removes its messagefreetext and attachments rows. There is
    * no WHEN clause, so it runs for rows at any status, including those whose child rows
    * ATT_AND_FT_DELETE_ON_MARK_AS_DELETE_TRIGGER_SQL already removed.
    */
   public static final StringBuilder ATT_AND_FT_DELETE_ON_MSG_DELETE_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER attAndFtDeleteOnMsgDeleteTrigger AFTER DELETE ON ");
   static
   {
      ATT_AND_FT_DELETE_ON_MSG_DELETE_TRIGGER_SQL.append("messages").append(" BEGIN ");
      ATT_AND_FT_DELETE_ON_MSG_DELETE_TRIGGER_SQL.append("DELETE FROM ").append("messagefreetext").append(" WHERE ")
                                                 .append("message_id").append(" = old.").append("_id").append("; ")
                                                 .append("DELETE FROM ").append("attachments").append(" WHERE ")
                                                 .append("message_id").append(" = old.").append("_id").append("; ")
                                                 .append("END;");
   }

   /**
    * Deleting a row still at 401 takes one off its thread's unreadmessagecount. A row marked 402
    * is no longer at 401, so it is not counted down a second time here.
    */
   public static final StringBuilder THREAD_UNREAD_COUNT_ON_MSG_DELETE_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER threadUnreadMsgCountUpdateOnMsgDeleteTrigger AFTER DELETE ON ");
   static
   {
      THREAD_UNREAD_COUNT_ON_MSG_DELETE_TRIGGER_SQL.append("messages").append(" for each row ");
      THREAD_UNREAD_COUNT_ON_MSG_DELETE_TRIGGER_SQL.append("WHEN ")
                                                   .append("old.").append("messagestatus")
                                                   .append(" = ").append(401)
                                                   .append(" BEGIN ");
      THREAD_UNREAD_COUNT_ON_MSG_DELETE_TRIGGER_SQL.append("UPDATE ").append("threads").append(" SET ")
                                                   .append("unreadmessagecount").append(" = ")
                                                   .append("unreadmessagecount").append(" - 1")
                                                   .append(" WHERE ")
                                                   .append("_id").append(" = old.").append("thread_id").append("; ")
                                                   .append("END;");
   }

   /**
    * Deleting a favourite that is not at 402 takes one off its thread's favourite count. The 402
    * test avoids a second decrement for rows that THREAD_FAV_MARK_AS_DELETE_TRIGGER_SQL already
    * subtracted.
    */
   public static final StringBuilder THREAD_FAV_COUNT_ON_MSG_DELETE_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER threadFavMsgCountUpdateOnMsgDeleteTrigger AFTER DELETE ON ");
   static
   {
      THREAD_FAV_COUNT_ON_MSG_DELETE_TRIGGER_SQL.append("messages").append(" for each row ");
      THREAD_FAV_COUNT_ON_MSG_DELETE_TRIGGER_SQL.append("WHEN ")
                                                .append("old.").append("favourite")
                                                .append(" = 1")
                                                .append(" AND ").append("old.").append("messagestatus")
                                                .append(" <> ").append(402).append(" BEGIN ");
      THREAD_FAV_COUNT_ON_MSG_DELETE_TRIGGER_SQL.append("UPDATE ").append("threads").append(" SET ")
                                                .append("favoritemessagescount").append(" = ")
                                                .append("favoritemessagescount").append(" - 1")
                                                .append(" WHERE ")
                                                .append("_id").append(" = old.").append("thread_id").append("; ")
                                                .append("END;");
   }

   /**
    * After a physical delete of the row a thread shows as its summary, rebuilds the summary from
    * the newest remaining row that is not at 402 and is not subtype 210 or 202. This happens only
    * when such a row exists and the deleted row was itself none of those. The last test compares
    * the thread's message_id with old._id, so deleting any other row of the thread leaves the
    * summary unchanged.
    */
   public static final StringBuilder THREAD_LAST_MODIFIED_ON_MAP_DELETE_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER threadLastModifiedMsgUpdateOnMapDeleteTrigger AFTER DELETE ON ");
   static
   {
      THREAD_LAST_MODIFIED_ON_MAP_DELETE_TRIGGER_SQL.append("messages").append(" for each row ");
      // Example: thread 3 shows message 50. Deleting 50 while another live ordinary message
      // remains rebuilds the summary from the newest of them; deleting message 49 changes nothing.
      THREAD_LAST_MODIFIED_ON_MAP_DELETE_TRIGGER_SQL.append("WHEN ")
                                                    .append("old.").append("messagestatus")
                                                    .append(" <> ").append(402)
                                                    .append(" AND ")
                                                    .append("old.").append("subtype")
                                                    .append(" <> ").append(210)
                                                    .append(" AND old.").append("subtype")
                                                    .append(" <> ").append(202)
                                                    .append(" AND ")
                                                    .append("(SELECT COUNT(").append("_id")
                                                    .append(") FROM ").append("messages")
                                                    .append(" WHERE ").append("thread_id")
                                                    .append(" = old.").append("thread_id")
                                                    .append(" AND ").append("messagestatus")
                                                    .append(" <> ").append(402)
                                                    .append(" AND ").append("subtype")
                                                    .append(" <> ").append(210)
                                                    .append(" AND ").append("subtype")
                                                    .append(" <> ").append(202)
                                                    .append(") > 0")
      .append(" AND ").append("(SELECT ").append("message_id").append(" FROM ")
                                                    .append("threads").append(" WHERE ")
                                                    .append("_id").append(" = old.").append("thread_id")
                                                    .append(")").append(" = old.").append("_id");
      // As in the mark-as-deleted rebuild, each column has its own copy of the newest-row
      // subquery; keep their filters and ordering identical when changing any of them.
      THREAD_LAST_MODIFIED_ON_MAP_DELETE_TRIGGER_SQL.append(" BEGIN ").append("UPDATE ")
                                                    .append("threads")
                                                    .append(" SET ")
                                                    .append("message_id")
                                                    .append(" = ").append("(SELECT ").append("_id")
                                                    .append(" FROM ").append("messages")
                                                    .append(" WHERE ").append("thread_id")
                                                    .append(" = old.").append("thread_id")
                                                    .append(" AND ").append("messagestatus")
                                                    .append(" <> ").append(402)
                                                    .append(" AND ").append("subtype")
                                                    .append(" <> ").append(210)
                                                    .append(" AND ").append("subtype")
                                                    .append(" <> ").append(202)
                                                    .append(" ORDER BY ").append("modified")
                                                    .append(" DESC LIMIT 1)").append(", ")
                                                    .append("modified")
                                                    .append(" = ").append("(SELECT ")
                                                    .append("modified").append(" FROM ")
                                                    .append("messages").append(" WHERE ")
                                                    .append("thread_id").append(" = old.")
                                                    .append("thread_id").append(" AND ")
                                                    .append("messagestatus").append(" <> ")
                                                    .append(402).append(" AND ")
                                                    .append("subtype").append(" <> ")
                                                    .append(210).append(" AND ")
                                                    .append("subtype").append(" <> ")
                                                    .append(202).append(" ORDER BY ")
                                                    .append("modified").append(" DESC LIMIT 1) ").append(", ")
                                                    .append("sender").append(" = ")
                                                    .append("(SELECT ").append("sender").append(" FROM ")
                                                    .append("messages").append(" WHERE ")
                                                    .append("thread_id").append(" = old.")
                                                    .append("thread_id").append(" AND ")
                                                    .append("messagestatus").append(" <> ")
                                                    .append(402).append(" AND ")
                                                    .append("subtype").append(" <> ")
                                                    .append(210).append(" AND ")
                                                    .append("subtype").append(" <> ")
                                                    .append(202).append(" ORDER BY ")
                                                    .append("modified").append(" DESC LIMIT 1)").append(", ")
                                                    .append("recipients").append(" = ")
                                                    .append("(SELECT ").append("recipients").append(" FROM ")
                                                    .append("messages").append(" WHERE ")
                                                    .append("thread_id").append(" = old.")
                                                    .append("thread_id").append(" AND ")
                                                    .append("messagestatus").append(" <> ")
                                                    .append(402).append(" AND ")
                                                    .append("subtype").append(" <> ")
                                                    .append(210).append(" AND ")
                                                    .append("subtype").append(" <> ")
                                                    .append(202).append(" ORDER BY ")
                                                    .append("modified").append(" DESC LIMIT 1) ").append(", ")
                                                    .append("messagetype").append(" = ")
                                                    .append("(SELECT ").append("messagetype").append(" FROM ")
                                                    .append("messages").append(" WHERE ")
                                                    .append("thread_id").append(" = old.")
                                                    .append("thread_id").append(" AND ")
                                                    .append("messagestatus").append(" <> ")
                                                    .append(402).append(" AND ")
                                                    .append("subtype").append(" <> ")
                                                    .append(210).append(" AND ")
                                                    .append("subtype").append(" <> ")
                                                    .append(202).append(" ORDER BY ")
                                                    .append("modified").append(" DESC LIMIT 1)").append(", ")
                                                    .append("subtype").append(" = ")
                                                    .append("(SELECT ").append("subtype").append(" FROM ")
                                                    .append("messages").append(" WHERE ")
                                                    .append("thread_id").append(" = old.")
                                                    .append("thread_id").append(" AND ")
                                                    .append("messagestatus").append(" <> ")
                                                    .append(402).append(" AND ")
                                                    .append("subtype").append(" <> ")
                                                    .append(210).append(" AND ")
                                                    .append("subtype").append(" <> ")
                                                    .append(202).append(" ORDER BY ")
                                                    .append("modified").append(" DESC LIMIT 1) ").append(", ")
                                                    .append("messagestatus").append(" = ")
                                                    .append("(SELECT ").append("messagestatus").append(" FROM ")
                                                    .append("messages").append(" WHERE ")
                                                    .append("thread_id").append(" = old.")
                                                    .append("thread_id").append(" AND ")
                                                    .append("messagestatus").append(" <> ")
                                                    .append(402).append(" AND ")
                                                    .append("subtype").append(" <> ")
                                                    .append(210).append(" AND ")
                                                    .append("subtype").append(" <> ")
                                                    .append(202).append(" ORDER BY ")
                                                    .append("modified").append(" DESC LIMIT 1)").append(", ")
                                                    .append("favourite").append(" = ")
                                                    .append("(SELECT ").append("favourite").append(" FROM ")
                                                    .append("messages").append(" WHERE ")
                                                    .append("thread_id").append(" = old.")
                                                    .append("thread_id").append(" AND ")
                                                    .append("messagestatus").append(" <> ")
                                                    .append(402).append(" AND ")
                                                    .append("subtype").append(" <> ")
                                                    .append(210).append(" AND ")
                                                    .append("subtype").append(" <> ")
                                                    .append(202).append(" ORDER BY ")
                                                    .append("modified").append(" DESC LIMIT 1) ").append(", ")
                                                    .append("text").append(" = ")
                                                    .append("(SELECT ").append("text").append(" FROM ")
                                                    .append("messages").append(" WHERE ")
                                                    .append("thread_id").append(" = old.")
                                                    .append("thread_id").append(" AND ")
                                                    .append("messagestatus").append(" <> ")
                                                    .append(402).append(" AND ")
                                                    .append("subtype").append(" <> ")
                                                    .append(210).append(" AND ")
                                                    .append("subtype").append(" <> ")
                                                    .append(202).append(" ORDER BY ")
                                                    .append("modified").append(" DESC LIMIT 1)").append(", ")
                                                    .append("attchmentcount").append(" = ")
                                                    .append("(SELECT ").append("attchmentcount").append(" FROM ")
                                                    .append("messages").append(" WHERE ")
                                                    .append("thread_id").append(" = old.")
                                                    .append("thread_id").append(" AND ")
                                                    .append("messagestatus").append(" <> ")
                                                    .append(402).append(" AND ")
                                                    .append("subtype").append(" <> ")
                                                    .append(210).append(" AND ")
                                                    .append("subtype").append(" <> ")
                                                    .append(202).append(" ORDER BY ")
                                                    .append("modified").append(" DESC LIMIT 1) ").append(", ")
                                                    .append("errortype").append(" = ")
                                                    .append("(SELECT ").append("errortype").append(" FROM ")
                                                    .append("messages").append(" WHERE ")
                                                    .append("thread_id").append(" = old.")
                                                    .append("thread_id").append(" AND ")
                                                    .append("messagestatus").append(" <> ")
                                                    .append(402).append(" AND ")
                                                    .append("subtype").append(" <> ")
                                                    .append(210).append(" AND ")
                                                    .append("subtype").append(" <> ")
                                                    .append(202).append(" ORDER BY ")
                                                    .append("modified").append(" DESC LIMIT 1) ")
                                                    .append(" WHERE ").append("_id").append(" = old.")
                                                    .append("thread_id").append("; ")
                                                    .append("END;");
   }

   /**
    * After a physical delete of a type-104 row not at 402, refreshes the thread's 1003 filter row
    * when exactly one live type-104 row remains in the thread. COUNT returns a single row, so the
    * ORDER BY and LIMIT in this condition do not change it. Example: deleting one of three calls
    * leaves 2 and changes nothing; deleting one of two copies the survivor's id and modified.
    */
   public static final StringBuilder UPDATE_CALLS_FILTER_ON_MSG_DELETE_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER updateCallsFilterOnMsgDeleteTrigger AFTER DELETE ON ");
   static
   {
      UPDATE_CALLS_FILTER_ON_MSG_DELETE_TRIGGER_SQL.append("messages")
                                                   .append(" for each row ");
      UPDATE_CALLS_FILTER_ON_MSG_DELETE_TRIGGER_SQL.append("WHEN ")
                                                   .append("old.").append("messagestatus")
                                                   .append(" <> ").append(402)
                                                   .append(" AND ")
                                                   .append("old.").append("messagetype")
                                                   .append(" = ").append(104)
                                                   .append(" AND ")
                                                   .append("(SELECT COUNT(").append("_id")
                                                   .append(") ")
                                                   .append(" FROM ").append("messages")
                                                   .append(" WHERE ").append("messagestatus")
                                                   .append(" <> ").append(402)
                                                   .append(" AND ").append("messagetype")
                                                   .append(" = ").append(104)
                                                   .append(" AND ").append("thread_id")
                                                   .append(" = old.").append("thread_id")
                                                   .append(" ORDER BY ").append("modified")
                                                   .append(" LIMIT 1) = 1 ");
      // Ascending order with LIMIT 1 selects the row with the smallest modified; given the count
      // of exactly 1, that row is the only candidate.
      UPDATE_CALLS_FILTER_ON_MSG_DELETE_TRIGGER_SQL.append("BEGIN ")
      .append("UPDATE ").append("threadsfilter")
      .append(" SET ").append("message_id").append(" = ")
      .append("(SELECT ").append("_id").append(" FROM ")
      .append("messages").append(" WHERE ")
      .append("messagestatus").append(" <> ")
      .append(402).append(" AND ")
      .append("messagetype").append(" = ")
      .append(104).append(" AND ")
      .append("thread_id").append(" = old.").append("thread_id")
      .append(" ORDER BY ").append("modified").append(" LIMIT 1)")
      .append(", ").append("modified").append(" = ").append("(SELECT ")
      .append("modified").append(" FROM ").append("messages")
      .append(" WHERE ").append("messagestatus").append(" <> ")
      .append(402).append(" AND ")
      .append("messagetype").append(" = ")
      .append(104).append(" AND ")
      .append("thread_id").append(" = old.").append("thread_id")
      .append(" ORDER BY ").append("modified").append(" LIMIT 1)")
      .append(" WHERE ").append("thread_id").append(" = old.")
      .append("thread_id").append(" AND ")
      .append("thread_filter").append(" = ").append(1003)
      .append("; ")
      .append("END;");
   }

   /**
    * The messages-filter version, for types 101 or 102 and thread_filter 1002, with the same
    * exactly-one rule. The type test is in parentheses; without them the OR would split the whole
    * AND chain and match type-102 rows of any status and thread.
    */
   public static final StringBuilder UPDATE_MESSAGES_FILTER_ON_MSG_DELETE_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER updateMessagesFilterOnMsgDeleteTrigger AFTER DELETE ON ");
   static
   {
      UPDATE_MESSAGES_FILTER_ON_MSG_DELETE_TRIGGER_SQL.append("messages")
                                                      .append(" for each row ");
      UPDATE_MESSAGES_FILTER_ON_MSG_DELETE_TRIGGER_SQL.append("WHEN ")
                                                      .append("old.").append("messagestatus")
                                                      .append(" <> ").append(402)
                                                      .append(" AND ")
                                                      .append("(old.").append("messagetype")
                                                      .append(" = ").append(101)
                                                      .append(" OR old.").append("messagetype")
                                                      .append(" = ").append(102)
                                                      .append(")")
                                                      .append(" AND ")
                                                      .append("(SELECT COUNT(").append("_id")
                                                      .append(") ")
                                                      .append(" FROM ").append("messages")
                                                      .append(" WHERE ").append("messagestatus")
                                                      .append(" <> ").append(402)
                                                      .append(" AND (").append("messagetype")
                                                      .append(" = ").append(101)
                                                      .append(" OR ").append("messagetype")
                                                      .append(" = ").append(102)
                                                      .append(")").append(" AND ").append("thread_id")
                                                      .append(" = old.").append("thread_id")
                                                      .append(" ORDER BY ").append("modified")
                                                      .append(" LIMIT 1) = 1 ");
      UPDATE_MESSAGES_FILTER_ON_MSG_DELETE_TRIGGER_SQL.append("BEGIN ")
      .append("UPDATE ").append("threadsfilter")
      .append(" SET ").append("message_id").append(" = ")
      .append("(SELECT ").append("_id").append(" FROM ")
      .append("messages").append(" WHERE ")
      .append("messagestatus").append(" <> ")
      .append(402).append(" AND ")
      .append("(").append("messagetype").append(" = ")
      .append(101).append(" OR ")
      .append("messagetype").append(" = ")
      .append(102).append(")")
      .append(" AND ").append("thread_id").append(" = old.").append("thread_id")
      .append(" ORDER BY ").append("modified").append(" LIMIT 1)")
      .append(", ").append("modified").append(" = ").append("(SELECT ")
      .append("modified").append(" FROM ").append("messages")
      .append(" WHERE ").append("messagestatus").append(" <> ")
      .append(402).append(" AND ").append("(")
      .append("messagetype").append(" = ").append(101)
      .append(" OR ").append("messagetype").append(" = ")
      .append(102).append(")").append(" AND ")
      .append("thread_id").append(" = old.").append("thread_id")
      .append(" ORDER BY ").append("modified").append(" LIMIT 1)")
      .append(" WHERE ").append("thread_id").append(" = old.")
      .append("thread_id").append(" AND ")
      .append("thread_filter").append(" = ").append(1002)
      .append("; ")
      .append("END;");
   }

   /**
    * The voice-filter version, for types 100 or 105 and thread_filter 1001, with the same
    * exactly-one rule and the same parenthesised type test.
    */
   public static final StringBuilder UPDATE_VOICE_FILTER_ON_MSG_DELETE_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER updateVoiceFilterOnMsgDeleteTrigger AFTER DELETE ON ");
   static
   {
      UPDATE_VOICE_FILTER_ON_MSG_DELETE_TRIGGER_SQL.append("messages")
                                                   .append(" for each row ");
      UPDATE_VOICE_FILTER_ON_MSG_DELETE_TRIGGER_SQL.append("WHEN ")
                                                   .append("old.").append("messagestatus")
                                                   .append(" <> ").append(402)
                                                   .append(" AND ")
                                                   .append("(old.").append("messagetype")
                                                   .append(" = ").append(100)
                                                   .append(" OR old.").append("messagetype")
                                                   .append(" = ").append(105)
                                                   .append(")").append(" AND ")
                                                   .append("(SELECT COUNT(").append("_id")
                                                   .append(") ")
                                                   .append(" FROM ").append("messages")
                                                   .append(" WHERE ").append("messagestatus")
                                                   .append(" <> ").append(402)
                                                   .append(" AND (").append("messagetype")
                                                   .append(" = ").append(100)
                                                   .append(" OR ").append("messagetype")
                                                   .append(" = ").append(105)
                                                   .append(")").append(" AND ").append("thread_id")
                                                   .append(" = old.").append("thread_id")
                                                   .append(" ORDER BY ").append("modified")
                                                   .append(" LIMIT 1) = 1 ");
      UPDATE_VOICE_FILTER_ON_MSG_DELETE_TRIGGER_SQL.append("BEGIN ")
      .append("UPDATE ").append("threadsfilter")
      .append(" SET ").append("message_id").append(" = ")
      .append("(SELECT ").append("_id").append(" FROM ")
      .append("messages").append(" WHERE ")
      .append("messagestatus").append(" <> ")
      .append(402).append(" AND ")
      .append("(").append("messagetype").append(" = ")
      .append(100).append(" OR ")
      .append("messagetype").append(" = ")
      .append(105).append(")")
      .append(" AND ").append("thread_id").append(" = old.").append("thread_id")
      .append(" ORDER BY ").append("modified").append(" LIMIT 1)")
      .append(", ").append("modified").append(" = ").append("(SELECT ")
      .append("modified").append(" FROM ").append("messages")
      .append(" WHERE ").append("messagestatus").append(" <> ")
      .append(402).append(" AND ").append("(")
      .append("messagetype").append(" = ").append(100)
      .append(" OR ").append("messagetype").append(" = ")
      .append(105).append(")").append(" AND ")
      .append("thread_id").append(" = old.").append("thread_id")
      .append(" ORDER BY ").append("modified").append(" LIMIT 1)")
      .append(" WHERE ").append("thread_id").append(" = old.")
      .append("thread_id").append(" AND ")
      .append("thread_filter").append(" = ").append(1001)
      .append("; ")
      .append("END;");
   }

   /**
    * The favourite-filter version: keyed on favourite 1 and thread_filter 1004, refreshed when
    * exactly one live favourite remains in the thread after the delete.
    */
   public static final StringBuilder UPDATE_FAVORITE_FILTER_ON_MSG_DELETE_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER updateFavoriteFilterOnMsgDeleteTrigger AFTER DELETE ON ");
   static
   {
      UPDATE_FAVORITE_FILTER_ON_MSG_DELETE_TRIGGER_SQL.append("messages")
                                                      .append(" for each row ");
      UPDATE_FAVORITE_FILTER_ON_MSG_DELETE_TRIGGER_SQL.append("WHEN ")
                                                      .append("old.").append("messagestatus")
                                                      .append(" <> ").append(402)
                                                      .append(" AND ")
                                                      .append("old.").append("favourite")
                                                      .append(" = 1")
                                                      .append(" AND ")
                                                      .append("(SELECT COUNT(").append("_id")
                                                      .append(") ")
                                                      .append(" FROM ").append("messages")
                                                      .append(" WHERE ").append("messagestatus")
                                                      .append(" <> ").append(402)
                                                      .append(" AND ").append("favourite")
                                                      .append(" = 1")
                                                      .append(" AND ").append("thread_id")
                                                      .append(" = old.").append("thread_id")
                                                      .append(" ORDER BY ").append("modified")
                                                      .append(" LIMIT 1) = 1 ");
      UPDATE_FAVORITE_FILTER_ON_MSG_DELETE_TRIGGER_SQL.append("BEGIN ")
      .append("UPDATE ").append("threadsfilter")
      .append(" SET ").append("message_id").append(" = ")
      .append("(SELECT ").append("_id").append(" FROM ")
      .append("messages").append(" WHERE ")
      .append("messagestatus").append(" <> ")
      .append(402).append(" AND ")
      .append("favourite")
      .append(" = 1")
      .append(" AND ").append("thread_id").append(" = old.").append("thread_id")
      .append(" ORDER BY ").append("modified").append(" LIMIT 1)")
      .append(", ").append("modified").append(" = ").append("(SELECT ")
      .append("modified").append(" FROM ").append("messages")
      .append(" WHERE ").append("messagestatus").append(" <> ")
      .append(402).append(" AND ")
      .append("favourite")
      .append(" = 1")
      .append(" AND ").append("thread_id").append(" = old.").append("thread_id")
      .append(" ORDER BY ").append("modified").append(" LIMIT 1)")
      .append(" WHERE ").append("thread_id").append(" = old.")
      .append("thread_id").append(" AND ")
      .append("thread_filter").append(" = ").append(1004)
      .append("; ")
      .append("END;");
   }

   /**
    * When a row's attchmentcount changes and its old subtype is neither 210 nor 202, copies the
    * new count to the thread row, but only while that row is the thread's summary (message_id =
    * old._id). updateAttachmentCount is one writer that can set this off.
    */
   public static final StringBuilder THREAD_UPDATE_ATTACHMENT_COUNT_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER threadUpdateAttachmentCountOnMsgUpdateAttachmentCountTrigger AFTER UPDATE ON  ");
   static
   {
      THREAD_UPDATE_ATTACHMENT_COUNT_TRIGGER_SQL.append("messages").append(" for each row ");
      THREAD_UPDATE_ATTACHMENT_COUNT_TRIGGER_SQL.append(" WHEN ").append("old.").append("attchmentcount")
                                                .append(" <> new.").append("attchmentcount").append(" AND old.")
                                                .append("subtype").append(" <> ").append(210).append(" AND old.")
                                                .append("subtype").append(" <> ").append(202)
                                                .append(" BEGIN ");
      THREAD_UPDATE_ATTACHMENT_COUNT_TRIGGER_SQL.append("UPDATE ").append("threads").append(" SET ")
                                                .append("attchmentcount").append(" = new.").append("attchmentcount")
                                                .append(" WHERE ")
                                                .append("_id").append(" = old.").append("thread_id").append(" AND ")
                                                .append("message_id").append(" = old.").append("_id").append("; ")
                                                .append("END;");
   }

   // Copies changes of a sent message outside the drafts thread to its thread while it is the thread's last message
   public static final StringBuilder THREAD_UPDATE_ON_MSG_SENT_TRIGGER_SQL = new StringBuilder();

   static
   {
      // Fires for a row outside thread 1 whose old subtype is neither 210 nor 202 and whose
      // subtype, text or errortype changed. The <> tests yield NULL when either side is NULL, so a
      // change of errortype to or from NULL does not fire it. The body's WHERE limits the copy to
      // the thread whose message_id is this row: if thread 9 shows message 70, an edit to 70's
      // text reaches the thread, while an edit to message 65 does not.
      THREAD_UPDATE_ON_MSG_SENT_TRIGGER_SQL.append("CREATE TRIGGER threadUpdateOnMsgSentTrigger AFTER UPDATE ON  ")
                                           .append("messages").append(" WHEN ")
                                           .append(1)
                                           .append(" <> old.").append("thread_id").append(" AND ")
                                           .append(210)
                                           .append(" <> old.").append("subtype").append(" AND ")
                                           .append(202)
                                           .append(" <> old.").append("subtype").append(" AND ")
                                           .append("(")
                                           .append("old.").append("subtype").append(" <> new.")
                                           .append("subtype").append(" OR ")
                                           .append("old.").append("text").append(" <> new.")
                                           .append("text").append(" OR ")
                                           .append("old.").append("errortype").append(" <> new.")
                                           .append("errortype")
                                           .append(")")
                                           .append(" BEGIN ")
                                           .append("UPDATE ").append("threads").append(" SET ")
                                           .append("subtype").append(" = new.").append("subtype").append(",")
                                           .append("text").append(" = new.").append("text").append(",")
                                           .append("errortype").append(" = new.").append("errortype").append(",")
                                           .append("aggregation_id").append(" = new.").append("aggregation_id").append(",")
                                           .append("attchmentcount").append(" = new.").append("attchmentcount").append(",")
                                           .append("favourite").append(" = new.").append("favourite").append(",")
                                           .append("message_id").append(" = new.").append("_id").append(",")
                                           .append("messagestatus").append(" = new.").append("messagestatus").append(",")
                                           .append("messagetype").append(" = new.").append("messagetype").append(",")
                                           .append("modified").append(" = new.").append("modified").append(",")
                                           .append("sender").append(" = new.").append("sender").append(",")
                                           .append("recipients").append(" = new.").append("recipients")
                                           .append(" WHERE ")
                                           .append("_id").append(" = new.").append("thread_id").append(" AND ")
                                           .append("message_id").append(" = new.").append("_id").append("; ")
                                           .append("END;");
   }

   /**
    * When a row keeps its thread, has a new subtype other than 210 and 202, and its messagetype
    * changes, copies the new type to every threads row whose message_id is this row. The WHERE
    * matches on message_id alone, without a thread id.
    */
   public static final StringBuilder UPDATE_THREAD_MESSAGE_TYPE_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER updateThreadMessageTypeOnMessageTypeUpdateTrigger AFTER UPDATE ON ");
   static
   {
      UPDATE_THREAD_MESSAGE_TYPE_TRIGGER_SQL.append("messages").append(" for each row ");
      UPDATE_THREAD_MESSAGE_TYPE_TRIGGER_SQL.append("WHEN ")
                                            .append("old.").append("thread_id")
                                            .append(" = new.").append("thread_id")
                                            .append(" AND new.").append("subtype")
                                            .append(" <> ").append(210)
                                            .append(" AND new.").append("subtype")
                                            .append(" <> ").append(202)
                                            .append(" AND ")
                                            .append("old.").append("messagetype")
                                            .append(" <> new.").append("messagetype");
      UPDATE_THREAD_MESSAGE_TYPE_TRIGGER_SQL.append(" BEGIN ")
                                            .append("UPDATE ").append("threads")
                                            .append(" SET ")
                                            .append("messagetype")
                                            .append(" = new.").append("messagetype")
                                            .append(" WHERE ")
                                            .append("message_id")
                                            .append(" = new.").append("_id").append("; ")
                                            .append("END;");
   }

   /**
    * A trigger on threads: every deleted thread row takes its threadsfilter rows with it,
    * including thread deletions made by the messages triggers above.
    */
   public static final StringBuilder DELETE_THREAD_FILTER_ON_DELETE_THREAD_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER deleteThreadFilterOnDeleteThreadTrigger AFTER DELETE ON ");
   static
   {
      DELETE_THREAD_FILTER_ON_DELETE_THREAD_TRIGGER_SQL.append("threads").append(" for each row ");
      DELETE_THREAD_FILTER_ON_DELETE_THREAD_TRIGGER_SQL.append(" BEGIN ").append("DELETE FROM ")
                                                       .append("threadsfilter").append(" WHERE ")
                                                       .append("thread_id").append(" = old.")
                                                       .append("_id").append("; ")
                                                       .append("END;");
   }

   /**
    * Deleting a row with is_segment 1 removes its segments rows; any other is_segment value skips
    * this trigger.
    */
   public static final StringBuilder SEGMENT_DELETE_ON_MSG_DELETE_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER segmentDeleteOnMsgDeleteTrigger AFTER DELETE ON ");
   static
   {
      SEGMENT_DELETE_ON_MSG_DELETE_TRIGGER_SQL.append("messages").append(" WHEN ");
      SEGMENT_DELETE_ON_MSG_DELETE_TRIGGER_SQL.append("old.").append("is_segment")
                                              .append(" = ").append(1).append(" ")
                                              .append(" BEGIN ").append("DELETE FROM ").append("segments")
                                              .append(" WHERE ").append("message_id")
                                              .append(" = old.").append("_id").append("; ")
                                              .append("END;");
   }

   /**
    * When a subtype 210 or 202 row is marked 402 and the thread keeps no live row of those
    * subtypes, sets the thread's draft_new_message_key to 0. The count runs after the update, so
    * the marked row no longer counts.
    */
   public static final StringBuilder ATT_TURN_OFF_NEW_MSG_FLAG_AFTER_DELETE_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER attTurnOffNewMessageFlagAfterDeleteTrigger AFTER UPDATE ON ");
   static
   {
      ATT_TURN_OFF_NEW_MSG_FLAG_AFTER_DELETE_TRIGGER_SQL.append("messages").append(" for each row ");
      ATT_TURN_OFF_NEW_MSG_FLAG_AFTER_DELETE_TRIGGER_SQL.append("WHEN ")
                                                        .append("new.").append("messagestatus")
                                                        .append(" = ").append(402).append(" AND ( ")
                                                        .append("old.").append("subtype")
                                                        .append(" = ").append(210).append(" OR ")
                                                        .append("old.").append("subtype")
                                                        .append(" = ").append(202).append(")")
                                                        .append(" AND ")
                                                        .append("(SELECT COUNT(").append("_id").append(") ")
                                                        .append("FROM ").append("messages").append(" WHERE ")
                                                        .append("thread_id").append(" = old.").append("thread_id").append(" ")
                                                        .append("AND (").append("subtype").append(" = ").append(210).append(" OR ")
                                                        .append("subtype").append(" = ").append(202).append(") ")
                                                        .append("AND ").append("messagestatus").append(" <> ").append(402).append(") = 0 ");
      ATT_TURN_OFF_NEW_MSG_FLAG_AFTER_DELETE_TRIGGER_SQL.append(" BEGIN ").append("UPDATE ").append("threads")
                                                        .append(" SET ").append("draft_new_message_key").append(" =  0 ")
                                                        .append(" WHERE ").append("_id").append(" = new.").append("thread_id").append("; ")
                                                        .append("END;");
   }

   /**
    * When a row changes from subtype 210 to 203 and its thread keeps no live row of subtype 210 or
    * 202, sets the thread's draft_new_message_key to 0. Example: in a thread with a single
    * subtype-210 row, changing that row to 203 gives a count of 0, so the key becomes 0.
    */
   public static final StringBuilder ATT_TURN_OFF_NEW_MSG_FLAG_AFTER_SEND_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER attTurnOffNewMessageFlagAfterSendOnTrigger AFTER UPDATE ON ");
   static
   {
      ATT_TURN_OFF_NEW_MSG_FLAG_AFTER_SEND_TRIGGER_SQL.append("messages").append(" for each row ");
      ATT_TURN_OFF_NEW_MSG_FLAG_AFTER_SEND_TRIGGER_SQL.append("WHEN ")
                                                      .append("old.").append("subtype")
                                                      .append(" = ").append(210).append(" AND ")
                                                      .append("new.").append("subtype")
                                                      .append(" = ").append(203).append(" AND ")
                                                      .append("(SELECT COUNT(").append("_id").append(") ")
                                                      .append("FROM ").append("messages").append(" WHERE ").append("thread_id").append(" = old.")
                                                      .append("thread_id").append(" AND (").append("subtype").append(" = ")
                                                      .append(210).append(" OR ").append("subtype").append(" = ")
                                                      .append(202).append(")").append(" AND ").append("messagestatus")
                                                      .append(" <> ").append(402).append(") = 0 ");
      ATT_TURN_OFF_NEW_MSG_FLAG_AFTER_SEND_TRIGGER_SQL.append(" BEGIN ").append("UPDATE ").append("threads")
                                                      .append(" SET ").append("draft_new_message_key").append(" = ").append(" 0 ")
                                                      .append(" WHERE ").append("_id").append(" = new.").append("thread_id").append("; ")
                                                      .append("END;");
   }

   /**
    * Any update that leaves a row at subtype 210 sets its thread's draft_new_message_key to 1,
    * whether or not the subtype changed in that update.
    */
   public static final StringBuilder ATT_TURN_ON_NEW_MSG_FLAG_TRIGGER_SQL =
       new StringBuilder("CREATE TRIGGER attTurnOnNewMessageFlagOnAfterChangeStatusTrigger AFTER UPDATE ON ");
   static
   {
      ATT_TURN_ON_NEW_MSG_FLAG_TRIGGER_SQL.append("messages").append(" for each row ");
      ATT_TURN_ON_NEW_MSG_FLAG_TRIGGER_SQL.append("WHEN ")
                                          .append("new.").append("subtype")
                                          .append(" = ").append(210)
                                          .append(" BEGIN ")
                                          .append("UPDATE ").append("threads")
                                          .append(" SET ").append("draft_new_message_key")
                                          .append(" = ").append(" 1 ")
                                          .append(" WHERE ").append("_id")
                                          .append(" = new.").append("thread_id").append("; ")
                                          .append("END;");
   }

   /**
    * Constant do determine sql condition of message that is error filter
    */
   public static final String SELECTION_FAILED_RETRIEVE =
       "errortype" + " = " + 3 + " AND " +
       "messagestatus" + " != " + 402;

   /**
    * Construct message where clause by backend key(prefix,index); the indexes are bound as one
    * comma-joined value, so each row's index is looked up in that list.
    */
   public static final String WHERE_BACKEND_IDS =
     "backend_id_prefix" + " = ? AND " + "instr(',' || ? || ',', ',' || backend_id_index || ',') > 0";

   /**
    * Columns describing a message's position and kind within its thread
    */
   public static final String[] SYNC_ID_COLUMNS =
       new String[]{"_id", "modified", "messagetype", "subtype", "aggregation_id"};

   /**
    * Columns needed to show a message in a list
    */
   public static final String[] FULL_MESSAGE_COLUMNS =
       new String[]{"_id", "thread_id", "modified", "messagetype", "subtype", "sender", "sendername", "thumbnail",
                    "text", "recipients", "attchmentcount"};

   /**
    * All columns, in table order; the *_COLUMN constants are positions in it.
    */
   public static final String[] COLUMNS =
       new String[]{"_id", "native_id", "backend_id_prefix", "backend_id_index", "resource_url", "sender",
                    "sendername", "recipients", "messagetype", "message_send_type", "message_deposit_type",
                    "subtype", "messagestatus", "syncstatus", "favourite", "text", "replyToAll", "thumbnail",
                    "attchmentcount", "modified", "callduration", "errortype", "updatedlastsync", "thread_id",
                    "location_name", "related_msg_id", "retry_index", "due_time", "last_try", "url_mms_location",
                    "aggregation_id", "aggregation_counter", "is_segment", "subject", "is_spam",
                    "is_download_attachments_complete"};
   /**
    * These are positions in COLUMNS, and they are valid cursor indexes for queries that project
    * COLUMNS or pass null, which returns all columns in CREATE order. Example: COLUMNS[19] is
    * modified, so MODIFIED_COLUMN is 19.
    */
   public static final int ID_COLUMN = 0;
   public static final int BACKEND_ID_PREFIX_COLUMN = 2;
   public static final int BACKEND_ID_INDEX_COLUMN = 3;
   public static final int SENDER_COLUMN = 5;
   public static final int RECIPIENTS_COLUMN = 7;
   public static final int MESSAGE_TYPE_COLUMN = 8;
   public static final int MODIFIED_COLUMN = 19;

   /**
    * The handle used by every instance method. It is public and not final, so code that replaces
    * it sends all later calls to another database. insertMessage does not read it.
    */
   public SQLiteDatabase database;

   /**
    * Constructor
    * @param db the database to operate on
    */
   public MessagesTable(SQLiteDatabase db)
   {
         // There is no null check; a null handle fails with a NullPointerException at the first
         // call that uses it.
         this.database = db;
      }

   /**
    * Add new entry data to the table
    *
    * @param database the db to operate on
    * @param message the entry to add
    */
   public static void insertMessage(SQLiteDatabase database, Message2 message) throws UiException
   {
      // Uses its parameter, not an instance field. SQLiteDatabase.insert returns -1 on failure
      // instead of throwing. The <= 0 test also rejects 0, which AUTOINCREMENT does not generate
      // on its own.
      long messageId = database.insert("messages", null, message.toContentValues());
      if (messageId <= 0L)
      {
         throw new UiException("Failed to create message " + message);
      }

      // The new row id is written back into the message only after the insert succeeds. The insert
      // triggers have already run by then, against the row as inserted.
      message.setMessageId(messageId);
   }

   /**
    * Marks the current transaction as successful and ends it
    */
   public final void commitTransaction()
   {
      // Ends a transaction that the caller began on the same handle. If marking it successful
      // throws, for example because it was already marked or none is open, the error is only
      // logged. endTransaction in finally then commits when the mark succeeded and rolls back
      // otherwise; with no transaction open, endTransaction itself throws, and that reaches the
      // caller.
      try
      {
         database.setTransactionSuccessful();
      }
      catch (Throwable e)
      {
         Logger2.errorTagged("MessagesTable", "Error in setTransactionSuccessful" + e.getMessage());
      }
      finally
      {
         database.endTransaction();
      }
   }

   /**
    * getMessagesBySyncStatus
    *
    * @param syncStatus sync status bits that must all be set
    * @return messages
    */
   public final Message2[] getMessagesBySyncStatus(int syncStatus)
   {
      // The built condition requires a status other than 402, every bit of syncStatus set in
      // syncstatus, and bit 16 clear. With syncStatus 5, a row with syncstatus 7 matches (7 & 5 =
      // 5, 7 & 16 = 0), 21 does not (21 & 16 = 16), and 4 does not (4 & 5 = 4). With syncStatus 0
      // only the status and bit-16 tests remain; any value that includes bit 16 matches nothing.
      StringBuilder strWhere = new StringBuilder();
      strWhere.append("(");
      strWhere.append("messagestatus");
      strWhere.append("!=");
      strWhere.append(402);
      strWhere.append(") and ((");
      strWhere.append("syncstatus");
      strWhere.append(" & ");
      strWhere.append(syncStatus);
      strWhere.append(") = ");
      strWhere.append(syncStatus);
      strWhere.append(") and ((");
      strWhere.append("syncstatus");
      strWhere.append(" & ");
      strWhere.append(16);
      strWhere.append(") != ");
      strWhere.append(16);
      strWhere.append(")");
      // A null projection and no ordering: all columns in table order, with rows in whatever order
      // SQLite returns them.
      Cursor cursor = database.query("messages", null, strWhere.toString(), null, null, null, null);
      Message2[] messages = null;
      try
      {
         if(cursor != null && cursor.moveToFirst())
         {
            // The array is sized to the whole result. A row that Message2 cannot read leaves its
            // slot null, so callers must skip null entries, as toUMessages does.
            messages = new Message2[cursor.getCount()];
            int count = messages.length;
            for(int i = 0; i < count; ++i)
            {
               // if message invalid - skip it
               try
               {
                  messages[i] = new Message2(cursor);
               }
               catch(Exception e)
               {
                  Logger2.errorTagged("MessagesTable", e.toString());
               }
               // Moves on even after a failed row, so slot i keeps matching row i.
               cursor.moveToNext();
            }
         }
         else
         {
            // A null cursor or an empty result gives an empty array. Together with the catch
            // below, every path returns an array rather than null.
            messages = new Message2[]{};
         }
      }
      catch(Exception e)
      {
         Logger2.errorTagged("MessagesTable", e.toString());
         // An error partway through the rows discards whatever was read so far and returns an
         // empty array; the cursor is still closed in finally.
         messages = new Message2[]{};
      }
      finally
      {
         if (cursor != null)
         {
            cursor.close();
         }
      }
      return messages;
   }

   /**
    * countIncompleteDownloads
    *
    * @return number of unread messages whose attachment download flag is set
    */
   public final int countIncompleteDownloads()
   {
      // Counts rows at status 401 whose is_download_attachments_complete is 1. The _id projection
      // keeps rows small, but getCount still makes the cursor read the whole result. Query errors
      // are not caught and reach the caller.
      Cursor cursor = null;
      int numOfMessages = 0;
      try
      {
         cursor = database.query("messages", new String[]{"_id"},
                 "messagestatus=401 AND is_download_attachments_complete= 1", null, null, null, null, null);
         numOfMessages = cursor.getCount();
         return numOfMessages;
      }
      finally
      {
         if (cursor != null)
         {
            cursor.close();
         }
      }
   }

   /**
    * Get draft message assosiated with a threadId
    *
    * @param threadId threadId to get draft
    * @return draftMessage
    */
   public final Message2 getDraftMessage(int threadId)
   {
      // Returns the newest row of the thread with subtype 210 and a status other than 402, or null
      // when there is none or it cannot be read. Query errors propagate, and the cursor is closed
      // either way.
      Message2 draftMessage = null;
      Cursor cursor = null;

      try
      {
         StringBuilder strWhere = new StringBuilder();
         strWhere.append("thread_id");
         strWhere.append(" = ");
         strWhere.append(threadId);
         strWhere.append(" AND ");
         strWhere.append("subtype");
         strWhere.append(" = ");
         strWhere.append(210);
         strWhere.append(" AND ");
         strWhere.append("messagestatus");
         strWhere.append(" <> ");
         strWhere.append(402);
         // For thread 1, message 1 is left out, so it is never returned as that thread's draft.
         if (threadId == 1)
         {
            strWhere.append(" AND ");
            strWhere.append("_id");
            strWhere.append(" <> ");
            strWhere.append(1);
         }

         // Rows are sorted by modified ascending and read from the last one, so the latest
         // modified wins; rows at 100 and 250 give the one at 250. SQLite sorts NULL first in
         // ascending order, so a row with a NULL modified is returned only when every candidate
         // has NULL.
         cursor = database.query("messages", null, strWhere.toString(), null, null, null, "modified ASC");

         if (cursor.moveToLast())
         {
            try
            {
               draftMessage = new Message2(cursor);
            }
            catch (Exception e)
            {
               Logger2.errorTagged("MessagesTable", "Could not init draft message for thread " + threadId + ": " + e.toString());
            }
         }
         return draftMessage;
      }
      finally
      {
         if (cursor != null)
         {
            cursor.close();
         }
      }
   }

   /**
    * Gets non-deleted messages with the sender, modified time and type of the given message
    *
    * @param message the data to match
    * @return matching messages
    */
   public final Message2[] getMatchingMessages(Message2 message)
   {
      // The condition requires the same sender, the same modified time in milliseconds, a status
      // other than 402 and the same messagetype. If the given message is already stored, it is
      // among the results.
      StringBuilder strWhere = new StringBuilder();
      strWhere.append("sender");
      strWhere.append("='");
      // Quotes are doubled so the sender forms a valid SQL literal: O'Neil becomes 'O''Neil'. A
      // null sender becomes the text null through String.valueOf and matches only a stored sender
      // with that text.
      strWhere.append(String.valueOf(message.getSender()).replace("'", "''"));
      strWhere.append("' AND ");
      strWhere.append("modified");
      strWhere.append("=");
      // getModified() must not be null; its getTime() gives the millisecond value compared with
      // the modified column.
      strWhere.append(message.getModified().getTime());
      strWhere.append(" AND ");
      strWhere.append("messagestatus");
      strWhere.append("!=");
      strWhere.append(402);
      strWhere.append(" AND ");
      strWhere.append("messagetype");
      strWhere.append("=");
      strWhere.append(message.getMessageType());

      return queryMessages(strWhere.toString());
   }

   /**
    * Get mesage by message Id
    *
    * @param messageId id of the message
    * @return message
    */
   public final Message2 getMessageById(long messageId) throws UiException
   {
      // Reads one row by primary key using a bound parameter. No row gives a UiException, and
      // errors from the Message2 constructor reach the caller. The cursor is closed in finally
      // before the result or the exception leaves.
      Cursor cursor = null;

      try
      {
         cursor = database.query("messages", null, "_id= ?", new String[]{"" + messageId}, null, null, null);

         if (cursor != null && cursor.moveToFirst())
         {
            return new Message2(cursor);
         }
         else
         {
            throw new UiException("Invalid message id " + messageId);
         }
      }
      finally
      {
         if (cursor != null)
         {
            cursor.close();
         }
      }
   }

   /**
    * Query messages by where clause
    *
    * @param strWhere
    * @return messages
    */
   public final Message2[] queryMessages(String strWhere)
   {
      // The where clause goes to SQLite as given, so callers must quote and escape any values in
      // it; a null clause selects every row. As in getMessagesBySyncStatus, rows that Message2
      // cannot read leave null slots in the array.
      Cursor cursor = null;

      try
      {
         cursor = database.query("messages", null, strWhere, null, null, null, null, null);

         // moveToFirst returns false only for an empty result; the empty array is returned after
         // finally closes the cursor.
         if (!cursor.moveToFirst())
         {
            return new Message2[0];
         }

         Message2[] messages = new Message2[cursor.getCount()];

         for (int i = 0; i < messages.length; i++)
         {
            try
            {
               messages[i] = new Message2(cursor);
            }
            catch (Exception e)
            {
               Logger2.errorTagged("MessagesTable", e);
            }

            cursor.moveToNext();
         }

         return messages;
      }
      finally
      {
         if (cursor != null)
         {
            cursor.close();
         }
      }

   }

   /**
    * getThreadIdForMessage
    *
    * @param messageId to look for
    * @return thread Id of the thread this message belong to, or -1 if not found
    */
   public final long getThreadIdForMessage(long messageId)
   {
      // Looks up one row's thread_id by bound id and returns -1 when no row has that id. Query
      // errors are not caught.
      Cursor cursor = null;

      try
      {
         cursor = database.query("messages", new String[]{"thread_id"},
                 "_id=?",
                 new String[]{String.valueOf(messageId)}, null, null, null);

         if (cursor != null && cursor.moveToFirst())
         {
            // Column 0 is thread_id, the only projected column.
            return cursor.getLong(0);
         }

         return -1;
      }
      finally
      {
         if (cursor != null)
         {
            cursor.close();
         }
      }
   }

   /**
    * Gets the single message whose columns equal the given values
    *
    * @param columnNames columns to match
    * @param columnValues values of the columns, in the same order
    * @return the matching message
    */
   public final Message2 getUniqueMessageByColumns(String[] columnNames, String[] columnValues) throws UiException
   {

      // Builds col0='v0' AND col1='v1' and so on, doubling quotes inside each value but inserting
      // column names as given. Both arrays need at least one element. Example: {sender,
      // messagetype} with {a'b, 100} gives sender='a''b' AND messagetype='100'.
      StringBuilder where = new StringBuilder(columnNames[0]);
      where.append("=");
      where.append("'");
      where.append(String.valueOf(columnValues[0]).replace("'", "''"));
      where.append("'");

      // When both arrays have more than one element, the loop indexes columnValues by the length
      // of columnNames, so columnValues must be at least as long. When either array has a single
      // element, only the first pair is used.
      if (columnNames.length > 1 && columnValues.length > 1)
      {
         for(int i=1; i < columnNames.length; i++)
         {
            where.append(" AND ");
            where.append(columnNames[i]);
            where.append("=");
            where.append("'");
            where.append(String.valueOf(columnValues[i]).replace("'", "''"));
            where.append("'");
         }
      }

      Cursor cursor = null;

      try
      {
         cursor = database.query("messages", null, where.toString(), null, null, null, null);

         // Zero rows and more than one row both end in the same UiException; exactly one row is
         // required.
         if (cursor == null || !cursor.moveToFirst() || cursor.getCount() != 1)
         {
            throw new UiException("MessagesTable.getUniqueEntryByColumns() - an error has occurred");
         }

         return new Message2(cursor);
      }
      finally
      {
         if (cursor != null)
         {
            cursor.close();
         }
      }
   }

   /**
    * hasMessagesOfTypes
    *
    * @param messageTypes array of int representing message type
    * @return true if the message types exists in the DB
    */
   public final boolean hasMessagesOfTypes(final int[] messageTypes)
   {
      // Builds messagetype IN (t1,t2,...) and removes the trailing comma, so {100,105} gives IN
      // (100,105). With an empty array the deletion removes the opening parenthesis instead, so
      // callers must pass at least one type. Rows at status 402 count, since no status test is
      // added.
      StringBuilder where = new StringBuilder();
      where.append("messagetype");
      where.append(" IN (");
      for (int messageType : messageTypes)
      {
         where.append(messageType);
         where.append(",");
      }
      where.deleteCharAt(where.length() - 1);
      where.append(")");

      Logger2.verbose("MessagesTable", "isMessageTypeExists where=" + where.toString());

      Cursor cursor = null;
      boolean isMessageTypeExists = false;
      try
      {
         cursor = database.query("messages", null, where.toString(),
                 null, null, null, null, "1");
         // The limit of 1 stops the query at the first match, and moveToFirst tells whether a
         // match exists.
         isMessageTypeExists = cursor.moveToFirst();
      }
      finally
      {
         if (cursor != null)
         {
            cursor.close();
         }
      }
      return isMessageTypeExists;
   }

   /**
    * Marks the given messages, or all messages when null, as deleted
    *
    * @return number of rows updated
    */
   public final int markMessagesAsDeleted(ArrayList<Long> messageIds, boolean isIncludeFavourite) throws UiException
   {
      // Has two paths. With null ids, one update sets every row except message 1 to 402, also
      // skipping favourites unless isIncludeFavourite is true, and no thread resync follows. With
      // a list, the affected threads are collected first, the rows are updated, and those threads
      // are then reset or resynced. The returned count is the rows matched by the update, rows
      // already at 402 included.
      int count;

      if (messageIds == null)
      {
         try
         {
            ContentValues deleteMessages = new ContentValues();
            deleteMessages.put("messagestatus", 402);

            // For the null path with isIncludeFavourite false, the clause is _id <> 1 AND
            // favourite = 0.
            StringBuilder whereClause = new StringBuilder("_id");
            whereClause.append(" <> ");
            whereClause.append(1);
            if (!isIncludeFavourite)
            {
               whereClause.append(" AND ");
               whereClause.append("favourite");
               whereClause.append(" = 0");
            }

            // A single UPDATE statement. Each affected row sets off the per-row mark-as-deleted
            // triggers, so counters, summaries, filter rows and empty threads are adjusted inside
            // SQLite as part of this call.
            count = database.update("messages", deleteMessages, whereClause.toString(), null);
         }
         catch (Throwable e)
         {
            throw new UiException("Failed to mark all messages as deleted " + e.toString());
         }
      }
      else
      {
         try
         {
            ContentValues deleteMessages = new ContentValues();
            deleteMessages.put("messagestatus", 402);

            StringBuilder updateWhereClause = new StringBuilder("_id");
            updateWhereClause.append(" <> ");
            updateWhereClause.append(1);
            updateWhereClause.append(" AND ");
            updateWhereClause.append("_id");
            updateWhereClause.append(" IN (");
            for (long messageId : messageIds)
            {
               updateWhereClause.append(messageId);
               updateWhereClause.append(",");
            }
            updateWhereClause.setCharAt(updateWhereClause.length() - 1, ')');

            // This clause drives both the thread query and the update: _id <> 1 AND _id IN (ids),
            // plus favourite = 0 unless isIncludeFavourite is true.
            StringBuilder selectWhereClause = new StringBuilder("_id");
            selectWhereClause.append(" <> ");
            selectWhereClause.append(1);
            selectWhereClause.append(" AND ");
            selectWhereClause.append("_id");
            selectWhereClause.append(" IN (");
            for (long messageId : messageIds)
            {
               selectWhereClause.append(messageId);
               selectWhereClause.append(",");
            }
            // setCharAt turns the trailing comma into the closing parenthesis, so [7, 9] gives _id
            // <> 1 AND _id IN (7,9). With an empty list it would overwrite the opening
            // parenthesis, and the resulting SQL error ends in a UiException, so pass at least one
            // id.
            selectWhereClause.setCharAt(selectWhereClause.length() - 1, ')');
            if (!isIncludeFavourite)
            {
               selectWhereClause.append(" AND ");
               selectWhereClause.append("favourite");
               selectWhereClause.append(" = 0");
            }

            // Putting DISTINCT in the projection produces SELECT DISTINCT thread_id, which gives
            // one entry per thread touched. A read failure is only logged and leaves the list
            // shorter.
            Cursor cursor = database.query("messages", new String[]{"DISTINCT thread_id"}, selectWhereClause.toString(), null, null, null, null);
            ArrayList<Long> selectedThread = new ArrayList<Long>();

            if (cursor != null)
            {
               try
               {
                  // With DISTINCT in the projection, the result column is still named thread_id,
                  // so getColumnIndex finds it.
                  final int THREAD_ID_INDEX = cursor.getColumnIndex("thread_id");
                  if (cursor.moveToFirst())
                  {
                     do
                     {
                        selectedThread.add(cursor.getLong(THREAD_ID_INDEX));
                     }
                     while (cursor.moveToNext());
                  }
               }
               catch (Exception e)
               {
                  Logger2.errorTagged("MessagesTable", e);
               }
               finally
               {
                  cursor.close();
               }
            }
            Logger2.verbose("MessagesTable", "markMessagesAsDeleted where clause=" + selectWhereClause);
            // Uses the same clause as the thread query, so the updated rows are the ones whose
            // threads were collected, unless that read stopped partway.
            count = database.update("messages", deleteMessages, selectWhereClause.toString(), null);
            // resetEmptyThreadDraft acts only when a single thread was touched, while
            // bulkThreadResync receives every collected thread. Both run after the update, so they
            // see the rows the triggers left behind.
            if (!selectedThread.isEmpty())
            {
               resetEmptyThreadDraft(selectedThread);
               MessageStore.INSTANCE.bulkThreadResync(selectedThread);
            }
         }
         catch (Throwable e)
         {
            // Any Throwable from building the clause, the update, the reset or the resync is
            // wrapped in a UiException that carries only its text; the original exception is not
            // attached as the cause.
            throw new UiException("Failed to mark all messages as deleted " + e.toString());
         }
      }

      return count;
   }

   /**
    * Resets the summary columns of a thread to an empty draft state
    * @param threadId to reset. Return false in case no row was updated.
    */
   public final boolean resetThreadDraft(long threadId)
   {
      // Writes an empty state into one threads row: subtype 210, draft_new_message_key 1, empty
      // text, and zero for attachment count, favourite, both counters and error type. message_id
      // is not set, so the threads triggers that require a changed message_id do not fire.
      boolean isSuccess = false;
      StringBuilder where = new StringBuilder("_id");
      where.append("=");
      where.append(threadId);
      ContentValues threadContentValues = new ContentValues();
      threadContentValues.put("subtype", 210);
      threadContentValues.put("draft_new_message_key", 1);
      Integer initialValue = 0;
      // modified is reset only for ids above 1, so thread 7 gets modified 0 while thread 1 keeps
      // its value.
      if (threadId > 1L)
      {
         threadContentValues.put("modified", initialValue);
      }
      threadContentValues.put("text", "");
      threadContentValues.put("attchmentcount", initialValue);
      threadContentValues.put("favourite", initialValue);
      threadContentValues.put("favoritemessagescount", initialValue);
      threadContentValues.put("unreadmessagecount", initialValue);
      threadContentValues.put("errortype", initialValue);
      // Returns true when the update matched at least one row; an id with no threads row gives
      // false.
      long result = database.update("threads", threadContentValues, where.toString(), null);
      if (result > 0)
      {
         isSuccess = true;
      }
      return isSuccess;
   }

   /**
    * Update attachment count
    *
    * @param count to update
    * @param messageId of message to update
    */
   public final void updateAttachmentCount(int count, long messageId) throws UiException
   {
      // Sets one row's attachment count and throws for any result other than one matched row. The
      // change can set off THREAD_UPDATE_ATTACHMENT_COUNT_TRIGGER_SQL, which mirrors the count
      // into the thread while this row is its summary.
      ContentValues cv = new ContentValues();
      cv.put("attchmentcount", count);
      String where = "_id = " + messageId;
      // SQLite's change count includes matched rows whose value stayed the same, so writing the
      // current count again still returns 1.
      int numOfUpdated = database.update("messages", cv, where, null);
      if (numOfUpdated != 1)
      {
         throw new UiException("Update failed for message id " + messageId);
      }
   }

   /**
    * Updates the entry with new data
    *
    * @param messageId id of the message to update
    * @param message data to update
    */
   public final void updateMessage(long messageId, Message2 message) throws UiException
   {
      // Writes every value that Message2.toContentValues supplies over the row. A change to
      // thread, status, favourite, type, subtype, text or attachment count sets off the matching
      // update triggers. The id is concatenated as a number, so it needs no quoting.
      String whereClause = "_id = " + messageId;
      // Zero rows means no row has that id; the result is logged and thrown, and the caller
      // decides whether to retry.
      int updated = database.update("messages", message.toContentValues(), whereClause, null);
      if (updated != 1)
      {
         Logger2.errorTagged("MessagesTable", "updateEntry updated " + updated + " rows");
         throw new UiException("Update failed for message id " + messageId);
      }
   }

   /**
    * Resets the draft state of a single thread that has no remaining received or sent messages
    * @param threadIds thread ids; nothing is done unless it holds exactly one
    */
   public final void resetEmptyThreadDraft(ArrayList threadIds)
   {
      // Returns at once unless exactly one thread id is given.
      if (threadIds.size() != 1) return;
      // The element is cast to Long outside the try, so an element of another type throws
      // ClassCastException to the caller.
      long threadId = (Long)threadIds.get(0);
      // Looks for any row in the thread whose status is neither 402 nor 403, whose id is not 1,
      // and whose subtype is neither 202 nor 210. Example: a thread holding only a subtype-210 row
      // and rows at 402 has no such row, so it is reset.
      StringBuilder where = new StringBuilder("thread_id");
      where.append("=").append(threadId).append(" AND ");
      where.append("messagestatus").append(" <> ").append(402).append(" AND ");
      where.append("messagestatus").append(" <> ").append(403).append(" AND ");
      where.append("_id").append(" <> ").append(1).append(" AND ");
      where.append("subtype").append(" <> ").append(202).append(" AND ");
      where.append("subtype").append(" <> ").append(210);
      Cursor cursor = null;
      try
      {
         // Limit 1, since a single row is enough to show the thread still has content.
         cursor = database.query("messages", new String[] {"thread_id"}, where.toString(), null, null, null, null, "1");

         // A null cursor skips the reset; only an empty result resets the thread.
         if (cursor != null && !cursor.moveToFirst())
         {
            resetThreadDraft(threadId);
         }
      }
      catch (Exception e)
      {
         Logger2.errorTagged("MessagesTable", e);
      }
      finally
      {
         if (cursor != null)
         {
            cursor.close();
         }
      }
   }

   /**
    * Update thread data in DB from last message of specified thread.
    * @param threadId the thread to be updated
    */
   public final void updateThreadFromLastMessage(long threadId)
   {
      // Finds the newest row that qualifies as the thread summary, using the same filter as
      // resetEmptyThreadDraft, and passes it to MessageStore.INSTANCE.resyncThreadFromLastMessage.
      // When there is no such row, the thread is reset with resetThreadDraft instead.
      Message2 lastMessage = null;
      Cursor cursor = null;
      try
      {
         StringBuilder where = new StringBuilder("thread_id");
         where.append(" = ").append(threadId).append(" AND ");
         where.append("messagestatus").append(" <> ");
         where.append(402).append(" AND ");
         where.append("messagestatus").append(" <> ");
         where.append(403).append(" AND ");
         where.append("_id").append(" <> ").append(1).append(" AND ");
         where.append("subtype").append(" <> ").append(210).append(" AND ");
         where.append("subtype").append(" <> ").append(202);
         // Rows are sorted by modified ascending and read from the last one, so the latest
         // modified is taken, as in getDraftMessage.
         cursor = database.query("messages", null, where.toString(), null, null, null, "modified ASC");
         if (cursor.moveToLast())
         {
            try
            {
               // Only IllegalArgumentException and UiException from the constructor are caught
               // here; other runtime errors propagate after the cursor is closed.
               lastMessage = new Message2(cursor);
            }
            catch (IllegalArgumentException e)
            {
               Logger2.errorTagged("MessagesTable", e);
            }
            catch (UiException e)
            {
               Logger2.errorTagged("MessagesTable", e);
            }
         }
         else
         {
            // The reset runs while the cursor is still open. lastMessage stays null, so the error
            // line below is also logged on this path.
            resetThreadDraft(threadId);
         }
      }
      finally
      {
         if (cursor != null)
         {
            cursor.close();
         }
      }

      // The resync runs after the cursor is closed, outside the try.
      if (lastMessage != null)
      {
         MessageStore.INSTANCE.resyncThreadFromLastMessage(lastMessage);
      }
      else
      {
         Logger2.errorTagged("MessagesTable", "last message is null");
      }
   }

   /**
    * Messages matching the where clause; see queryMessages
    */
   public final Message2[] getMessages(String strWhere)
   {
      return queryMessages(strWhere);
   }

   /**
    * Newest draft of the thread; see getDraftMessage
    */
   public final Message2 getDraftForThread(int threadId)
   {
      return getDraftMessage(threadId);
   }

   /**
    * Thread of the message, or -1; see getThreadIdForMessage
    */
   public final long resolveThreadId(long messageId)
   {
      return getThreadIdForMessage(messageId);
   }

   /**
    * Rebuilds the thread's summary from its last message; see updateThreadFromLastMessage
    */
   public final void invalidateThread(long threadId)
   {
      updateThreadFromLastMessage(threadId);
   }

   /**
    * Marks messages as deleted; see markMessagesAsDeleted
    */
   public final int markAsDeleted(ArrayList<Long> messageIds, boolean isIncludeFavourite) throws UiException
   {
      return markMessagesAsDeleted(messageIds, isIncludeFavourite);
   }

   /**
    * Number of unread messages, the placeholder draft left out
    */
   public final int getUnreadCount()
   {
      Cursor cursor = null;
      try
      {
         // Both values are bound as text. The INT-declared columns apply numeric affinity in the
         // comparison, so '401' matches 401. Message 1 is left out of the count.
         cursor = database.rawQuery("SELECT COUNT(_id) FROM messages WHERE messagestatus = ? AND _id <> ?",
                 new String[]{String.valueOf(401), String.valueOf(1)});
         // COUNT always returns one row, so moveToFirst succeeds; the 0 is only a fallback.
         return cursor.moveToFirst() ? cursor.getInt(0) : 0;
      }
      finally
      {
         if (cursor != null)
         {
            cursor.close();
         }
      }
   }

   // The older API, for the callers that read UMessage rows.

   /**
    * The message row as a UMessage, or null when no row has this id or it cannot be read.
    */
   public final UMessage getUMessageById(long messageId)
   {
      Cursor cursor = null;
      try
      {
         // Any error, including one from the UMessage constructor, is logged and turned into null,
         // so a null result means either no row or an unreadable one.
         cursor = database.query("messages", null, "_id = ?", new String[]{String.valueOf(messageId)},
                 null, null, null);
         return cursor.moveToFirst() ? new UMessage(cursor) : null;
      }
      catch (Exception e)
      {
         Logger2.errorTagged("MessagesTable", "getUMessageById " + messageId, e);
         return null;
      }
      finally
      {
         if (cursor != null)
         {
            cursor.close();
         }
      }
   }

   // The rows of the given messages as UMessages; null entries and vanished rows are left out.
   private UMessage[] toUMessages(Message2[] messages)
   {
      // Keeps input order. Each entry costs one extra query by id, so n messages mean n more
      // queries after the first read.
      ArrayList<UMessage> result = new ArrayList<UMessage>();
      if (messages != null)
      {
         for (Message2 message : messages)
         {
            // Null slots from the Message2 readers and ids no longer present are dropped, so the
            // result can be shorter than the input.
            UMessage row = message == null ? null : getUMessageById(message.messageId);
            if (row != null)
            {
               result.add(row);
            }
         }
      }
      return result.toArray(new UMessage[0]);
   }

   /**
    * Newest draft of the thread as a UMessage, or null; see getDraftMessage
    */
   public final UMessage getDraftByConversation(int threadId)
   {
      // Makes two reads: the newest draft as a Message2, then the same row again as a UMessage.
      // Returns null when either read finds nothing.
      Message2 draft = getDraftMessage(threadId);
      return draft == null ? null : getUMessageById(draft.messageId);
   }

   /**
    * Messages with all the given sync bits set; see getMessagesBySyncStatus
    */
   public final UMessage[] getAllMessagesBySyncStatus(int syncStatus)
   {
      return toUMessages(getMessagesBySyncStatus(syncStatus));
   }

   /**
    * Non-deleted messages with the sender, modified time and type of the given one, the message
    * itself included; see getMatchingMessages
    */
   public final UMessage[] getDuplicatedMessage(UMessage message)
   {
      // Builds a pattern holding only type, sender and modified time, the three fields that
      // getMatchingMessages reads; getModified() must not be null.
      Message2 pattern = new Message2(message.getMessagetType());
      pattern.setSender(message.getSender());
      pattern.setModified(message.getModified().getTime());
      // Each match is read again as a UMessage, and any that cannot be read are dropped.
      return toUMessages(getMatchingMessages(pattern));
   }

   /**
    * Rebuilds the thread's summary after one of its messages was edited; see
    * updateThreadFromLastMessage
    */
   public final void updateThreadTableAfterEditMessage(long threadId)
   {
      updateThreadFromLastMessage(threadId);
   }
}
