/*
 * Supplies the content and placement for a popover showing a grid of emoticons, through
 * BasePopoverWindow's overridable hooks. getInstance lazily creates one shared window.
 * getContentView inflates the layout, and ExtraEmoticonsAdapter fills its grid container with
 * three rows of image views, one per drawable in resIds. Each image view is tagged with its index.
 * On click, that index selects the matching entry of the default smiley text array, which is
 * inserted into the message composer's editor. The drawable, content-description and smiley-text
 * arrays are therefore index-aligned and have to stay in the same order.
 */
package com.att.encore.views;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.att.logger.Log;
import com.att.ui.composer.MessageComposer;

public class EmoticonsPopoverWindow extends BasePopoverWindow {
    private static final String TAG = "EmoticonsPopoverWindow";

    /**
     * Single shared window, created on the first getInstance call and kept from then on.
     */
    private static EmoticonsPopoverWindow instance = null;

    /**
     * The first call creates the window, and every later call returns that same object.
     */
    public static EmoticonsPopoverWindow getInstance(){
        if (null == instance){
            instance = new EmoticonsPopoverWindow();
        }
        return instance;
    }

    @Override
    protected View getContentView(Context context) {
        Log.i(TAG, "Creating content view for the emoticon popover");
        // The layout is inflated with no parent, so the XML root's layout attributes are not
        // resolved against a container here.
        View currentView = LayoutInflater.from(context).inflate(com.att.android.tablet.attmessages.R.layout.emoticons_window, null);
        LinearLayout emoticonsGrid = (LinearLayout) currentView.findViewById(com.att.android.tablet.attmessages.R.id.emoticons_grid); 
        // A fresh adapter is built for each content view. Its click listener writes to the
        // MessageComposer instance, not to a view held by this window.
        ExtraEmoticonsAdapter emoticonsAdapter = new ExtraEmoticonsAdapter(context);
        emoticonsAdapter.drawEmoticonsGrid(emoticonsGrid);
        // Focus and clicks belong to the individual emoticon images, not to the grid container.
        emoticonsGrid.setFocusable(false);
        emoticonsGrid.setClickable(false);

        return currentView;
    }

    @Override
    protected int getPopupBackgroundRes() {
        return com.att.android.tablet.attmessages.R.drawable.emoticons_popover_bg;
    }

    @Override
    protected boolean shouldDisplayAboveSource() {
        return true;
    }
    
    /**
     * Both offsets come from dimension resources, converted to whole pixels by
     * getDimensionPixelSize.
     */
    @Override
    protected int getHorizontalOffsetFromSource(Resources res) {
        return res.getDimensionPixelSize(com.att.android.tablet.attmessages.R.dimen.emoticons_popover_xOffset); 
    }
    
    @Override
    protected int getVerticalOffsetFromSource(Resources res) {
        return res.getDimensionPixelSize(com.att.android.tablet.attmessages.R.dimen.emoticons_popover_yOffset); 
    }
    
    /**
     * Builds one ImageView per index of resIds and lays the views out in rows. getCount, which is
     * resIds.length (25 entries), bounds the last row.
     */
    public static class ExtraEmoticonsAdapter {

