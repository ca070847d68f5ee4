/*
 * Runs one bulk message action against the MetaSwitchController singleton and reports the outcome
 * through a one-element flag array that the caller supplies. The type string picks delete or
 * update, and the payload must be the matching request class or no call is made. successFlags[0]
 * keeps its earlier value until run has executed.
 */
package com.att.utils;

import com.att.bl.requests.BulkDeleteRequest;
import com.att.bl.requests.BulkUpdateRequest;
import com.att.logger.Logger2;
import com.att.uinbox.db.Message2;
import com.att.uinbox.metaswitch.MetaSwitchController;

@SuppressWarnings({ "all", "keypadsdk", "conformance" })
public final class BulkActionTask implements Runnable  {

    public final Object payload;
    public final Message2[] items;
    // Shared with the caller and written only at index 0, so it needs a length of at least one.
    public final boolean[] successFlags;
    public final String bulkType;

    public BulkActionTask(String bulkType, Object payload, boolean[] successFlags, Message2[] items) {
        this.payload = payload;
        this.items = items;
        this.successFlags = successFlags;
        this.bulkType = bulkType;
    }

    @Override
    public void run() {
        String type = bulkType;
        Object payload = this.payload;
        boolean[] successFlags = this.successFlags;
        Message2[] items = this.items;
        MetaSwitchController controller = MetaSwitchController.getInstance();
        // A null bulkType makes this String switch throw NullPointerException. An unknown type or
        // a mismatched payload leaves successFlags untouched.
        switch (type) {
            //This task will only call bulk delete and bulk update
            case "BULK_DELETE":
                if (payload instanceof BulkDeleteRequest) {
                    successFlags[0] = controller.bulkDeleteMessagesFromNms((BulkDeleteRequest) payload, items, true, 0);
                    Logger2.log("isBulkActionSuccess() isBulkDeleteSuccess = " + successFlags[0]);
                }
                break;
            case "BULK_UPDATE":
                if (payload instanceof BulkUpdateRequest) {
                    successFlags[0] = controller.updateMessagesState2((BulkUpdateRequest) payload, items, true, 0);
                    Logger2.log("isBulkActionSuccess() isBulkUpdateSuccess = " + successFlags[0]);
                }
                break;
            default:
                break;
        }
    }
}
