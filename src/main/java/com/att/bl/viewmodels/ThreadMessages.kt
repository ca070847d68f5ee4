/*
 * Pairs a thread cursor with scroll, batch and new-message count hints.
 */
package com.att.bl.viewmodels

import android.database.Cursor

data class ThreadMessages(val cursor: Cursor?, val shouldScrollToBottom: Boolean,
                          val shouldLoadNextBatch: Boolean, val numOfNewMessages: Int)