        /**
         * List of emoticons
         */
    	protected final int[] resIds = new int[] {
                com.att.android.tablet.attmessages.R.drawable.emo_grid001, 
                com.att.android.tablet.attmessages.R.drawable.emo_grid002,
                com.att.android.tablet.attmessages.R.drawable.emo_grid003,
                com.att.android.tablet.attmessages.R.drawable.emo_grid004,
                com.att.android.tablet.attmessages.R.drawable.emo_grid006, com.att.android.tablet.attmessages.R.drawable.emo_grid007,
                com.att.android.tablet.attmessages.R.drawable.emo_grid009,
                com.att.android.tablet.attmessages.R.drawable.emo_grid0010,
                com.att.android.tablet.attmessages.R.drawable.emo_grid0011, 
                com.att.android.tablet.attmessages.R.drawable.emo_grid0012, 
                com.att.android.tablet.attmessages.R.drawable.emo_grid0013,
                com.att.android.tablet.attmessages.R.drawable.emo_grid0014, 
                com.att.android.tablet.attmessages.R.drawable.emo_grid0015,
                com.att.android.tablet.attmessages.R.drawable.emo_grid0016, 
                com.att.android.tablet.attmessages.R.drawable.emo_grid0017, 
                com.att.android.tablet.attmessages.R.drawable.emo_grid0018, 
                com.att.android.tablet.attmessages.R.drawable.emo_grid0019, 
                com.att.android.tablet.attmessages.R.drawable.emo_grid0020,
                com.att.android.tablet.attmessages.R.drawable.emo_grid0021, 
                com.att.android.tablet.attmessages.R.drawable.emo_grid0022, 
                com.att.android.tablet.attmessages.R.drawable.emo_grid0024,
                com.att.android.tablet.attmessages.R.drawable.emo_grid0026, 
                com.att.android.tablet.attmessages.R.drawable.emo_grid0027,
                com.att.android.tablet.attmessages.R.drawable.emo_grid0028, 
                com.att.android.tablet.attmessages.R.drawable.emo_grid0030 
                };
                

        
        /**
         * The string at index i describes the drawable at resIds[i], and both arrays hold 25
         * entries. getEmoticonContectDescription reads this array with the same position, so a new
         * emoticon needs an entry in both arrays at the same slot.
         */
        protected final int[] emoticonContentDescription = new int[] {
        		com.att.android.tablet.attmessages.R.string.cd_emot01,
        		com.att.android.tablet.attmessages.R.string.cd_emot02,
        		com.att.android.tablet.attmessages.R.string.cd_emot03,
        		com.att.android.tablet.attmessages.R.string.cd_emot04,
        		com.att.android.tablet.attmessages.R.string.cd_emot06,
        		com.att.android.tablet.attmessages.R.string.cd_emot07,
        		com.att.android.tablet.attmessages.R.string.cd_emot09,
        		com.att.android.tablet.attmessages.R.string.cd_emot010,
        		com.att.android.tablet.attmessages.R.string.cd_emot011,
        		com.att.android.tablet.attmessages.R.string.cd_emot012,
        		com.att.android.tablet.attmessages.R.string.cd_emot013,
        		com.att.android.tablet.attmessages.R.string.cd_emot014,
        		com.att.android.tablet.attmessages.R.string.cd_emot015,
        		com.att.android.tablet.attmessages.R.string.cd_emot016,
        		com.att.android.tablet.attmessages.R.string.cd_emot017,
        		com.att.android.tablet.attmessages.R.string.cd_emot018,
        		com.att.android.tablet.attmessages.R.string.cd_emot019,
        		com.att.android.tablet.attmessages.R.string.cd_emot020,
        		com.att.android.tablet.attmessages.R.string.cd_emot021,
        		com.att.android.tablet.attmessages.R.string.cd_emot022,
        		com.att.android.tablet.attmessages.R.string.cd_emot024,
        		com.att.android.tablet.attmessages.R.string.cd_emot026,
        		com.att.android.tablet.attmessages.R.string.cd_emot027,
        		com.att.android.tablet.attmessages.R.string.cd_emot028,
        		com.att.android.tablet.attmessages.R.string.cd_emot030,
        		};

        /**
         * Context object for this adapter
         */
        public final Context context;

        /**
         * Click listener for emoticons clicks
         */
        private View.OnClickListener clickListener;

        /**
         * Constructor
         *
         * @param c context
         */
        public ExtraEmoticonsAdapter(Context c) {
            // Used to build every view and to read resources in the click listener.
            context = c;
            // One listener is shared by all emoticon views, which it tells apart by view tag.
            clickListener = new EmoticonsClickListener();
        }

        /**
         * Returns the number of smileys
         *
         * @return the number of smileys
         */
        public int getCount() {
            // 25 with the current resIds; this is the exclusive upper bound of the third row's
            // loop.
            return resIds.length;
        }

        /**
         * Returns the object related to the position
         *
         * @param position
         * @return the object related to the position
         */
        public Object getItem(int position) {
            // Returns the position itself, boxed as an Integer, not a drawable or a text.
            return position;
        }

