package com.att.ui.screen

import com.att.ui.views.ComposerEditText

/**
 * Declares no members and relies entirely on what the interface itself provides.
 */
class ComposerKeyboardInputCallback : ComposerEditText.KeyboardInputCallback
