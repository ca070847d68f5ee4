/*
 * Abstract base for one row of a message conversation list: each subclass instance binds a
 * UMessage into a recycled row's ViewHolder and supplies the bubble's long-press menu through
 * prepareMenu. bindView picks the row's interaction setup from a single static BubblesMode, then
 * fills the time separator and status icon. Touch listeners record the last touch point in view
 * and screen coordinates. The long-click handlers then use that point to find the span under the
 * finger and to anchor the shared BubblePopupMenu, choosing an attachment, email, phone or
 * whole-bubble menu. Sender names and friendly dates load on AsyncTasks into static LRU caches
 * keyed by message id. The search term, mode, colors, list width and caches are static and shared
 * by every instance.
 */
package com.att.encore.bubbles;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import androidx.collection.LruCache;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.att.encore.R;
import com.att.encore.bubbles.menuitems.AddToContactsBubbleMenuItem;
import com.att.encore.bubbles.menuitems.CopyTextBubbleMenuItem;
import com.att.encore.bubbles.menuitems.ForwardBubbleMenuItem;
import com.att.encore.bubbles.menuitems.MenuArrayAdapter;
import com.att.encore.bubbles.menuitems.OnMenuClickListener;
import com.att.encore.bubbles.menuitems.PlayViewBubbleMenuItem;
import com.att.encore.bubbles.menuitems.SaveAttachmentsBubbleMenuItem;
import com.att.encore.bubbles.menuitems.SendEmailBubbleMenuItem;
import com.att.encore.bubbles.menuitems.SendMessageBubbleMenuItem;
import com.att.logger.Log;
import com.att.ui.data.Attachment;
import com.att.ui.media.InlinePlayerModel;
import com.att.ui.media.MediaSpan;
import com.att.ui.media.PlayerTagData;
import com.att.ui.screen.ConversationSplitListScreen;
import com.att.ui.screen.IThreadMultiSelectListener;
import com.att.ui.utils.ContactUtils;
import com.att.utils.FontBindingAdapter;
import com.att.ui.utils.SpansUtils;
import com.att.ui.utils.TimeDateUtils;
import com.att.ui.utils.Utils;
import com.att.uinbox.db.UMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Subclasses set layoutId for getBubbleView and implement prepareMenu; the remaining state is
 * either per instance (touch points, long-click flag, listeners) or static and shared across all
 * rows.
 */
public abstract class Bubbles {
  /**
   * Adapter view-type ids returned by getViewItemType. They run from 0 to 17, so a recycled row is
   * only reused for a message that maps to the same id.
   */
  protected static final int SMS_SENT = 1;
  protected static final int SMS_RECEIVED = 2;
  protected static final int VM_SENT = 3;
  protected static final int VM_RECEIVED = 4;
  protected static final int CALL_INCOMING = 5;
  protected static final int CALL_OUTGOING = 6;
  protected static final int SENDING_MESSAGE = 7;
  protected static final int RETRIEVING_MESSAGE = 8;
  protected static final int RETRIEVE_SENT_MESSAGE_IN_PROGRESS = 9;
  protected static final int VCARD_CAL_RECEIVED = 10;
  protected static final int VCARD_CAL_SENT = 11;
  protected static final int GROUP_BUBBLE_RECEIVED = 12;
  protected static final int GROUP_BUBBLE_SENT = 13;
  protected static final int MMS_BUBBLE_RECEIVED = 14;
  protected static final int MMS_BUBBLE_SENT = 15;
  protected static final int VM_GROUP_SENT = 16;
  protected static final int VM_GROUP_RECEIVED = 17;
  /**
   * Returned for any message type that getViewItemType does not match.
   */
  protected static final int NO_BUBBLE = 0;
  /**
   * One more than the largest id above, so getViewTypeCount covers ids 0 to 17.
   */
  protected static final int VIEW_TYPE_MAX = 18;
  private static String TAG = "Bubbles";
  /**
   * Shared by every row; each bindView overwrites it, so the highlight helpers use the term from
   * the most recent bind.
   */
  private static String ftsTerm;
  /**
   * -1 marks a color that has not been read yet; the constructor and setTimeSeparator load each
   * one from resources on first use and keep it for the process.
   */
  private static int bubbleTextColorNormal = -1;
  private static int bubbleTextColorSending = -1;
  private static int highlightSearchTermColor = -1;
  private static int timestampColor = -1;
  /**
   * Written from the parent's width in newView and readable by any row through getListWidth.
   */
  private static int listWidth;
  /**
   * Error strings are read from resources the first time setErrorView needs them and are then
   * reused.
   */
  private static String sendFailure;
  private static String messageDownloadFailure;
  private static String partialSendMessageFailure;
  private static String messageDownloadFailureInsufficentSpace;

  /**
   * Formatted sender per message id, holding at most 1000 entries; it is filled only from the
   * background task, and null results are never stored.
   */
  private static LruCache<Long, ContactUtils.FormattedSender> mFormattedSenderNamesCache =
      new LruCache<Long, ContactUtils.FormattedSender>(1000);
  /**
   * Friendly date text per message id, holding at most 2000 entries; a failed lookup stores a
   * placeholder string instead of nothing.
   */
  private static LruCache<Long, String> mFriendlyDateCache = new LruCache<Long, String>(2000);
  /**
   * Global mode read by bindView on every bind, so changing it affects rows only when they are
   * next bound.
   */
  private static BubblesMode mMode = BubblesMode.NORMAL;

  public static String getFtsTerm() {
    return ftsTerm;
  }

