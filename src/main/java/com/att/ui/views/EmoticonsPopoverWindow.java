/*
 * Builds the emoticon picker popover. createContentView inflates the emoticons_window layout and
 * fills its emoticons_grid container with three rows of image views made by an EmoticonGrid. Each
 * view carries its array index as a tag. The grid's shared EmoticonClickListener turns that index
 * into a smiley text and inserts it into the MessageComposer singleton's edit text. The other
 * overrides give the base popover a background, pixel offsets from dimension resources, and true
 * from showAbove.
 */
package com.att.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.att.android.tablet.attmessages.R;
import com.att.logger.Logger2;
import com.att.ui.composer.MessageComposer;

/**
 * {@code EmoticonsPopoverWindow} is a singleton popover window that displays emoticons list.  
 */
public final class EmoticonsPopoverWindow extends BasePopoverWindow {

	/**
	 * Created by the first getInstance call and returned unchanged by every later call.
	 */
	public static EmoticonsPopoverWindow instance=null;

	/**
	 * @return singleton instance
	 */
	public static EmoticonsPopoverWindow getInstance() {
		if(instance == null) instance =  new EmoticonsPopoverWindow();
		return instance;
	}

	/**
	 * Creates content view that will be set to popover
	 */
	@Override
	public final View createContentView(Context context) {
		Logger2.info("EmoticonsPopoverWindow", "Creating content view" + " for the emoticon popover");
		// Inflated with a null parent, so the inflater does not apply the layout params of the
		// layout's root.
		View contentView = LayoutInflater.from(context).inflate(R.layout.emoticons_window, null);
		LinearLayout emoticonsGrid = (LinearLayout) contentView.findViewById(R.id.emoticons_grid);

		// the three emoticon rows are built in code
		EmoticonGrid grid = new EmoticonGrid(context);
		// Cleared first so that any children declared in the layout do not sit beside the rows
		// added below.
		emoticonsGrid.removeAllViews();
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout emotLine1 = new LinearLayout(context);
		LinearLayout emotLine2 = new LinearLayout(context);
		LinearLayout emotLine3 = new LinearLayout(context);
		// These margins are raw pixels, not dp, and the third row gets extra right and bottom
		// margin.
		lp1.setMargins(5, 15, 0, 0);
		lp2.setMargins(5, 15, 0, 0);
		lp3.setMargins(25, 15, 20, 15);
		emotLine1.setLayoutParams(lp1);
		emotLine2.setLayoutParams(lp2);
		emotLine3.setLayoutParams(lp3);

		// This one params object is shared by the spacer after every emoticon in all three rows,
		// so any change to its weight reaches every spacer that holds it.
		LinearLayout.LayoutParams smallSpaceLayoutParm= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		smallSpaceLayoutParm.weight=0.1f;
		// Indices 0 to 8 fill the first row and 9 to 17 the second. The third loop runs from 18 to
		// the array length, so with 25 images the rows hold 9, 9 and 7.
		for(int i=0;i<9;i++)
		{
			ImageView view = grid.createEmoticonView(i);
			// Replaces the background set in createEmoticonView. The params below also replace its
			// 54 by 54 AbsListView params with weighted wrap-content LinearLayout params.
			view.setBackgroundResource(R.drawable.emoticon_selector);
			LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linLayoutParam.weight=0.1f;
			linLayoutParam.setMargins(7, 0, 7, 0);
			view.setLayoutParams(linLayoutParam);
			emotLine1.addView(view);

			view.setOnClickListener(grid.clickListener);			
			LinearLayout smallLayout = new LinearLayout(grid.context);
			smallLayout.setLayoutParams(smallSpaceLayoutParm);
			// An empty weighted LinearLayout after each icon spreads the row's spare width between
			// the icons.
			emotLine1.addView(smallLayout);
		}	

		for(int i=9;i<18;i++)
		{
			ImageView view = grid.createEmoticonView(i);
			view.setBackgroundResource(R.drawable.emoticon_selector);
			LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linLayoutParam.weight=0.1f;
			linLayoutParam.setMargins(7, 0, 7, 0);
			view.setLayoutParams(linLayoutParam);
			emotLine2.addView(view);

			view.setOnClickListener(grid.clickListener);			
			LinearLayout smallLayout = new LinearLayout(grid.context);
			smallLayout.setLayoutParams(smallSpaceLayoutParm);
			emotLine2.addView(smallLayout);
		}

		for(int i=18;i<grid.emoticonImages.length;i++)
		{
			ImageView view = grid.createEmoticonView(i);
			view.setBackgroundResource(R.drawable.emoticon_selector);
			LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linLayoutParam.setMargins(7, 0, 7, 0);
			linLayoutParam.weight=0.1f;
			view.setLayoutParams(linLayoutParam);
			emotLine3.addView(view);

			view.setOnClickListener(grid.clickListener);			
			LinearLayout smallLayout = new LinearLayout(grid.context);
			smallLayout.setLayoutParams(smallSpaceLayoutParm);
			smallSpaceLayoutParm.weight=0.15f;
			emotLine3.addView(smallLayout);
		}
		emoticonsGrid.addView(emotLine1);
		emoticonsGrid.addView(emotLine2);
		emoticonsGrid.addView(emotLine3);
		emoticonsGrid.setFocusable(false);
		emoticonsGrid.setClickable(false);
		return contentView;
	}

