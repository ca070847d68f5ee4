/*
 * Hooks into the walk StartApp drives: screen checks an activity's window and each dialog still
 * showing, and last opens the remaining popups, menu items and the about screen and checks each.
 * check gathers visible views depth-first, keeps clickable controls and views with text, and
 * records a zero size, a clip outside any scrolling parent, an unrelated view on top at the
 * visible centre, a control with nothing to show, or text coloured like the background below it.
 * Faults gather in one set across every screen and fail the test together at the end of last.
 */
package com.att.android.tablet.attmessages;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The start command's walk on a phone of 360 by 740 dp: on each screen it reaches, and on what the
 * first touches of the split screen open (filters, attachments, emoticons, new message, about, sign-out),
 * every control and every shown text must have a size, lie on the screen uncut, and be what a touch at
 * its middle reaches, in a colour other than its background's.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-normal-long-port-hdpi")
public class PhoneScreensTest extends StartApp {

    /**
     * Insertion-ordered because the same activity is checked several times: a repeated fault is
     * reported once, in the order first seen.
     */
    private final Set<String> faults = new LinkedHashSet<>();

    @Override
    protected void screen(Activity activity) {
        check(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
        // Dialogs have windows of their own outside the activity's view tree; the shown list can
        // keep dismissed ones, hence the isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                check(activity.getClass().getSimpleName() + " dialog", dialog.getWindow().getDecorView());
            }
        }
    }

    @Override
    protected void last(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        for (int id : new int[] {R.id.filterBarSpinner, R.id.insertAttachment, R.id.insertEmoticons}) {
            tap(root.findViewById(id));
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(name(root.findViewById(id)) + " opens its popup", popup != null && popup.isShowing());
            check(name(root.findViewById(id)) + " popup", popup.getContentView().getRootView());
            // Dismissing and settling before the next tap means a popup left from the previous
            // control cannot pass the showing check for the next.
            popup.dismiss();
            settle();
        }
        shadowOf(activity).clickMenuItem(R.id.new_text_menu_item);
        settle();
        screen(activity);
        shadowOf(activity).clickMenuItem(R.id.about_menu_item);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Robolectric records the started intent without launching it, so the about activity is
        // built from the intent's class and set up here.
        Activity about = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        settle();
        screen(about);
        shadowOf(activity).clickMenuItem(R.id.sign_out_menu_item);
        settle();
        assertTrue("sign-out asks first", ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // This pass also covers the sign-out confirmation, since it is among the shown dialogs.
        screen(activity);
        if (!faults.isEmpty()) {
            fail(String.join("\n", faults));
        }
    }

    /** A touch at the middle of the view, as a finger gives it to the window. */
    private static void tap(View view) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre in window coordinates: a view at (40, 100) of 80 by 48 px is touched at (80,
        // 124).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Sent to the root rather than clicked directly, so the touch reaches whatever view lies
        // on top at that point; the up follows the down 50 ms later at the same place.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Notes each control or shown text of the window that is 0 px, cut off, covered, wordless or unreadable. */
    private void check(String screen, View root) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View view : views) {
            CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
            // A clickable group that holds children is not a control itself; its children are
            // checked instead.
            boolean control = view.isClickable() && !(view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0 && text == null);
            if (!control && (text == null || text.length() == 0)) {
                continue;
            }
            String where = screen + ": " + name(view);
            Rect full = bounds(view);
            Rect seen = new Rect();
            // A 0 px view has no bounds worth checking, so the rest is skipped.
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                faults.add(where + " is " + view.getWidth() + "x" + view.getHeight() + " px");
                continue;
            }
            // A view clipped inside a list or scroll view is let pass, since scrolling can bring
            // it in, but one with nothing visible skips the remaining checks.
            if (!view.getGlobalVisibleRect(seen) || !seen.equals(full)) {
                if (!scrolls(view)) {
                    faults.add(where + " at " + full + " is cut to " + seen);
                }
                if (seen.isEmpty()) {
                    continue;
                }
            }
            View top = null;
            // Views come parents before children and earlier siblings before later ones, the order
            // they are drawn in, so the last hit is the one on top; controls look only at
            // clickable views, texts at any view that paints.
            for (View other : views) {
                if ((control ? other.isClickable() : paints(other)) && bounds(other).contains(seen.centerX(), seen.centerY())) {
                    top = other;
                }
            }
            // The view itself, an ancestor or a descendant on top does not count as covering.
            if (top != null && !related(top, view)) {
                faults.add(where + " is covered by " + name(top));
            }
            // Only an image view without a drawable, a button with empty text or a plain View can
            // be wordless, and a background still counts as something shown.
            boolean wordless = view instanceof ImageView ? ((ImageView) view).getDrawable() == null
                    : view instanceof Button ? text.length() == 0 : view.getClass() == View.class;
            if (control && wordless && view.getBackground() == null) {
                faults.add(where + " has no word or picture");
            }
            // Only the RGB bits are compared, so alpha is ignored: text 0x80FFFFFF on a white
            // background matches.
            if (text != null && text.length() > 0 && (((TextView) view).getCurrentTextColor() & 0xFFFFFF) == (background(view) & 0xFFFFFF)) {
                faults.add(where + " is written in its background's colour");
            }
        }
    }

    private static void collect(View view, List<View> views) {
        // A view that is invisible or gone drops its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    private static Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** Whether the view lies in a list or scroll view, which brings it into sight. */
    private static boolean scrolls(View view) {
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent instanceof RecyclerView || parent instanceof AbsListView || parent instanceof ScrollView || parent instanceof HorizontalScrollView) {
                return true;
            }
        }
        return false;
    }

    /** Whether the view shows something of its own over what lies below it. */
    private static boolean paints(View view) {
        // A group without a background shows only its children, so it cannot cover anything by
        // itself.
        return view.getWidth() > 0 && (view.getBackground() != null || !(view instanceof ViewGroup));
    }

    private static boolean related(View a, View b) {
        return a == b || contains(a, b) || contains(b, a);
    }

    private static boolean contains(View outer, View inner) {
        for (Object parent = inner.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent == outer) {
                return true;
            }
        }
        return false;
    }

    /** The colour of the nearest plain background under the view, white if none. */
    private static int background(View view) {
        // Starts at the view itself and climbs while the parent is a View; a fully transparent
        // colour or any other kind of drawable, such as an image, is passed over.
        for (Object at = view; at instanceof View; at = ((View) at).getParent()) {
            Drawable drawable = ((View) at).getBackground();
            if (drawable instanceof ColorDrawable && Color.alpha(((ColorDrawable) drawable).getColor()) > 0) {
                return ((ColorDrawable) drawable).getColor();
            }
            if (drawable instanceof GradientDrawable && ((GradientDrawable) drawable).getColor() != null) {
                return ((GradientDrawable) drawable).getColor().getDefaultColor();
            }
        }
        return Color.WHITE;
    }

    private static String name(View view) {
        String id = "";
        try {
            id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (RuntimeException notAResource) {
            // an id the code generated
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        // Class name, then the id's entry name after #, then the text in quotes, each part only
        // when present.
        return view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + (text != null && text.length() > 0 ? " \"" + text + "\"" : "");
    }
}