  public static void setFtsTerm(String ftsTerm) {
    Bubbles.ftsTerm = ftsTerm;
  }

  TextView mTextView;
  int layoutId;
  /**
   * Handed to the menu items built below; it stays null until setBubblesLitener is called.
   */
  BubblesListener adapterLitener;
  IThreadMultiSelectListener threadMultiSelectListener;
  boolean isStartedFromFTS = false;
  /**
   * Last touch point inside the text view, written by OnViewTouchListener. getSpanPosition shifts
   * these fields in place to content coordinates, so each call expects a fresh touch.
   */
  int viewXLocation = 0, viewYLocation = 0;
  /**
   * Last raw screen touch point; every popup menu is shown anchored at this point.
   */
  int screenXLocation = 0, screenYLocation = 0;
  /**
   * Set by OnTextViewLongclick so that OnViewTouchListener can consume the ACTION_UP that ends the
   * long press.
   */
  protected boolean mIsLongClick;
  /**
   * Attachments of the last long-pressed message, rebuilt in handleBubbleLongClick before the menu
   * is prepared.
   */
  protected SpannableStringBuilder forwardSsb = new SpannableStringBuilder();
  Context context;

  /**
   * The item argument is not used here; the constructor only loads the static colors once, the
   * first time any bubble is created.
   */
  protected Bubbles(Context context, UMessage item) {
    this.context = context;

    if (bubbleTextColorNormal == -1) {
      bubbleTextColorNormal = context.getResources().getColor(R.color.message_text);
    }

    if (bubbleTextColorSending == -1) {
      bubbleTextColorSending = context.getResources().getColor(com.android.email.R.id.account_port);
    }

    if (highlightSearchTermColor == -1) {
      highlightSearchTermColor = context.getResources().getColor(R.color.search_term_highlight);
    }
  }

  /**
   * Only stores the parent's width as the shared list width and returns the parent view itself.
   */
  public View newView(ViewGroup parent) {
    Bubbles.setListWidth(parent.getWidth());
    return parent;

  }

  /**
   * Called for each recycled row. Shared search state and the listener are stored first, then the
   * mode-specific listeners are installed, and the separator and status icon are set in every
   * mode.
   */
  public void bindView(View view, UMessage item, boolean isStartedFromFTS, String ftsTerm,
      IThreadMultiSelectListener threadMultiSelectListener, boolean msgChecked) {

    this.threadMultiSelectListener = threadMultiSelectListener;
    setFtsTerm(ftsTerm);
    this.isStartedFromFTS = isStartedFromFTS;

    // The row's tag must be a ViewHolder; any other tag makes this cast throw ClassCastException.
    ViewHolder holder = (ViewHolder) view.getTag();
    // The message is stored on the view itself, so listeners on a recycled row read the current
    // message rather than one captured when the listener was created.
    holder.bubble.setTag(com.android.phone.R.style.TextAppearance_info_label, item);

    // Exactly one of the three setups runs, and each one resets the listeners that the other two
    // may have left on the recycled row.
    if (Bubbles.getBubblesMode() == BubblesMode.EDIT_MODE) {
      setupListEditModeState(holder);
    } else if (Bubbles.getBubblesMode() == BubblesMode.MULTI_SELECT) {
      setupThreadMultiSelectState(item, holder, msgChecked);
    } else {
      setupNormalState(item, holder);
    }

    setTimeSeparator(holder.timestampSeparator, item);
    setStatusIcons(item, holder.statusIcon);
  }