	/*
	 * Builds the emoticon views of the grid
	 */
	public static final class EmoticonGrid {
		public final Context context;

		/**
		 * One listener serves every emoticon view and finds the chosen emoticon from the clicked
		 * view's tag.
		 */
		public EmoticonClickListener clickListener;

		public EmoticonGrid(Context context) {
			this.context = context;
			clickListener = new EmoticonClickListener();
		}

		/**
		 * Display order of the images. An index here is also the tag, the description index and
		 * the smiley text index, so all three arrays must stay aligned entry for entry.
		 */
		public final int[] emoticonImages = {
				R.drawable.emo_grid001,
				R.drawable.emo_grid002,
				R.drawable.emo_grid003,
				R.drawable.emo_grid004,
				R.drawable.emo_grid006,
				R.drawable.emo_grid007,
				R.drawable.emo_grid009,
				R.drawable.emo_grid0010,
				R.drawable.emo_grid0011,
				R.drawable.emo_grid0012,
				R.drawable.emo_grid0013,
				R.drawable.emo_grid0014,
				R.drawable.emo_grid0015,
				R.drawable.emo_grid0016,
				R.drawable.emo_grid0017,
				R.drawable.emo_grid0018,
				R.drawable.emo_grid0019,
				R.drawable.emo_grid0020,
				R.drawable.emo_grid0021,
				R.drawable.emo_grid0022,
				R.drawable.emo_grid0024,
				R.drawable.emo_grid0026,
				R.drawable.emo_grid0027,
				R.drawable.emo_grid0028,
				R.drawable.emo_grid0030
		};

		public final int[] emoticonDescriptions = {
				R.string.cd_emot01, 
				R.string.cd_emot02,
				R.string.cd_emot03, 
				R.string.cd_emot04,
				R.string.cd_emot06, 
				R.string.cd_emot07,
				R.string.cd_emot09, 
				R.string.cd_emot010,
				R.string.cd_emot011,
				R.string.cd_emot012,
				R.string.cd_emot013,
				R.string.cd_emot014,
				R.string.cd_emot015,
				R.string.cd_emot016,
				R.string.cd_emot017,
				R.string.cd_emot018,
				R.string.cd_emot019,
				R.string.cd_emot020,
				R.string.cd_emot021,
				R.string.cd_emot022,
				R.string.cd_emot024,
				R.string.cd_emot026,
				R.string.cd_emot027,
				R.string.cd_emot028,
				R.string.cd_emot030
		};

		/**
		 * position must be valid in both arrays, or an ArrayIndexOutOfBoundsException is thrown.
		 * The content description is the resource string, a space, then Emoticon. The Integer tag
		 * is what the click listener reads back.
		 */
		public final ImageView createEmoticonView(int position) {
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(54, 54));
			imageView.setBackgroundResource(R.drawable.emoticon_background_selector);
			imageView.setFocusable(true);
			imageView.setClickable(true);
			imageView.setImageResource(emoticonImages[position]);
			imageView.setContentDescription(context.getResources().getString(emoticonDescriptions[position])+" "+"Emoticon");
			imageView.setTag(position);
			imageView.setOnClickListener(clickListener);
			return imageView;

		}
						
		public final class EmoticonClickListener implements View.OnClickListener {

			@Override
			public final void onClick(View v) {
				// The tag must be the Integer set in createEmoticonView, or the cast or unboxing
				// throws. default_smiley_texts must have an entry for every image index.
				int position = (Integer) v.getTag();
				String emoticonText = context.getResources().getStringArray(R.array.default_smiley_texts)[position];
				MessageComposer composer = MessageComposer.getInstance();
				// Null or empty text inserts nothing. Otherwise the text is inserted with one
				// trailing space appended.
				if (!TextUtils.isEmpty(emoticonText)) {
					try {
						composer.insertEmoticon(emoticonText + " ", composer.editText);
					} catch (NullPointerException e) {
						// A NullPointerException from the insertion is only logged, and the click
						// has no other effect.
						Logger2.errorTagged("MessageComposer.insertEmoticon()", e.getMessage());
					}
				}
			}
		}
	}

	@Override
	public final int getBackgroundResId() {
		return R.drawable.emoticons_popover_bg;
	}

	@Override
	public final int getXOffset(Resources resources) {
		return resources.getDimensionPixelSize(R.dimen.emoticons_popover_xOffset);
	}

	@Override
	public final int getYOffset(Resources resources) {
		return resources.getDimensionPixelSize(R.dimen.emoticons_popover_yOffset);
	}

	@Override
	public final boolean showAbove() {
		return true;
	}

}