        /**
         * Returns the item id
         *
         * @param position
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Draws the emoticons into three rows of the given layout
         *
         * @param root layout to fill
         */
        public void drawEmoticonsGrid(LinearLayout root) {
        	// Indices 0–8 go to the first row and 9–17 to the second, so start_secondLine is where
        	// the second row ends. The third row runs from 18 to getCount()-1, which is 18–24 with
        	// 25 emoticons.
        	int end_firstLine = 9;
        	int start_secondLine = 18;
        	// Clears earlier children so that repeated calls do not stack extra rows.
        	root.removeAllViews();
            LinearLayout.LayoutParams lp_FirstLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams lp_SecondLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
            LinearLayout.LayoutParams lp_ThirdLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            
            LinearLayout firstRow= new LinearLayout(context);
            LinearLayout secondRow= new LinearLayout(context);
            LinearLayout thirdRow= new LinearLayout(context);
            
            // left margin between row and smiley
            lp_FirstLine.setMargins(5, 15, 0, 0);
            // the margin between first and second row
            lp_SecondLine.setMargins(5, 15, 0, 0);
            // the margin between second and third row
            lp_ThirdLine.setMargins(25, 15, 20, 15);
            
            firstRow.setLayoutParams(lp_FirstLine);
            secondRow.setLayoutParams(lp_SecondLine);
            thirdRow.setLayoutParams(lp_ThirdLine);
            
            // This one params object is shared by every spacer in all three rows, so any change to
            // it reaches all of them.
            LinearLayout.LayoutParams empyViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            empyViewLp.weight = 0.10f;
            
            // draw icons
           for (int i = 0 ; i < end_firstLine ; i++){
        	   // Each image is followed by an empty LinearLayout spacer. Since both carry weights,
        	   // the row's spare width is split between images and spacers.
        	   View image = getView(i);
        	   // Replaces the background that getView set, so the grid selector drawable is what
        	   // shows.
        	   image.setBackgroundResource(com.att.android.tablet.attmessages.R.drawable.emoticon_selector);
        	   LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        	   lp.weight = 0.10f;
        	   lp.setMargins(7, 0, 7, 0);
        	   // Replaces the AbsListView params from getView with LinearLayout params the row can
        	   // use: weight 0.10 and 7-pixel side margins.
        	   image.setLayoutParams(lp);
        	   firstRow.addView(image);
        	   image.setOnClickListener(clickListener);
        	   LinearLayout v = new LinearLayout(context);
        	   v.setLayoutParams(empyViewLp);
        	   firstRow.addView(v);
           }
           
           for (int i = end_firstLine ; i < start_secondLine ; i++){
        	   View image = getView(i);
        	   
        	   image.setBackgroundResource(com.att.android.tablet.attmessages.R.drawable.emoticon_selector);
        	   LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        	   lp.weight = 0.10f;
        	   lp.setMargins(7, 0, 7, 0);
        	   image.setLayoutParams(lp);
        	   secondRow.addView(image);
        	   image.setOnClickListener(clickListener);
        	   LinearLayout v = new LinearLayout(context);
        	   v.setLayoutParams(empyViewLp);
        	   secondRow.addView(v);
           }
           
           for (int i = start_secondLine ; i < getCount() ; i++){
        	   View image = getView(i);
        	   image.setBackgroundResource(com.att.android.tablet.attmessages.R.drawable.emoticon_selector);
        	   LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        	   lp.setMargins(7, 0, 7, 0);
        	   lp.weight = 0.10f;
        	   image.setLayoutParams(lp);
        	   thirdRow.addView(image);
        	   image.setOnClickListener(clickListener);
        	   LinearLayout v = new LinearLayout(context);
        	   v.setLayoutParams(empyViewLp);
        	   // This is set after the spacer takes the shared params, and on every third-row
        	   // pass. From the first third-row image on, every spacer carries weight 0.15,
        	   // including those already added to rows one and two.
        	   empyViewLp.weight = 0.15f;
        	   thirdRow.addView(v);
           }
           
           
           
           root.addView(firstRow);
           root.addView(secondRow);
           root.addView(thirdRow);
        }
        
        public View getView(int position) {

            // get emoticon view
            ImageView imageView = new ImageView(context);
            // Fixed 54x54 pixel params; drawEmoticonsGrid replaces them before the view is added
            // to a row.
            imageView.setLayoutParams(new AbsListView.LayoutParams(54, 54));
            imageView.setBackgroundResource(com.att.android.tablet.attmessages.R.drawable.emoticon_background_selector);
            imageView.setFocusable(true);
            imageView.setClickable(true);
            // position must lie in 0..getCount()-1; a larger index throws
            // ArrayIndexOutOfBoundsException here.
            imageView.setImageResource(resIds[position]);
            imageView.setContentDescription(getEmoticonContectDescription(position));
            // EmoticonsClickListener reads this boxed index back from the tag to choose the text
            // to insert.
            imageView.setTag(Integer.valueOf(position));
            imageView.setOnClickListener(clickListener);

            return imageView;
        }
        
        private CharSequence getEmoticonContectDescription(int position) {
			// Appends the literal " Emoticon" to the localized description at the same index as
			// the drawable.
			return context.getResources().getString(emoticonContentDescription[position]) + " Emoticon";
		}

		/**
         * Emoticons click listener
         */
        private class EmoticonsClickListener implements View.OnClickListener {

            /**
             * Insert a smiley in the composer
             *
             * @param view the view clicked
             */
            @Override
            public void onClick(View view) {

                // get smiley icon index
                int pos = (Integer) view.getTag();

                // get text string array
                Resources res = context.getResources();
                // This array is read with the view's tag index, so it must follow resIds' order
                // and hold at least 25 entries; an index past its end throws.
                String[] texts = res.getStringArray(com.att.encore.R.array.default_smiley_texts);

                // get smiley text
                String data = texts[pos];

                // The text goes to the editText field held by the MessageComposer instance, not to
                // any view near the popover.
                MessageComposer.getInstance().insertEmoticon(data, MessageComposer.getInstance().editText);
            }
        }

    }

}
