package com.att.ui.screen;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import android.graphics.*;
import java.io.*;
import android.view.View;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class ExploreTest {
    @Test
    public void explore() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = new PrintStream(new FileOutputStream("target/explore-log.txt"));
        Screens.signedIn();
        Screens.received("pager-message", "+13105550111", "hello there", "2024-05-01T10:00:00Z");
        Screens.received("pager-message", "+13105550111", "see you at noon", "2024-05-01T11:00:00Z");
        Screens.received("pager-message", "+14155550122", "lunch tomorrow", "2024-05-02T09:00:00Z");
        ConversationSplitListScreen s = Screens.launch().get();
        try { Screens.waitFor(() -> Screens.texts(s).contains("lunch tomorrow")); } catch (AssertionError e) { System.out.println("TIMEOUT"); }
        System.out.println("CONV " + ((ConversationListFragment) s.getSupportFragmentManager().findFragmentById(com.att.android.tablet.attmessages.R.id.conversationListFragment)).presenter.conversations.size() + " threads=" + com.att.uinbox.db.MessageStore.instance.getThreadsDB());
        System.out.println("TEXTS " + Screens.texts(s));
        View root = s.getWindow().getDecorView();
        dump(root, "");
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b); c.drawColor(Color.WHITE); root.draw(c);
        try (FileOutputStream o = new FileOutputStream("target/explore.png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }

    static void dump(View v, String ind) {
        String id = v.getId() > 0 ? safe(v) : "";
        System.out.println("DUMP" + ind + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }
    static String safe(View v) { try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "#" + v.getId(); } }
}
