/*
 * Background thread that deletes stored attachment files, started from onCreate while the delete
 * flag is unset.
 */
package com.att.encore

import com.att.uinbox.db.EncoreDbHelper

class FolderDeleteThread : Thread() {

    override fun run() {
        EncoreDbHelper.deleteAttachmentFiles()
    }
}