  /**
   * Clicks on the bubble or its text toggle the checkbox, and long press and touch tracking are
   * disabled. The checkbox listener reports each change to the thread multi-select listener.
   */
  private void setupThreadMultiSelectState(final UMessage item, ViewHolder holder,
      boolean msgChecked) {
    holder.bubble.setClickable(true);
    holder.bubble.setOnClickListener(new MultiSelectOnClick(holder));
    if (null != holder.convText) {
      holder.convText.setOnClickListener(new MultiSelectOnClick(holder));
      holder.convText.setOnLongClickListener(null);
    }
    holder.bubble.setLongClickable(false);
    holder.bubble.setOnLongClickListener(null);
    holder.bubble.setOnTouchListener(null);
    holder.multiSelectCB.setVisibility(View.VISIBLE);
    // The old listener is removed before restoring the checked state, so rebinding does not report
    // a check or uncheck that the user never made.
    holder.multiSelectCB.setOnCheckedChangeListener(null);
    holder.multiSelectCB.setChecked(msgChecked);

    holder.multiSelectCB
        .setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton cb, boolean checked) {
            if (checked) {
              threadMultiSelectListener.bubbleChecked(item);
            } else {
              threadMultiSelectListener.bubbleUnChecked(item);
            }
            // performAccessibilityAction exists only from Jelly Bean on, so older versions skip
            // moving accessibility focus to the box.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
              setCheckBoxAccessibilityFocus(cb);
            }
          }

          @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
          private void setCheckBoxAccessibilityFocus(CompoundButton cb) {
            cb.performAccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, null);
          }
        });
  }

  /**
   * Enables long press on the bubble and on its text view with menu handling, and hides and
   * unchecks the multi-select box.
   */
  private void setupNormalState(final UMessage item, ViewHolder holder) {
    holder.bubble.setClickable(true);
    holder.bubble.setLongClickable(true);
    holder.bubble.setOnClickListener(null);
    holder.bubble.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(final View v) {
        // Reads the message stored by bindView, so a recycled row opens the menu for the message
        // it shows now.
        UMessage taggedItem = (UMessage) v.getTag(com.android.phone.R.style.TextAppearance_info_label);
        handleBubbleLongClick(v, taggedItem);
        return true;
      }
    });

    // Records the raw screen point on every touch so that the long-press menu can be placed where
    // the finger is.
    holder.bubble.setOnTouchListener(new View.OnTouchListener() {

      @Override
      @SuppressLint("ClickableViewAccessibility")
      public boolean onTouch(View v, MotionEvent event) {
        screenXLocation = (int) event.getRawX();
        screenYLocation = (int) event.getRawY();

        // Returning false leaves the event unconsumed, so normal click and long-click detection
        // still runs.
        return false;
      }
    });

    if (null != holder.convText) {
      holder.convText.setLongClickable(true);
      holder.convText.setOnClickListener(null);
      holder.convText.setClickable(true);
      // The text view gets its own touch tracking, because the span under the finger must be
      // located in text coordinates.
      holder.convText.setOnTouchListener(new OnViewTouchListener());
      holder.convText.setOnLongClickListener(new OnLongClickConvText());

      holder.convText.setHapticFeedbackEnabled(true);
      holder.convText.setTag(com.android.phone.R.style.TextAppearance_info_label, item);
    }

    if (null != holder.multiSelectCB) {
      // The listener is cleared first so that unchecking a recycled row does not report an uncheck
      // to the multi-select listener.
      holder.multiSelectCB.setOnCheckedChangeListener(null);
      holder.multiSelectCB.setChecked(false);
      holder.multiSelectCB.setVisibility(View.GONE);
    }
  }

  /**
   * Turns off all clicks, long clicks and touch tracking on the bubble and hides the multi-select
   * box.
   */
  private void setupListEditModeState(final ViewHolder holder) {
    if (holder.bubble != null) {
      holder.bubble.setClickable(false);
      holder.bubble.setOnClickListener(null);
      holder.bubble.setLongClickable(false);
      holder.bubble.setOnLongClickListener(null);
      holder.bubble.setOnTouchListener(null);
    }

    if (null != holder.convText) {
      holder.convText.setOnClickListener(null);
      holder.convText.setOnLongClickListener(null);
    }

    if (null != holder.multiSelectCB) {
      holder.multiSelectCB.setChecked(false);
      holder.multiSelectCB.setVisibility(View.GONE);
    }
  }

  /**
   * Rebuilds the text as a SpannableString and replaces each URLSpan with a MyURLSpan over the
   * same range, then sets the copy back on the view.
   */
  protected void replaceLinksInTextView(TextView tv) {
    SpannableString current = new SpannableString(tv.getText());

    URLSpan[] spans = current.getSpans(0, current.length(), URLSpan.class);
    if (spans != null) {
      for (final URLSpan span : spans) {
        int start = current.getSpanStart(span);
        int end = current.getSpanEnd(span);

        current.removeSpan(span);

        // A flags value of 0 keeps the default span behaviour when the text is edited at either
        // end.
        current.setSpan(new MyURLSpan(span.getURL()), start, end, 0);

      }
    }
    tv.setText(current);
  }

  /**
   * Opens the link as URLSpan does, after first flagging the conversation screen as opened from an
   * attachment press.
   */
  protected static class MyURLSpan extends URLSpan {
    public MyURLSpan(final String url) {
      super(url);
    }

    @Override
    public void onClick(final View widget) {
      ConversationSplitListScreen.setOpenedFromAttachmentPress(true);
      super.onClick(widget);
    }
  }

  /**
   * Builds an Attachment from the span's file name, URI and MIME type plus the message id, then
   * shows the attachment menu at the last screen touch point.
   */
  private void handleAttachmentLongClick(final MediaSpan attachmentLink, final UMessage item,
      View v) {

    final Attachment att = new Attachment();
    att.fileName = attachmentLink.getFileName();
    att.mediaUri = attachmentLink.getUriString();
    att.messageId = (int) item.getId();
    att.mimeType = attachmentLink.getMimeType();

    prepareAttachmentBubbleMenu(item, att, attachmentLink);

    BubblePopupMenu.getInstance(context).showViewAt(v, new Point(screenXLocation, screenYLocation));
  }

  /**
   * Same as the span version, but for an Attachment object that already exists.
   */
  void handleAttachmentLongClick(final Attachment attachment, final UMessage item, View v) {

    prepareAttachmentBubbleMenu(item, attachment);

    BubblePopupMenu.getInstance(context).showViewAt(v, new Point(screenXLocation, screenYLocation));
  }

  /**
   * Three entries in order: play or view, save, and forward. The menu must be prepared before
   * showViewAt displays it.
   */
  private void prepareAttachmentBubbleMenu(UMessage item, Attachment att, MediaSpan attachmentLink) {
    final MenuArrayAdapter adapter = new MenuArrayAdapter(context,
        com.android.cts.stub.R.layout.viewtreeobserver_layout, new ArrayList<>());
    adapter.add(new PlayViewBubbleMenuItem(context, attachmentLink));
    adapter.add(new SaveAttachmentsBubbleMenuItem(att));
    adapter.add(new ForwardBubbleMenuItem(attachmentLink, adapterLitener));

    BubblePopupMenu.getInstance(context).prepareMenu(adapter, item);
  }

  /**
   * Unlike the span variant, this also installs a click listener bound to this message on the
   * shared popup.
   */
  private void prepareAttachmentBubbleMenu(UMessage item, Attachment attachment) {
    final MenuArrayAdapter adapter = new MenuArrayAdapter(context,
        com.android.cts.stub.R.layout.viewtreeobserver_layout, new ArrayList<>());
    adapter.add(new PlayViewBubbleMenuItem(context, attachment));
    adapter.add(new SaveAttachmentsBubbleMenuItem(attachment));
    adapter.add(new ForwardBubbleMenuItem(context, attachment, adapterLitener, 0));

    BubblePopupMenu.getInstance(context).prepareMenu(adapter, item);
    BubblePopupMenu.getInstance(context).setOnMenuItemClickListener(new OnMenuClickListener(item));
  }

  /**
   * Records both view and screen coordinates on every event. It consumes only the ACTION_UP that
   * ends a long press, so that no click fires after the menu opens.
   */
  protected class OnViewTouchListener implements View.OnTouchListener {
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
      boolean ret = true;
      viewXLocation = (int) event.getX();
      viewYLocation = (int) event.getY();

      screenXLocation = (int) event.getRawX();
      screenYLocation = (int) event.getRawY();

      // Consuming the up event clears the flag, so the next tap on the text behaves normally.
      if ((event.getAction() == MotionEvent.ACTION_UP) && mIsLongClick) {
        mIsLongClick = false;
      } else {
        // A new press clears any flag left over from a long press whose up event never arrived.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          mIsLongClick = false;
        }
        ret = false;
      }
      return ret;
    }
  }

  /**
   * Long-press handler that finds the span under the last touch point. An attachment wins over a
   * link, and with no span it falls back to the whole-bubble menu. It returns false, so the event
   * is not consumed.
   */
  protected final class OnTextViewLongclick implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(final View v) {
      mIsLongClick = true;
      final TextView view = (TextView) v;
      final UMessage item = (UMessage) view.getTag(com.android.phone.R.style.TextAppearance_info_label);

      // Depends on viewXLocation and viewYLocation written by OnViewTouchListener for the same
      // press.
      int off = getSpanPosition(view);

      MediaSpan[] attachmentLink = null;
      // The cast fails when the text is not a SpannableString; the exception is logged and the
      // code moves on as if no attachment was found.
      try {
        attachmentLink = ((SpannableString) view.getText()).getSpans(off, off, MediaSpan.class);
      } catch (Exception e) {
        Log.e(TAG, "cannot resolve attachment span");
      }

      // Only the first span at the offset is used when several overlap.
      if (attachmentLink != null && attachmentLink.length > 0) {
        Log.d(TAG, "User Action: On LongClick attachment");
        handleAttachmentLongClick(attachmentLink[0], item, v);
      } else {
        URLSpan[] urlLink = null;
        try {
          urlLink = ((SpannableString) view.getText()).getSpans(off, off, URLSpan.class);
        } catch (Exception e) {
          Log.e(TAG, "cannot resolve url span");
        }

        if (null != urlLink && urlLink.length > 0) {
          String urlStr = urlLink[0].getURL();
          if (ContactUtils.isEmail(urlStr)) {
            Log.d(TAG, "User Action: On LongClick email");
            // The first seven characters of the URL are dropped and the rest is passed on as the
            // address.
            handleEmailLongClick(item, v, urlLink[0].getURL().substring(7));
          } else if (ContactUtils.isUrl(urlStr)) {
            Log.d(TAG, "User Action: On LongClick URL");
          } else {
            Log.d(TAG, "User Action: On LongClick phone");
            // Any link that is neither an email nor a URL is treated as a phone number, with its
            // first four characters dropped.
            handlePhoneLongClick(item, v, urlLink[0].getURL().substring(4));
          }
        } else {
          Log.d(TAG, "User Action: On LongClick text");
          handleBubbleLongClick(v, item);
        }

      }
      // Not consuming the long click allows other long-click handling to run after the menu is
      // shown.
      return false;
    }
  }

  /**
   * Builds the phone menu and anchors it at the last raw touch point.
   */
  private void handlePhoneLongClick(final UMessage item, View v, String phone) {
    preparePhoneBubbleMenu(item, phone);
    BubblePopupMenu.getInstance(context).showViewAt(v, new Point(screenXLocation, screenYLocation));
  }

  /**
   * Four entries in order: send message, forward, copy and add to contacts, each given the
   * stripped number.
   */
  private void preparePhoneBubbleMenu(UMessage item, String phone) {
    final MenuArrayAdapter adapter = new MenuArrayAdapter(context,
        com.android.cts.stub.R.layout.viewtreeobserver_layout, new ArrayList<>());
    adapter.add(new SendMessageBubbleMenuItem(adapterLitener, phone));
    adapter.add(new ForwardBubbleMenuItem(phone, adapterLitener));
    adapter.add(new CopyTextBubbleMenuItem(phone));
    adapter.add(new AddToContactsBubbleMenuItem(phone));

    BubblePopupMenu.getInstance(context).prepareMenu(adapter, item);
  }

  private void handleEmailLongClick(UMessage item, View v, String email) {
    prepareEmailBubbleMenu(item, email);
    BubblePopupMenu.getInstance(context).showViewAt(v, new Point(screenXLocation, screenYLocation));
  }

  /**
   * Same four-item layout as the phone menu, but with send email in place of send message.
   */
  private void prepareEmailBubbleMenu(UMessage item, String email) {
    final MenuArrayAdapter adapter = new MenuArrayAdapter(context,
        com.android.cts.stub.R.layout.viewtreeobserver_layout, new ArrayList<>());
    adapter.add(new SendEmailBubbleMenuItem(adapterLitener, email));
    adapter.add(new ForwardBubbleMenuItem(email, adapterLitener));
    adapter.add(new CopyTextBubbleMenuItem(email));
    adapter.add(new AddToContactsBubbleMenuItem(email));

    BubblePopupMenu.getInstance(context).prepareMenu(adapter, item);
  }

  // Text offset under the last touch point, or -1 when the touch is past a line end or on a space.
  int getSpanPosition(final TextView view) {
    int off = 0;

    // Converts the touch point from view coordinates to text-content coordinates: first the
    // padding is removed, then the current scroll is added. For example, a touch at x=50 with 10
    // px of left padding and no scroll becomes x=40.
    viewXLocation -= view.getTotalPaddingLeft();
    viewYLocation -= view.getTotalPaddingTop();

    viewXLocation += view.getScrollX();
    viewYLocation += view.getScrollY();

    Layout layout = view.getLayout();
    // Finds the line at the touch height, then the character offset nearest the horizontal
    // position on that line.
    int line = layout.getLineForVertical(viewYLocation);
    off = layout.getOffsetForHorizontal(line, viewXLocation);

    try {
      CharSequence content = view.getText();
      if (content != null) {
        if ((content.length() == off && viewXLocation > layout.getSecondaryHorizontal(off))
            || (off <= content.length() && viewXLocation > layout.getSecondaryHorizontal(off) && content
                .charAt(off) == '\n') || content.charAt(off) == ' ') {
          off = -1;
        }
      }
    } catch (Exception e) {
      Log.e(TAG, "getSpanPosition", e);
    }

    return off;
  }

  /**
   * Same span-to-menu routing as OnTextViewLongclick, but it leaves mIsLongClick unset and returns
   * true, so the long click is consumed.
   */
  class OnLongClickConvText implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(final View v) {
      final TextView view = (TextView) v;
      final UMessage item = (UMessage) view.getTag(com.android.phone.R.style.TextAppearance_info_label);

      int off = Bubbles.this.getSpanPosition(view);

      MediaSpan[] attachmentLink = null;
      try {
        attachmentLink = ((SpannableString) view.getText()).getSpans(off, off, MediaSpan.class);
      } catch (Exception e) {
        Log.e(TAG, "cannot resolve attachment span");
      }

      if (attachmentLink != null && attachmentLink.length > 0) {
        Log.d(TAG, "User Action: On LongClick attachment");
        Bubbles.this.handleAttachmentLongClick(attachmentLink[0], item, v);
      } else {
        URLSpan[] urlLink = null;
        try {
          urlLink = ((SpannableString) view.getText()).getSpans(off, off, URLSpan.class);
        } catch (Exception e) {
          Log.e(TAG, "cannot resolve url span");
        }

        if (null != urlLink && urlLink.length > 0) {
          String urlStr = urlLink[0].getURL();
          if (ContactUtils.isEmail(urlStr)) {
            Log.d(TAG, "User Action: On LongClick email");
            Bubbles.this.handleEmailLongClick(item, v, urlLink[0].getURL().substring(7));
          } else if (ContactUtils.isUrl(urlStr)) {
            Log.d(TAG, "User Action: On LongClick URL");
          } else {
            Log.d(TAG, "User Action: On LongClick phone");
            Bubbles.this.handlePhoneLongClick(item, v, urlLink[0].getURL().substring(4));
          }
        } else {
          Log.d(TAG, "User Action: On LongClick text");
          Bubbles.this.handleBubbleLongClick(v, item);
        }

      }
      return true;
    }

  }

  /**
   * Unlike highlightSearchedText, this does not check isStartedFromFTS; any non-null search term
   * is highlighted in the sender text.
   */
  protected static void highlightSearchedSender(TextView v) {
    if (ftsTerm != null && v != null) {
      SpannableStringBuilder stxt = new SpannableStringBuilder(v.getText());
      Utils.highlightTermInSenderName(stxt, stxt, ftsTerm, highlightSearchTermColor);
      v.setText(stxt);
    }
  }

  /**
   * Adds up the measured widths of visible Buttons and ImageButtons, recursing into nested
   * ViewGroups. Other views add nothing, so a row with two 48 px buttons and one text view returns
   * 96.
   */
  protected int getViewGroupWidth(ViewGroup item) {
    int width = 0;
    int childcount = item.getChildCount();
    for (int i = 0; i < childcount; i++) {
      View v = item.getChildAt(i);
      if (v instanceof Button || v instanceof ImageButton) {
        if (v.getVisibility() == View.VISIBLE) {
          v.measure(View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED),
              View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED));
          width += v.getMeasuredWidth();
        }
      } else if (v instanceof ViewGroup) {
        width += getViewGroupWidth((ViewGroup) v);
      }
    }
    return width;
  }

  /**
   * Rebuilds forwardSsb from the message attachments before the subclass prepares its menu, then
   * shows the shared popup at the last screen touch point.
   */
  protected void handleBubbleLongClick(View view, UMessage item) {
    forwardSsb =
        SpansUtils.parseAttachments(context, item.getId(), item.attachments, true, 0, new Paint(),
            null);
    prepareMenu(item);
    BubblePopupMenu.getInstance(context).showViewAt(view,
        new Point(screenXLocation, screenYLocation));
  }

  /**
   * Subclasses fill the shared BubblePopupMenu for the message before it is shown.
   */
  public abstract void prepareMenu(UMessage item);

  /**
   * Always returns a new builder. Highlighting is applied only when the row came from full-text
   * search and a term is set.
   */
  protected SpannableStringBuilder highlightSearchedText(CharSequence pText) {
    SpannableStringBuilder stxt = new SpannableStringBuilder(pText);
    if (isStartedFromFTS && ftsTerm != null) {
      Utils.highlightTerm(stxt, stxt, ftsTerm, highlightSearchTermColor);
    }

    return stxt;
  }

  /**
   * On a cache hit the views are filled at once. On a miss a background task is started, and every
   * miss starts its own task, even for the same message.
   */
  protected void setSenderName(Context c, TextView tvName, TextView tvType, TextView tvNameTop,
      TextView tvTypeTop, UMessage m) {
    ContactUtils.FormattedSender fs = mFormattedSenderNamesCache.get(m.getId());
    if (null == fs) {
      new getFormattedSenderNameAsync(c, m, tvName, tvType, tvNameTop, tvTypeTop).execute();
    } else {
      updateSenderNameViews(c, tvName, tvType, tvNameTop, tvTypeTop, fs);
    }
  }

  /**
   * Resolves the sender in the background and caches it by message id. The views are held through
   * weak references so that a pending task does not keep them alive.
   */
  private static class getFormattedSenderNameAsync extends
      AsyncTask<Void, Void, ContactUtils.FormattedSender> {

    UMessage mMessage;
    Context mContext;
    WeakReference<TextView> tvNameWR;
    WeakReference<TextView> tvTypeWR;
    WeakReference<TextView> tvNameTopWR;
    WeakReference<TextView> tvTypeTopWR;

    public getFormattedSenderNameAsync(Context c, UMessage msg, TextView tvName, TextView tvType,
        TextView tvNameTop, TextView tvTypeTop) {
      mContext = c;
      mMessage = msg;
      tvNameWR = new WeakReference<TextView>(tvName);
      tvTypeWR = new WeakReference<TextView>(tvType);
      tvNameTopWR = new WeakReference<TextView>(tvNameTop);
      tvTypeTopWR = new WeakReference<TextView>(tvTypeTop);
    }

    @Override
    protected ContactUtils.FormattedSender doInBackground(Void... params) {
      ContactUtils.FormattedSender formattedSenderName = null;
      formattedSenderName = ContactUtils.getFormattedSenderName(mContext, mMessage, -1L);
      // LruCache does not accept null values
      if (formattedSenderName != null) {
        mFormattedSenderNamesCache.put(mMessage.getId(), formattedSenderName);
      }
      return formattedSenderName;
    }

    @Override
    protected void onPostExecute(ContactUtils.FormattedSender result) {
      super.onPostExecute(result);

      // A null result leaves the views unchanged, and since it was not cached, the next bind tries
      // again.
      if (result != null) {
        TextView tvName = tvNameWR.get();
        TextView tvType = tvTypeWR.get();

        TextView tvNameTop = tvNameTopWR.get();
        TextView tvTypeTop = tvTypeTopWR.get();

        updateSenderNameViews(mContext, tvName, tvType, tvNameTop, tvTypeTop, result);
      }
    }

  }

  /**
   * Views that are null are skipped. The main name view receives a converted form of the name,
   * while the top name view receives the name unchanged.
   */
  private static void updateSenderNameViews(Context c, TextView tvName, TextView tvType,
      TextView tvNameTop, TextView tvTypeTop, ContactUtils.FormattedSender fs) {

    if (tvName != null) {
      tvName.setText(Utils.replaceNameMetaswitchCharsWithViewChars(c, fs.name));
    }
    if (tvNameTop != null) {
      tvNameTop.setText(fs.name);
    }
    if (tvType != null) {
      tvType.setText(fs.type);
    }
    if (tvTypeTop != null) {
      tvTypeTop.setText(fs.type);
    }

    // Only the main name and type views are highlighted; the top copies are not.
    highlightSearchedSender(tvName);
    highlightSearchedSender(tvType);
  }

  /**
   * Toggles the row's checkbox, which fires the checkbox listener, so a click on the bubble
   * reports through the same bubbleChecked and bubbleUnChecked path.
   */
  private static class MultiSelectOnClick implements View.OnClickListener {
    private final ViewHolder holder;

    private MultiSelectOnClick(ViewHolder holder) {
      this.holder = holder;
    }

    @Override
    public void onClick(View view) {
      if (holder.multiSelectCB.isChecked()) {
        holder.multiSelectCB.setChecked(false);
      } else {
        holder.multiSelectCB.setChecked(true);
      }
    }
  }

  /**
   * Formats a timestamp in the background and stores the result under the message id, whether or
   * not formatting succeeded.
   */
  private static class GetFriendlyDateAsync extends AsyncTask<Long, Void, String> {
    long mMessageId;
    WeakReference<TextView> mTextViewWR;

    public GetFriendlyDateAsync(TextView textView, long messageId) {
      mMessageId = messageId;
      mTextViewWR = new WeakReference<TextView>(textView);
    }

    @Override
    protected String doInBackground(Long... params) {
      Long date = params[0];

      String friendlyDate = TimeDateUtils.getFriendlyDate(date, true);
      // On an empty result the placeholder is cached, so later binds show that text instead of
      // retrying, while this task leaves the view alone.
      if (!TextUtils.isEmpty(friendlyDate)) {
        mFriendlyDateCache.put(mMessageId, friendlyDate);
      } else {
        mFriendlyDateCache.put(mMessageId, "could not load date");
      }

      return friendlyDate;
    }

    @Override
    protected void onPostExecute(String result) {
      TextView textView = mTextViewWR.get();
      if (textView != null && !TextUtils.isEmpty(result)) {
        textView.setText(result);
      }
    }
  }

  /**
   * Uses the cached date when one exists, otherwise formats the message's modified time
   * asynchronously; style, color and visibility are applied either way.
   */
  protected void setTimeSeparator(TextView tv, UMessage message) {
    if (tv != null) {
      long messageId = message.getId();
      String timeSeparator = mFriendlyDateCache.get(messageId);
      // Missing and empty entries are treated alike, so a cache miss always starts a new task.
      if (TextUtils.isEmpty(timeSeparator)) {
        new GetFriendlyDateAsync(tv, messageId).execute(message.getModified().getTime());
      } else {
        tv.setText(timeSeparator);
      }
      tv.setTypeface(FontBindingAdapter.loadTypeface(10));

      if (timestampColor == -1) {
        timestampColor = tv.getResources().getColor(R.color.message_timestamp);
      }
      tv.setTextColor(timestampColor);
      tv.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Error types 0 and -1 mean no error and hide the error line. Other types are shown only for the
   * message types listed; each case sets the text and decides whether the timestamp stays visible.
   */
  protected void setErrorView(UMessage msg, ViewHolder holder) {
    int errorType = msg.getErrorType();
    TextView convErrorType = holder.msgErrorType;
    View timeStamp = holder.timestampSeparator;
    if (convErrorType != null) {
      if ((errorType == 0) || (errorType == -1)) {
        // If the error line was showing, the open popup is dismissed, since its menu may have been
        // built for the error state.
        if (convErrorType.getVisibility() != View.GONE) {
          BubblePopupMenu.getInstance(context).dismiss();
        }
        convErrorType.setVisibility(View.GONE);
      } else {
        int type = msg.getMessagetType();
        if ((type == 101) || (type == 102)
            || (type == 100) || (type == 105)
            || (type == 106) || (type == 107)
            || (type == 112) || (type == 111)) {
          switch (errorType) {
            case 1:
              if (timeStamp != null) {
                timeStamp.setVisibility(View.GONE);
              }
              if (sendFailure == null)
                sendFailure = context.getString(R.string.sendFailure);
              convErrorType.setText(sendFailure);
              break;
            case 2:
              if (timeStamp != null) {
                timeStamp.setVisibility(View.GONE);
              }

              if (partialSendMessageFailure == null)
                partialSendMessageFailure = context.getString(R.string.partialSendMessageFailure);

              // Every X in the string is replaced by the recipient count; with three recipients,
              // "X failed" becomes "3 failed".
              String textMessageLine1 =
                  partialSendMessageFailure.replace("X", Integer.toString(msg.recipients.size()));

              convErrorType.setText(textMessageLine1);
              break;
            case 3:
              if (messageDownloadFailure == null)
                messageDownloadFailure = context.getString(R.string.messageDownloadFailure);
              setDownloadErrorState(holder, type, messageDownloadFailure);
              break;
            case 5:
              if (messageDownloadFailureInsufficentSpace == null)
                messageDownloadFailureInsufficentSpace =
                    context.getString(R.string.messageDownloadFailureInsufficentSpace);
              setDownloadErrorState(holder, type, messageDownloadFailureInsufficentSpace);
              break;
            default:
              Log.w(TAG,
                  "switch case statment in method setErrorView() do nothing because it didnt find compatible case");
              break;
          }
          convErrorType.setVisibility(View.VISIBLE);
          convErrorType.setTypeface(FontBindingAdapter.loadTypeface(10));
        }
      }
    }
  }

  /**
   * Download errors keep the timestamp visible, unlike send errors. For message types 100 and 105
   * the play controls are hidden but still take up their space.
   */
  protected void setDownloadErrorState(ViewHolder holder, int type, String text) {
    TextView convErrorType = holder.msgErrorType;
    View timeStamp = holder.timestampSeparator;
    if (timeStamp != null) {
      timeStamp.setVisibility(View.VISIBLE);
    }
    convErrorType.setText(text);

    if (type == 100 || type == 105) {
      View playControls = holder.playControls;
      if (playControls != null) {
        playControls.setVisibility(View.INVISIBLE);
      }
    }
  }

  /**
   * Picks the typeface from the draft flag and the color from the sending flag; a null view is
   * ignored.
   */
  protected void setupBubbleTextStyle(TextView bubbleText, boolean isDraft, boolean isSending) {
    if (bubbleText != null) {
      if (isDraft) {
        bubbleText.setTypeface(FontBindingAdapter.loadTypeface(14));
      } else {
        bubbleText.setTypeface(FontBindingAdapter.loadTypeface(13));
      }

      if (isSending) {
        bubbleText.setTextColor(bubbleTextColorSending);
      } else {
        bubbleText.setTextColor(bubbleTextColorNormal);
      }
    }

  }

  public void setBubblesLitener(BubblesListener adapterLitsener) {
    adapterLitener = adapterLitsener;
  }

  /**
   * Checked in order of precedence: draft subtype 202 first, then error types 1, 2, 3 or 5, then
   * favourite. A message that is both a draft and failed shows only the draft icon.
   */
  public static void setStatusIcons(UMessage msg, ImageView statusIcon) {
    if (statusIcon != null) {
      int errorType = msg.getErrorType();
      if (msg.getSubType() == 202) {
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(com.att.android.tablet.attmessages.R.drawable.conversation_list_item_status_draft_light);
      } else if ((errorType == 1)
          || (errorType == 2)
          || (errorType == 3)
          || (errorType == 5)) {
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(com.att.android.tablet.attmessages.R.drawable.conversation_list_item_status_alert_light);
      } else if (msg.isFavourite()) {
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(com.android.phone.R.drawable.ic_jog_dial_sound_on);
      } else {
        // INVISIBLE rather than GONE keeps the icon's space, so row layout does not shift between
        // messages.
        statusIcon.setVisibility(View.INVISIBLE);
      }

    }
  }

  /**
   * Replaces the item click listener on the shared popup, which affects every bubble that uses it.
   */
  public void setOnMenuItemClickListener(AdapterView.OnItemClickListener listener) {
    BubblePopupMenu.getInstance(context).setOnMenuItemClickListener(listener);
  }



  /**
   * Subtypes 203, 207 and 209 take precedence over the message type. Otherwise the type selects
   * the family, the group flag selects group or single, and subtype 201 selects received.
   */
  public static int getViewItemType(UMessage item) {
    int type = item.getMessagetType();
    int stype = item.getSubType();

    int viewType = NO_BUBBLE;

    if (stype == 203) {
      viewType = SENDING_MESSAGE;
    } else if (stype == 207) {
      viewType = RETRIEVING_MESSAGE;
    } else if (stype == 209) {
      viewType = RETRIEVE_SENT_MESSAGE_IN_PROGRESS;
    } else {
      switch (type) {
        case 101:
          // Example: type 101 and subtype 201 on a message that is not a group gives SMS_RECEIVED
          // (2); the same message with isGroup true gives GROUP_BUBBLE_RECEIVED (12).
          viewType = (item.isGroup()) ? ((stype == 201) ? GROUP_BUBBLE_RECEIVED
              : GROUP_BUBBLE_SENT)
              : ((stype == 201) ? SMS_RECEIVED
                  : SMS_SENT);
          break;

        case 102:
        case 107:
        case 111:
        case 112:
          viewType = item.isGroup() ? (stype == 201 ? GROUP_BUBBLE_RECEIVED
              : GROUP_BUBBLE_SENT) : (stype == 201 ? MMS_BUBBLE_RECEIVED
              : MMS_BUBBLE_SENT);
          break;
        case 100:
        case 105:
          viewType = item.isGroup() ? (stype == 201 ? VM_GROUP_RECEIVED
              : VM_GROUP_SENT) : (stype == 201 ? VM_RECEIVED
              : VM_SENT);
          break;

        // Calls with subtype 201 or 204 are incoming, and 205 or 206 outgoing; any other subtype
        // is logged and shown as outgoing.
        case 104: {
          switch (stype) {
            case 201:
            case 204:
              viewType = CALL_INCOMING;
              break;
            case 205:
            case 206:
              viewType = CALL_OUTGOING;
              break;
            default:
              Log.i(TAG, "Unexpected call log type: " + stype);
              viewType = CALL_OUTGOING;
              break;
          }
          break;
        }
      }
    }

    // Any type not listed in the switch leaves NO_BUBBLE (0).
    return viewType;

  }

  public static int getViewTypeCount() {
    return VIEW_TYPE_MAX;
  }

  /**
   * Inflates without a parent, so layout parameters on the layout's root element are not applied.
   */
  protected View getBubbleView() {
    LayoutInflater layoutInflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    return layoutInflater.inflate(layoutId, null);
  }

  /**
   * Per-row cache of child views, stored as the row's tag and read back in bindView; many fields
   * may be null for layouts that lack the view.
   */
  public static class ViewHolder {
    public ViewGroup convertedView;
    public ViewGroup attContentView;
    public ViewGroup msgContentView;
    public ViewAnimator sw;
    public LinearLayout bubble;
    public ImageView convIcon;
    public TextView convParty;
    public TextView convHistoryPhoneType;
    public TextView convPhoneType;
    public TextView convTitle;
    public TextView convText;
    public TextView msgErrorType;
    public TextView convHistoryTime;
    public TextView msgId;
    public CheckBox multiSelectCB;
    public ViewGroup topLayout;
    public View playControls;
    public TextView elapsedTime;
    public ImageView gaugeProgress;
    public ImageView convZoomHint;
    public long messageId;
    public ImageView statusIcon;
    public TextView timestampSeparator;
    public TextView cardCalView;
  }

  /**
   * Callbacks that bubbles and their menu items use to reach the owning list, for deletion,
   * favourites, refresh, new messages, sender backgrounds and the inline player.
   */
  public interface BubblesListener {
    void deleteBubble(long mId);

    void markBubbleAsFavourite(long mId, boolean mfromSMS);

    void refreshAdapter();

    void createNewMessageOption();

    int getBackgroundForSender(String pUri, boolean pIsSplitView);

    Activity getThreadActivity();

    InlinePlayerModel initInlinePlayerModel(final PlayerTagData data, final long availClientServInd);

  }

  public static void setListWidth(int mListWidth) {
    Bubbles.listWidth = mListWidth;
  }

  public static int getListWidth() {
    return listWidth;
  }

  public static void setBubblesMode(BubblesMode m) {
    mMode = m;
  }

  public static BubblesMode getBubblesMode() {
    return mMode;
  }

  /**
   * NORMAL enables menus, EDIT_MODE disables all interaction, and MULTI_SELECT turns taps into
   * checkbox toggles.
   */
  public static enum BubblesMode {
    NORMAL,
    EDIT_MODE,
    MULTI_SELECT;
  }

}
