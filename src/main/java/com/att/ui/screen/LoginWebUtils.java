/*
 * Turns an integer error code into a title and body pair of resource strings.
 * getMessageErrorStrings builds a LoginErrorMessageTitleBody, whose no-argument constructor fills
 * in a default title. A switch then overwrites the body, and for some codes the title. Unknown
 * codes give null, so callers must check the result before using it. All strings are read through
 * EncoreApplication's context at call time.
 */
package com.att.ui.screen;

import com.android.mms.R;
import com.att.encore.EncoreApplication;

/**
 * Maps error codes to the title and body strings of the error message.
 */
public class LoginWebUtils {

    /**
     * Mutable holder for the two strings; either may be null, depending on which constructor and
     * setters ran.
     */
    protected static class LoginErrorMessageTitleBody
    {
        private String title;
        private String body;

        /**
         * @param title2
         * @param body2
         */
        public LoginErrorMessageTitleBody(final String title2, final String body2) {
            // Stores both values as given, with no null checks.
            this.title = title2;
            this.body = body2;
        }

        /**
         * Only the title gets a default, from the login_ccc_body string; body stays null until
         * setBody is called.
         */
        public LoginErrorMessageTitleBody() {
            title = EncoreApplication.getContext().getResources()
                    .getString(com.att.android.tablet.attmessages.R.string.login_ccc_body);
        }

        /**
         * @return the title
         */
        public String getTitle() {
            // May still hold the default title when the matched case did not set one.
            return title;
        }

        /**
         * @return the body
         */
        public String getBody() {
            return body;
        }

        /**
         * @param body
         *            the body to set
         */
        public void setBody(String body) {
            this.body = body;
        }

        /**
         * @param title
         *            the title to set
         */
        public void setTitle(String title) {
            this.title = title;
        }

    }

    /**
     * Returns the title and body strings for the given error code.
     * 
     * @param errorCodeRaw
     * @return the strings, or null for an unknown error code
     */
    public static LoginErrorMessageTitleBody getMessageErrorStrings(final int errorCodeRaw) {

        // Built before the switch, so the default title resource is looked up even when the code
        // is unknown and the object is then dropped.
        LoginErrorMessageTitleBody msgTitleBody = new LoginErrorMessageTitleBody();

        // Cases that call only setBody keep the default title: 201 gives that title plus the
        // all_threads string, while 202 replaces both title and body.
        switch (errorCodeRaw) {
            case 201:
                // Case strings come from the com.android.mms R class, while the default title
                // comes from the attmessages R class.
                msgTitleBody.setBody(EncoreApplication.getContext().getResources().getString(R.string.all_threads));
                break;
            case 202:
                msgTitleBody.setTitle(EncoreApplication.getContext().getResources().getString(R.string.cannot_send_message));
                msgTitleBody.setBody(EncoreApplication.getContext().getResources().getString(R.string.invalid_recipient_message));
                break;
            case 501:
                msgTitleBody.setBody(EncoreApplication.getContext().getResources().getString(R.string.copy_to_sdcard_success));
                break;
            case 900:
                msgTitleBody.setTitle(EncoreApplication.getContext().getResources().getString(R.string.remove));
                msgTitleBody.setBody(EncoreApplication.getContext().getResources().getString(R.string.replace));
                break;
            case 902:
                msgTitleBody.setBody(EncoreApplication.getContext().getResources().getString(R.string.type_to_compose_text_enter_to_send));
                break;
            case 905:
                msgTitleBody.setBody(EncoreApplication.getContext().getResources().getString(R.string.failed_to_add_media));
                break;
            case 910:
                msgTitleBody.setTitle(EncoreApplication.getContext().getResources().getString(R.string.add_slide_hint));
                msgTitleBody.setBody(EncoreApplication.getContext().getResources().getString(R.string.add_slide));
                break;
            case 2011:
                msgTitleBody.setBody(EncoreApplication.getContext().getResources().getString(R.string.send));
                break;
            case 2013:
                msgTitleBody.setBody(EncoreApplication.getContext().getResources().getString(R.string.insufficient_drm_rights));
                break;
            case 2051:
                msgTitleBody.setTitle(EncoreApplication.getContext().getResources().getString(R.string.view));
                msgTitleBody.setBody(EncoreApplication.getContext().getResources().getString(R.string.discard));
                break;
            case 2052:
                msgTitleBody.setTitle(EncoreApplication.getContext().getResources().getString(R.string.add_attachment));
                msgTitleBody.setBody(EncoreApplication.getContext().getResources().getString(R.string.subject_hint));
                break;
            case 2053:
                msgTitleBody.setBody(EncoreApplication.getContext().getResources().getString(R.string.compose_title));
                break;
            case 2054:
                msgTitleBody.setBody(EncoreApplication.getContext().getResources().getString(R.string.add_subject));
                break;
            case 2055:
                msgTitleBody.setBody(EncoreApplication.getContext().getResources().getString(R.string.to_hint));
                break;
            // For example, 203 or 0 lands here and the method returns null.
            default:
                // Not an error we know how to handle.
                msgTitleBody = null;
        }
        // Each call returns a new object, so a caller may change it with the setters without
        // affecting later calls.
        return msgTitleBody;
    }
}
