package com.att.ui.utils;

/**
 * This enum consists the list of filter options for conversations.
 *
 */
public enum  ConversationFilterOption {
	/**
	 * Declaration order sets each option's ordinal, so inserting or reordering options changes
	 * those values.
	 */
	ConversationFilterTypeAll,
	ConversationFilterTypeUnread,
	ConversationFilterTypeSaved,
	ConversationFilterTypeMessage,
	ConversationFilterTypeVoice,
	ConversationFilterTypeCall
}
