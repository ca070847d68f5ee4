package com.att.encore.views;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;
import com.att.encore.EncoreApplication;
import com.att.logger.Log;
import com.att.ui.model.ContactName;
import com.att.ui.utils.ContactUIUtils;
import com.att.utils.FontBindingAdapter;
import com.att.ui.utils.Utils;

import java.security.InvalidParameterException;

/**
 * This class represents a clickable Span for a contact name
 */
public class ClickableNameSpan extends ClickableSpan {

    /**
     * Reference to contact's name, abbreviation
     */
    private ContactName name;

    /**
     * Its activity supplies the context for the shared TextView on first use, and it receives the
     * result of the contact info screen.
     */
    private Fragment hostingFragment;

    /**
     * Pixels of space between the name and the edge of the background, applied in setPadding.
     */
    private static final int leftPadding = 5;

    private static final int rightPadding = 5;

    /**
     * Control to estimate text length in to TextView
     */
    private static TextView spanDrawableCreate = null;
    
    /**
     * Passed to setMaxWidth, so a longer name is cut off with an ellipsis at the end.
     */
    private int maxWidth; // maximum width for this view where this span will be rendered
    
    /**
     * A new Span for a contact name
     *
     * @param f      hostingFragment.
     * @param n      name with full name and Contact Id if available
     * @param width  maximum width for this view where this span will be rendered
     */
    public ClickableNameSpan(Fragment f, ContactName n, int width) {
        // Rejected here because onClick and appendTo read the name without checking it.
        if (n == null) throw new InvalidParameterException();
        this.hostingFragment = f;
        this.name = n;
        maxWidth = width;
    }

    /**
     * Opens the Add Contact screen for unknown contacts, otherwise the Contact Info Screen
     */
    @Override
    public void onClick(View v) {
        Log.v("ClickableNameSpan", "User action: Thread title click - " + name.getFullName());
        // An id of -1 means no saved contact, so the Add Contact screen opens with the full name.
        if (name.getContactId() == -1) {
            ContactUIUtils.openAddContact(name.getFullName());
        } else {
            Intent intent = new Intent(EncoreApplication.getContext(), EncoreApplication.getInstance().getContactInfoScreenClass());
            intent.putExtra("contact_id", name.getContactId());
            intent.putExtra("phone_number", name.getPhoneNumber());
            // Request code 4; the result comes back to the hosting fragment, not to the activity.
            hostingFragment.startActivityForResult(intent, 4);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super is not called, so the name is neither underlined nor recoloured like a link.
        ds.setUnderlineText(false);
    }

    /**
     * Method appends SpannableStringBuilder with the name drawn as a TextView image, followed by a space.
     *
     * @param content SpannableStringBuilder with participants names.
     */
    public void appendTo(SpannableStringBuilder content) {
        String nameToAppend = name.getFullName();
        nameToAppend = Utils.getDecotaredName(nameToAppend);

        TextView tv = createContactTextView(hostingFragment, nameToAppend, maxWidth);
        
        
        // The bitmap must be taken now, because the next call to createTextView reuses this same
        // TextView and overwrites its text.
        BitmapDrawable bd = (BitmapDrawable) convertViewToDrawable(tv);
        int start = content.length();
        // The name's characters only mark the span range under the image. For example, with "Ann "
        // already present, "Bob" gives start 4 and end 7. The trailing space stays outside both
        // spans, so it separates the names.
        content.append(nameToAppend);
        int end = content.length();
        content.append(" ");
        // The clickable span and the image share one range, so a tap on the drawn name reaches
        // onClick.
        content.setSpan(this, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new ImageSpan(bd), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Method calculates precise space on Bitmap text for TextView with contact name.
     *
     * @param f       hostingFragment.
     * @param name    Text with contact name and space.
     * @param maxWidth maximum width for this view where this span will be rendered
     * @return precise space on Bitmap text for TextView.
     */
    public static int estimateSpanWidth(Fragment f, String name, int maxWidth) {
        // Ellipsizing is turned off so the full text width is measured, up to maxWidth; a 0 spec
        // is UNSPECIFIED.
        TextView tv = createContactTextView(f, name + " ", maxWidth);
        tv.setEllipsize(null);
        tv.measure(0, 0);
        return tv.getMeasuredWidth();
    }

    /**
     * Method forms contact name TextView for span drawable representation in group contact list.
     *
     * @param f    hostingFragment.
     * @param name contact name.
     * @param maxWidth maximum width for this view where this span will be rendered
     * 
     * @return TextView with contact name.
     */
    private static TextView createContactTextView(Fragment f, String name, int maxWidth) {

        // Returns the single shared view; use it before calling this again.
        createTextView(f, name, maxWidth);
        spanDrawableCreate.setBackgroundResource(R.drawable.thread_title_item_background);
        return spanDrawableCreate;
    }

    /**
     * Builds one static TextView on the first call and keeps it. Only the settings below the if
     * block are reset on each call.
     */
    public static TextView createTextView(Fragment f, String text, int maxWidth){ 
    	
        if (spanDrawableCreate == null) {
            spanDrawableCreate = new TextView(f.getActivity());

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            spanDrawableCreate.setLayoutParams(lp);
            spanDrawableCreate.setGravity(Gravity.CENTER_VERTICAL);
            spanDrawableCreate.setSingleLine(true);
            spanDrawableCreate.setMaxLines(1);
            int colorBlue = f.getResources().getColor(com.att.encore.R.color.message_sender_name);
            spanDrawableCreate.setTextColor(colorBlue);
            spanDrawableCreate.setTypeface(FontBindingAdapter.loadTypeface(8));
        }
        // Reset on every call because estimateSpanWidth turns ellipsizing off.
        spanDrawableCreate.setEllipsize(TextUtils.TruncateAt.END);
        spanDrawableCreate.setTextSize(TypedValue.COMPLEX_UNIT_PX, EncoreApplication.getContext().getResources().getDimension(R.dimen.new_branding_text_size_small));
        spanDrawableCreate.setPadding(leftPadding, 0, rightPadding, 0); // space between text and border  on left and right
        spanDrawableCreate.setBackgroundResource(R.drawable.thread_title_item_background);
        spanDrawableCreate.setMaxWidth(maxWidth);
        spanDrawableCreate.setText(text);
    	
    	 
    	return spanDrawableCreate;
    }
    
    /**
     * Measures the view at its natural size, lays it out, and renders it to a BitmapDrawable;
     * callers cast the result.
     */
    public static Object convertViewToDrawable(View view) {
    	
        // UNSPECIFIED leaves only the view's own max width as a limit.
        int spec = View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED);
        
        view.measure(spec, spec);
        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();
        
        // Bitmap.createBitmap rejects a width or height of 0, so the size is kept at least 1.
        w = w == 0 ?  1 : w; // avoid wrong size
        h = h == 0 ? 1 : h;
        view.layout(0, 0, w, h);
        
       
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(c);
        
        // The drawing cache bitmap belongs to the view and is released by destroyDrawingCache, so
        // a copy is kept instead.
        view.setDrawingCacheEnabled(true); // Create a new cache bitmap from the given view
        Bitmap cacheBmp = view.getDrawingCache();
        Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true); // Make a copy of cache bitmap
        view.destroyDrawingCache();

        BitmapDrawable bd = new BitmapDrawable(viewBmp);
        // ImageSpan takes its size from the drawable bounds, so they must match the bitmap.
        bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());
        return bd;
    }
}
