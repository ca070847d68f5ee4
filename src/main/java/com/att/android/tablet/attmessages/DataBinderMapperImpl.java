/*
 * Turns a layout resource id and its inflated root view into a view-binding object. A static table
 * gives each known layout a local id from 1 to 56. getDataBinder finds the local id, picks a case
 * by that id, checks that the root view's tag names the same layout, and only then builds the
 * binding. A layout missing from the table gives null, while a known layout whose view has no tag
 * or the wrong tag throws. The table's numbers and the switch's case labels must stay in step,
 * because the switch is the only place that ties a number to a class. collectDependencies adds one
 * more mapper, from the androidx base adapters library.
 */
package com.att.android.tablet.attmessages;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.att.android.tablet.attmessages.databinding.ConversationBubbleBinding;
import com.att.android.tablet.attmessages.databinding.ComposerBinding;
import com.att.android.tablet.attmessages.databinding.ThreadListBinding;
import com.att.android.tablet.attmessages.databinding.GaugeBinding;
import com.att.android.tablet.attmessages.databinding.BubbleItemBinding;
import com.att.android.tablet.attmessages.databinding.DialogBinding;
import com.att.android.tablet.attmessages.databinding.SearchActionBarBinding;
import com.att.android.tablet.attmessages.databinding.InlinePlayerBinding;
import com.att.android.tablet.attmessages.databinding.ScrollContentBinding;
import com.att.android.tablet.attmessages.databinding.ConversationCallBinding;
import com.att.android.tablet.attmessages.databinding.MessageComposerBinding;
import com.att.android.tablet.attmessages.databinding.TitleBinding;
import com.att.android.tablet.attmessages.databinding.InsertSendPanelBinding;
import com.att.android.tablet.attmessages.databinding.ConversationBubbleRowBinding;
import com.att.android.tablet.attmessages.databinding.ThreadTitleBinding;
import com.att.android.tablet.attmessages.databinding.ActionBarBinding;
import com.att.android.tablet.attmessages.databinding.ConversationBubbleBinding2;
import com.att.android.tablet.attmessages.databinding.ConversationCallBinding2;
import com.att.android.tablet.attmessages.databinding.InlinePlayerBubbleBinding;
import com.att.android.tablet.attmessages.databinding.DialogListBinding;
import com.att.android.tablet.attmessages.databinding.ContactRowBinding;
import com.att.android.tablet.attmessages.databinding.VoicemailBubbleBinding;
import com.att.android.tablet.attmessages.databinding.TrashPopupBinding;
import com.att.android.tablet.attmessages.databinding.ConversationBubbleBinding3;
import com.att.android.tablet.attmessages.databinding.VoicemailBubbleExpandedBinding;
import com.att.android.tablet.attmessages.databinding.AlertDialogBinding;
import com.att.android.tablet.attmessages.databinding.MessagesBinding;
import com.att.android.tablet.attmessages.databinding.DialogBinding2;
import com.att.android.tablet.attmessages.databinding.NoNetworkBinding;
import com.att.android.tablet.attmessages.databinding.SingleTextBinding;
import com.att.android.tablet.attmessages.databinding.ConversationBinding;
import com.att.android.tablet.attmessages.databinding.MessageIconBinding;
import com.att.android.tablet.attmessages.databinding.WelcomeBinding;
import com.att.android.tablet.attmessages.databinding.ButtonsBinding;
import com.att.android.tablet.attmessages.databinding.TextLabelBinding;
import com.att.android.tablet.attmessages.databinding.ToolbarBinding;
import com.att.android.tablet.attmessages.databinding.RecipientsScreenBinding;
import com.att.android.tablet.attmessages.databinding.TextRowBinding;
import com.att.android.tablet.attmessages.databinding.ReplyTextBinding;
import com.att.android.tablet.attmessages.databinding.ActionButtonsBinding;
import com.att.android.tablet.attmessages.databinding.ContactRowBinding2;
import com.att.android.tablet.attmessages.databinding.NumberSelectedBinding;
import com.att.android.tablet.attmessages.databinding.ContactInfoDialogBinding;
import com.att.android.tablet.attmessages.databinding.ButtonTrioBinding;
import com.att.android.tablet.attmessages.databinding.LabelBinding;
import com.att.android.tablet.attmessages.databinding.ContactListPanelBinding;
import com.att.android.tablet.attmessages.databinding.ButtonPairBinding;
import com.att.android.tablet.attmessages.databinding.RecipientRowBinding;
import com.att.android.tablet.attmessages.databinding.DetailedMessageBindingImpl;
import com.att.android.tablet.attmessages.databinding.RecipientBoxBindingImpl;
import com.att.android.tablet.attmessages.databinding.RecipientFilterBindingImpl;
import com.att.android.tablet.attmessages.databinding.MessageContentsBindingImpl;
import com.att.android.tablet.attmessages.databinding.FilterBarBindingImpl;
import com.att.android.tablet.attmessages.databinding.SelectedRecipientBindingImpl;
import com.att.android.tablet.attmessages.databinding.SingleTextBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Keys are R.layout ids and values are the local ids 1 to 56. SparseIntArray.get returns 0 for
     * a missing key, so no layout is given 0, and getDataBinder reads 0 as a layout this mapper
     * does not handle. The initial capacity of 56 equals the number of puts below, so the table is
     * filled without growing. The field is public and mutable, so a put made anywhere else changes
     * which layouts are accepted.
     */
    public static final SparseIntArray layoutIdMap = new SparseIntArray(56);

    static {
        // Local ids follow the alphabetical order of the layout names, from 1 here to 56 at the
        // end. A new layout needs an unused number here and a matching case inside block (n - 1) /
        // 50 of getDataBinder; for example, 57 would go in block (57 - 1) / 50 = 1. Putting the
        // same layout twice keeps only the later number.
        layoutIdMap.put(R.layout.about_screen_layout, 1);
        layoutIdMap.put(R.layout.action_bar_layout, 2);
        layoutIdMap.put(R.layout.action_bar_settings, 3);
        layoutIdMap.put(R.layout.activity_title, 4);
        layoutIdMap.put(R.layout.add_to_contact_dialog, 5);
        layoutIdMap.put(R.layout.alert_dialog, 6);
        layoutIdMap.put(R.layout.alert_dialog_header, 7);
        layoutIdMap.put(R.layout.attachments_window, 8);
        layoutIdMap.put(R.layout.audio_span_row, 9);
        layoutIdMap.put(R.layout.contact_info_row, 10);
        layoutIdMap.put(R.layout.contact_info_screen, 11);
        layoutIdMap.put(R.layout.contact_picker, 12);
        layoutIdMap.put(R.layout.contact_picker_item, 13);
        layoutIdMap.put(R.layout.conversation_bubble_content_expanded, 14);
        layoutIdMap.put(R.layout.conversation_bubble_left_expanded, 15);
        layoutIdMap.put(R.layout.conversation_bubble_right_expanded, 16);
        layoutIdMap.put(R.layout.conversation_call_content, 17);
        layoutIdMap.put(R.layout.conversation_call_in, 18);
        layoutIdMap.put(R.layout.conversation_call_out, 19);
        layoutIdMap.put(R.layout.conversation_item_trash_popup, 20);
        layoutIdMap.put(R.layout.conversation_screen, 21);
        layoutIdMap.put(R.layout.conversation_split_list_layout, 22);
        layoutIdMap.put(R.layout.create_search_button, 23);
        layoutIdMap.put(R.layout.custom_tab_item, 24);
        layoutIdMap.put(R.layout.dialog_one_button, 25);
        // dialog_three_buttons sorts before dialog_two_buttons, so it takes 26 and the two-button
        // dialog takes 27; the numbers follow name order, not button count.
        layoutIdMap.put(R.layout.dialog_three_buttons, 26);
        layoutIdMap.put(R.layout.dialog_two_buttons, 27);
        layoutIdMap.put(R.layout.faq_screen_layout, 28);
        layoutIdMap.put(R.layout.filter_bar, 29);
        layoutIdMap.put(R.layout.filter_bar_menu_item, 30);
        layoutIdMap.put(R.layout.inbox, 31);
        layoutIdMap.put(R.layout.inline_player, 32);
        layoutIdMap.put(R.layout.insert_send_panel, 33);
        layoutIdMap.put(R.layout.message_retrieving, 34);
        layoutIdMap.put(R.layout.message_row, 35);
        layoutIdMap.put(R.layout.message_sending, 36);
        layoutIdMap.put(R.layout.network_notification, 37);
        layoutIdMap.put(R.layout.new_message_dialog_listrow, 38);
        layoutIdMap.put(R.layout.new_message_thread_title, 39);
        layoutIdMap.put(R.layout.new_message_view, 40);
        layoutIdMap.put(R.layout.number_selector_popup_row, 41);
        layoutIdMap.put(R.layout.popup_list_item, 42);
        layoutIdMap.put(R.layout.recipient_box_layout, 43);
        layoutIdMap.put(R.layout.recipient_filter_item, 44);
        layoutIdMap.put(R.layout.recipient_number_item_tablet, 45);
        layoutIdMap.put(R.layout.reply_bar, 46);
        layoutIdMap.put(R.layout.retrieving_sent_message, 47);
        layoutIdMap.put(R.layout.retry_sign_out, 48);
        layoutIdMap.put(R.layout.settings_screen_layout, 49);
        // 50 is the last id handled in block 0 of the switch, since (50 - 1) / 50 = 0.
        layoutIdMap.put(R.layout.share_object, 50);
        // 51 starts block 1, since (51 - 1) / 50 = 1.
        layoutIdMap.put(R.layout.thread_title, 51);
        layoutIdMap.put(R.layout.voicemail_bubble_content_expanded, 52);
        layoutIdMap.put(R.layout.voicemail_expanded_left, 53);
        layoutIdMap.put(R.layout.voicemail_expanded_right, 54);
        layoutIdMap.put(R.layout.welcome_activity_popup, 55);
        // 56 is the highest id; (56 - 1) / 50 = 1, so block 1 covers 51 to 56 in this table.
        layoutIdMap.put(R.layout.welcome_fragment, 56);
    }

    /**
     * Returns a list with exactly one entry, a new instance of the androidx base adapters mapper
     * made on each call; the list's capacity of 1 matches that single add.
     */
    @Override
    public final List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Builds the binding for a layout with one root view, in this order: layout id, then local id
     * from layoutIdMap, then block, then case, then tag check, then a new binding. For a mapped
     * layout, view must be non-null because getTag is called on it. The result is null for a
     * layout not in the table, a new binding when the tag matches, and an exception otherwise.
     */
    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // An unmapped layout id comes back as 0, so it skips the whole block and reaches the final
        // return null without the view being touched.
        int localizedLayoutId = layoutIdMap.get(layoutId);
        if(localizedLayoutId > 0) {
            // The tag is read only once the id is known to be mapped, so views of layouts outside
            // the table are never checked here.
            final Object tag = view.getTag();
            if(tag == null) {
                // A missing tag raises a plain RuntimeException, while a tag for the wrong layout
                // raises an IllegalArgumentException below; code that catches only
                // IllegalArgumentException handles just the wrong-tag case.
                throw new RuntimeException("view must have a tag");
            }
            // local layout ids are handled in blocks of 50
            switch((localizedLayoutId - 1) / 50) {
                // Block 0 holds local ids 1 to 50; for example, id 29 gives (29 - 1) / 50 = 0 and
                // then reaches case 29 in the inner switch.
                case 0:
                    switch(localizedLayoutId) {
                        case 1: {
                            // Every case follows this pattern: equals is called on the string
                            // literal, so a tag that is not a String, or is a String for another
                            // layout, fails the test and throws. The _0 suffix must be present
                            // exactly.
                            if("layout/about_screen_layout_0".equals(tag)) {
                                // This class is written with its full package name because it is
                                // not among the imports. The class for each case is set only by
                                // this switch and does not follow from the layout name:
                                // about_screen_layout yields ConversationDetailBinding.
                                return new com.att.android.tablet.attmessages.databinding.ConversationDetailBinding(bindingComponent, view);
                            }
                            // String concatenation calls tag.toString(), and tag is known to be
                            // non-null at this point, so the message always shows what was
                            // received.
                            throw new IllegalArgumentException("The tag for about_screen_layout is invalid. Received: " + tag);
                        }
                        case 2: {
                            if("layout/action_bar_layout_0".equals(tag)) {
                                return new SearchActionBarBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for action_bar_layout is invalid. Received: " + tag);
                        }
                        case 3: {
                            if("layout/action_bar_settings_0".equals(tag)) {
                                return new TitleBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for action_bar_settings is invalid. Received: " + tag);
                        }
                        case 4: {
                            if("layout/activity_title_0".equals(tag)) {
                                // activity_title takes ActionBarBinding, while action_bar_layout
                                // (2) and action_bar_settings (3) take SearchActionBarBinding and
                                // TitleBinding, so the binding class cannot be found from the
                                // layout name alone.
                                return new ActionBarBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for activity_title is invalid. Received: " + tag);
                        }
                        case 5: {
                            if("layout/add_to_contact_dialog_0".equals(tag)) {
                                return new DialogListBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for add_to_contact_dialog is invalid. Received: " + tag);
                        }
                        case 6: {
                            if("layout/alert_dialog_0".equals(tag)) {
                                return new AlertDialogBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for alert_dialog is invalid. Received: " + tag);
                        }
                        case 7: {
                            if("layout/alert_dialog_header_0".equals(tag)) {
                                // SingleTextBinding here and SingleTextBindingImpl in case 30 are
                                // two separate imported classes, each used by exactly one case.
                                return new SingleTextBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for alert_dialog_header is invalid. Received: " + tag);
                        }
                        case 8: {
                            if("layout/attachments_window_0".equals(tag)) {
                                return new ButtonsBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for attachments_window is invalid. Received: " + tag);
                        }
                        case 9: {
                            if("layout/audio_span_row_0".equals(tag)) {
                                return new TextLabelBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for audio_span_row is invalid. Received: " + tag);
                        }
                        case 10: {
                            if("layout/contact_info_row_0".equals(tag)) {
                                return new ReplyTextBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for contact_info_row is invalid. Received: " + tag);
                        }
                        case 11: {
                            if("layout/contact_info_screen_0".equals(tag)) {
                                return new ContactInfoDialogBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for contact_info_screen is invalid. Received: " + tag);
                        }
                        case 12: {
                            if("layout/contact_picker_0".equals(tag)) {
                                return new ContactListPanelBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for contact_picker is invalid. Received: " + tag);
                        }
                        case 13: {
                            if("layout/contact_picker_item_0".equals(tag)) {
                                // contact_picker_item takes RecipientRowBinding, while the
                                // recipient_ layouts 43 to 45 take RecipientBoxBindingImpl,
                                // RecipientFilterBindingImpl and SelectedRecipientBindingImpl.
                                return new RecipientRowBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for contact_picker_item is invalid. Received: " + tag);
                        }
                        case 14: {
                            if("layout/conversation_bubble_content_expanded_0".equals(tag)) {
                                // This is one of seven cases (14, 28, 29, 30, 43, 44, 45) whose
                                // class name ends in Impl; the remaining cases use names without
                                // that suffix.
                                return new MessageContentsBindingImpl(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for conversation_bubble_content_expanded is invalid. Received: " + tag);
                        }
                        case 15: {
                            if("layout/conversation_bubble_left_expanded_0".equals(tag)) {
                                // The left and right expanded bubbles (15 and 16) get different
                                // classes, ConversationBubbleBinding and BubbleItemBinding, so a
                                // view from one layout never yields the other's binding.
                                return new ConversationBubbleBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for conversation_bubble_left_expanded is invalid. Received: " + tag);
                        }
                        case 16: {
                            if("layout/conversation_bubble_right_expanded_0".equals(tag)) {
                                return new BubbleItemBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for conversation_bubble_right_expanded is invalid. Received: " + tag);
                        }
                        case 17: {
                            if("layout/conversation_call_content_0".equals(tag)) {
                                return new ConversationCallBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for conversation_call_content is invalid. Received: " + tag);
                        }
                        case 18: {
                            if("layout/conversation_call_in_0".equals(tag)) {
                                // conversation_call_in (18) takes ConversationBubbleRowBinding,
                                // while its neighbours 17 and 19 take ConversationCallBinding and
                                // ConversationCallBinding2.
                                return new ConversationBubbleRowBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for conversation_call_in is invalid. Received: " + tag);
                        }
                        case 19: {
                            if("layout/conversation_call_out_0".equals(tag)) {
                                return new ConversationCallBinding2(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for conversation_call_out is invalid. Received: " + tag);
                        }
                        case 20: {
                            if("layout/conversation_item_trash_popup_0".equals(tag)) {
                                return new TrashPopupBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for conversation_item_trash_popup is invalid. Received: " + tag);
                        }
                        case 21: {
                            if("layout/conversation_screen_0".equals(tag)) {
                                // conversation_screen (21), conversation_split_list_layout (22)
                                // and inbox (31) take MessagesBinding, ConversationBinding and
                                // ThreadListBinding respectively.
                                return new MessagesBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for conversation_screen is invalid. Received: " + tag);
                        }
                        case 22: {
                            if("layout/conversation_split_list_layout_0".equals(tag)) {
                                return new ConversationBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for conversation_split_list_layout is invalid. Received: " + tag);
                        }
                        case 23: {
                            if("layout/create_search_button_0".equals(tag)) {
                                return new ToolbarBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for create_search_button is invalid. Received: " + tag);
                        }
                        case 24: {
                            if("layout/custom_tab_item_0".equals(tag)) {
                                return new TextRowBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for custom_tab_item is invalid. Received: " + tag);
                        }
                        case 25: {
                            if("layout/dialog_one_button_0".equals(tag)) {
                                return new ActionButtonsBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for dialog_one_button is invalid. Received: " + tag);
                        }
                        case 26: {
                            // Id 26 sits between the one-button (25) and two-button (27) dialogs
                            // because ids follow name order. ActionButtonsBinding,
                            // ButtonTrioBinding and ButtonPairBinding pair with the one-, three-
                            // and two-button dialogs.
                            if("layout/dialog_three_buttons_0".equals(tag)) {
                                return new ButtonTrioBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for dialog_three_buttons is invalid. Received: " + tag);
                        }
                        case 27: {
                            if("layout/dialog_two_buttons_0".equals(tag)) {
                                return new ButtonPairBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for dialog_two_buttons is invalid. Received: " + tag);
                        }
                        case 28: {
                            if("layout/faq_screen_layout_0".equals(tag)) {
                                return new DetailedMessageBindingImpl(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for faq_screen_layout is invalid. Received: " + tag);
                        }
                        case 29: {
                            if("layout/filter_bar_0".equals(tag)) {
                                return new FilterBarBindingImpl(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for filter_bar is invalid. Received: " + tag);
                        }
                        case 30: {
                            if("layout/filter_bar_menu_item_0".equals(tag)) {
                                return new SingleTextBindingImpl(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for filter_bar_menu_item is invalid. Received: " + tag);
                        }
                        case 31: {
                            if("layout/inbox_0".equals(tag)) {
                                return new ThreadListBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for inbox is invalid. Received: " + tag);
                        }
                        case 32: {
                            if("layout/inline_player_0".equals(tag)) {
                                return new InlinePlayerBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for inline_player is invalid. Received: " + tag);
                        }
                        case 33: {
                            if("layout/insert_send_panel_0".equals(tag)) {
                                return new InsertSendPanelBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for insert_send_panel is invalid. Received: " + tag);
                        }
                        case 34: {
                            if("layout/message_retrieving_0".equals(tag)) {
                                // message_retrieving (34) and message_sending (36) use the
                                // numbered variants ConversationBubbleBinding2 and
                                // ConversationBubbleBinding3, while message_row (35) between them
                                // takes ContactRowBinding.
                                return new ConversationBubbleBinding2(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for message_retrieving is invalid. Received: " + tag);
                        }
                        case 35: {
                            if("layout/message_row_0".equals(tag)) {
                                return new ContactRowBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for message_row is invalid. Received: " + tag);
                        }
                        case 36: {
                            if("layout/message_sending_0".equals(tag)) {
                                return new ConversationBubbleBinding3(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for message_sending is invalid. Received: " + tag);
                        }
                        case 37: {
                            if("layout/network_notification_0".equals(tag)) {
                                return new NoNetworkBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for network_notification is invalid. Received: " + tag);
                        }
                        case 38: {
                            if("layout/new_message_dialog_listrow_0".equals(tag)) {
                                return new MessageIconBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for new_message_dialog_listrow is invalid. Received: " + tag);
                        }
                        case 39: {
                            if("layout/new_message_thread_title_0".equals(tag)) {
                                return new RecipientsScreenBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for new_message_thread_title is invalid. Received: " + tag);
                        }
                        case 40: {
                            if("layout/new_message_view_0".equals(tag)) {
                                // ContactRowBinding2 here is a different class from
                                // ContactRowBinding in case 35.
                                return new ContactRowBinding2(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for new_message_view is invalid. Received: " + tag);
                        }
                        case 41: {
                            if("layout/number_selector_popup_row_0".equals(tag)) {
                                return new NumberSelectedBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for number_selector_popup_row is invalid. Received: " + tag);
                        }
                        case 42: {
                            if("layout/popup_list_item_0".equals(tag)) {
                                return new LabelBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for popup_list_item is invalid. Received: " + tag);
                        }
                        case 43: {
                            if("layout/recipient_box_layout_0".equals(tag)) {
                                return new RecipientBoxBindingImpl(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for recipient_box_layout is invalid. Received: " + tag);
                        }
                        case 44: {
                            if("layout/recipient_filter_item_0".equals(tag)) {
                                return new RecipientFilterBindingImpl(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for recipient_filter_item is invalid. Received: " + tag);
                        }
                        case 45: {
                            if("layout/recipient_number_item_tablet_0".equals(tag)) {
                                return new SelectedRecipientBindingImpl(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for recipient_number_item_tablet is invalid. Received: " + tag);
                        }
                        case 46: {
                            if("layout/reply_bar_0".equals(tag)) {
                                // reply_bar (46) and share_object (50) take two different classes,
                                // ComposerBinding and MessageComposerBinding.
                                return new ComposerBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for reply_bar is invalid. Received: " + tag);
                        }
                        case 47: {
                            if("layout/retrieving_sent_message_0".equals(tag)) {
                                return new GaugeBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for retrieving_sent_message is invalid. Received: " + tag);
                        }
                        case 48: {
                            if("layout/retry_sign_out_0".equals(tag)) {
                                // DialogBinding here and DialogBinding2 in case 55 are separate
                                // classes, each used by one case.
                                return new DialogBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for retry_sign_out is invalid. Received: " + tag);
                        }
                        case 49: {
                            if("layout/settings_screen_layout_0".equals(tag)) {
                                return new ScrollContentBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for settings_screen_layout is invalid. Received: " + tag);
                        }
                        // This is the last case of block 0; an id above 50 cannot reach this inner
                        // switch, because (id - 1) / 50 is then at least 1.
                        case 50: {
                            if("layout/share_object_0".equals(tag)) {
                                return new MessageComposerBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for share_object is invalid. Received: " + tag);
                        }
                    }
                    // Reached only when block 0 has no case for the id. In the current table every
                    // id from 1 to 50 returns or throws above, so this break leads to return null
                    // only if the table gains an id without a case.
                    break;
                // Block 1 covers 51 to 56. For example, thread_title maps to 51, and (51 - 1) / 50
                // = 1, so case 51 builds ThreadTitleBinding when the tag is layout/thread_title_0.
                case 1:
                    switch(localizedLayoutId) {
                        case 51: {
                            if("layout/thread_title_0".equals(tag)) {
                                return new ThreadTitleBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for thread_title is invalid. Received: " + tag);
                        }
                        case 52: {
                            if("layout/voicemail_bubble_content_expanded_0".equals(tag)) {
                                // The voicemail content, left and right layouts take
                                // InlinePlayerBubbleBinding, VoicemailBubbleBinding and
                                // VoicemailBubbleExpandedBinding, with left and right split the
                                // same way as cases 15 and 16.
                                return new InlinePlayerBubbleBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for voicemail_bubble_content_expanded is invalid. Received: " + tag);
                        }
                        case 53: {
                            if("layout/voicemail_expanded_left_0".equals(tag)) {
                                return new VoicemailBubbleBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for voicemail_expanded_left is invalid. Received: " + tag);
                        }
                        case 54: {
                            if("layout/voicemail_expanded_right_0".equals(tag)) {
                                return new VoicemailBubbleExpandedBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for voicemail_expanded_right is invalid. Received: " + tag);
                        }
                        case 55: {
                            if("layout/welcome_activity_popup_0".equals(tag)) {
                                return new DialogBinding2(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for welcome_activity_popup is invalid. Received: " + tag);
                        }
                        // This is the highest local id. An id of 101 or more would need a case 2
                        // in the outer switch, since (101 - 1) / 50 = 2.
                        case 56: {
                            if("layout/welcome_fragment_0".equals(tag)) {
                                return new WelcomeBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for welcome_fragment is invalid. Received: " + tag);
                        }
                    }
                    // Reached only when block 1 has no case for the id; with 51 to 56 all
                    // returning or throwing above, this cannot happen for the current table.
                    break;
            }
        }
        // Null means this mapper does not handle the layout.
        return null;
    }

    /**
     * Variant for a layout given as several root views. An empty array returns null before any
     * lookup, so views[0] below is always in range. For a mapped layout, the first view must carry
     * a tag or a RuntimeException is thrown. After that check, null is returned for every input.
     */
    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        if(views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIdMap.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
}
