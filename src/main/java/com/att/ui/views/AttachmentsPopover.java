/*
 * Builds the attachments popover, created once on first request and then reused, whose content
 * view turns each tapped option into an attachment request code. BasePopoverWindow.show() calls
 * createContentView and places the window using getXOffset, getYOffset and showAbove. A tap passes
 * the option's code to the inherited listener and then closes the window.
 */
package com.att.ui.views;

import android.content.Context;
import androidx.databinding.DataBindingUtil;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import com.att.android.tablet.attmessages.R;
import com.att.logger.Logger2;

/**
 * Descriptor for Attachments popover view.
 */
public final class AttachmentsPopover extends BasePopoverWindow {
    /** Attachment Type Enum **/
    public enum AttachmentType {
        MEDIA(11),
        PHOTO(12),
        CONTACT(13),
        VIDEO(14),
        DOCS(15);

        /** Attachment type request code (matching intent request code)**/
        private int requestCode;

        /** Constructor
         * @param requestCode Code matching intent request code
         */
        private AttachmentType(int requestCode) {
            this.requestCode = requestCode;
        }

        /**
         * Scans the constants in order; a code that matches none of them, such as 99, falls back
         * to MEDIA rather than null.
         */
        public static AttachmentType fromRequestCode(int requestCode) {
            AttachmentType[] types = AttachmentType.values();
            for (AttachmentType type: types) {
                if (type.requestCode == requestCode) {
                    return type;
                }
            }
            return MEDIA;
        }

        public final int getRequestCode() {
            return requestCode;
        }
    }

    /**
     * Singleton instance
     */
    public static AttachmentsPopover instance;
    /**
     * @return The singleton Attachments Popover Window
     */
    public static AttachmentsPopover getInstance() {
        // Constructs the singleton property
        if (instance == null) {
            // Built on the first call and returned afterwards, so the listener and popupWindow
            // fields set on it are shared by every caller.
            instance = new AttachmentsPopover();
        }
        return instance;
    }

    
	@Override
	public final View createContentView(Context context) {
        Logger2.info("AttachmentsPopoverWindow", "Creating content view for the attachments popover");
		View contentView = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.attachments_window, null, false).getRoot();
		
		// Each element is tagged with its attachment type for the click listener
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// dismiss() runs after this check either way, so a tap closes the popover even
				// when no listener is set or the view has no tag.
				if (listener != null) {
					Object tag = v.getTag();
					if (tag != null) {
						// The tag set by bindClickListener is the AttachmentType, so the listener
						// receives its int code, for example 12 for PHOTO.
						listener.onSelectionChanged(((AttachmentType)tag).getRequestCode());
					}
				}
				dismiss();
			}
		};
		
		bindClickListener(contentView, R.id.sms_composer_attachment_media, l, AttachmentType.MEDIA);
		bindClickListener(contentView, R.id.sms_composer_attachment_new_photo, l, AttachmentType.PHOTO);
		bindClickListener(contentView, R.id.sms_composer_attachment_contact, l, AttachmentType.CONTACT);
		bindClickListener(contentView, R.id.sms_composer_attachment_docs, l, AttachmentType.DOCS);
		
		return contentView;
	}

	/**
	 * A layout without the given id is skipped silently, and that option gets no listener or tag.
	 */
	public static void bindClickListener(View container, int id, View.OnClickListener l, AttachmentType type) {
		View v = container.findViewById(id);
		if (v!=null) {
			v.setOnClickListener(l);
			v.setTag(type);
			
		}
	}

	@Override
	public final int getYOffset(Resources res) {
		// Because showAbove() is true, BasePopoverWindow sets the top to the anchor's top minus
		// the measured content height minus this value; for example, 200 - (150 + 10) gives 40.
		return res.getDimensionPixelSize(R.dimen.attachments_popover_yOffset);
	}

	@Override
	public final int getXOffset(Resources res) {
		// BasePopoverWindow subtracts this from the anchor's right edge to get the popover's left
		// x.
		return res.getDimensionPixelSize(R.dimen.attachments_popover_xOffset);	
	}

	@Override
	public final int getBackgroundResId() {
		return R.drawable.attachment_popover_bg;
	}

	@Override
	public final boolean showAbove() {
		return true;
	}
	

}
