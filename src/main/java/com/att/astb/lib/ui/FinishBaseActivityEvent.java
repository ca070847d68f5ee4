package com.att.astb.lib.ui;

/**
 * EventBus event that finishes every open BaseActivity.
 */
public class FinishBaseActivityEvent {
}
