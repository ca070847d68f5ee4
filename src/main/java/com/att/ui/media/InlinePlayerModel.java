/*
 * Plays one audio attachment inline and keeps its seek bar, elapsed-time text and play button in
 * step with playback. The public commands (mount, unmount, play, pause, seekTo) only post a
 * message to one shared background handler thread. That thread runs the matching *Impl method and
 * then forwards the same message code to the model's UI handler, which redraws the views. A static
 * current-playing reference lets starting one model pause whichever other model is playing.
 * Pausing releases the player, so the next play remounts and seeks back to the saved position, and
 * a timer refreshes the views every 200 ms while playing.
 */
package com.att.ui.media;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.phone.R;
import com.att.encore.EncoreApplication;
import com.att.logger.Log;
import com.att.ui.media.audio_player.AudioPlayerAccess;
import com.att.uinbox.db.MessageStore;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("synthetic-access")
public final class InlinePlayerModel implements AudioPlayerAccess {
	
	public final static String MESSAGE_ID = "messageId";
	public final static String PLAYER_ACTION_PERFORMED = "com.attmessages.tablet.action.PLAYER_ACTION_PERFORMED";
	public final static String PLAYER_STATUS = "playerStatus";
	
	
	// ==========================================================
    // Constants
    // ==========================================================

    private static final String TAG = "InlinePlayerModel";

	/**
	 * Values held in state; print turns them into log text.
	 */
	private static final int STATE_UNMOUNTED = 0;
	private static final int STATE_PAUSED = 1;
	private static final int STATE_PLAYING = 2;
	
	/**
	 * Message codes shared by both handlers: the logic handler acts on a code and then posts the
	 * same code to the UI handler, so each value must mean the same action in both switches.
	 * MSG_UPDATE_UI is only ever posted to the UI handler.
	 */
	static final int MSG_Mount = 0;
    static final int MSG_Unmount = 1;
    static final int MSG_START = 2;
    static final int MSG_PAUSE = 3;
    static final int MSG_SEEK = 5;
    static final int MSG_PLAYBACK_ENDED = 6;
    static final int MSG_ERROR = 7;
    static final int MSG_SYNC = 8;
    private static final int MSG_UPDATE_UI = 9; 
         

    private static final String LOG_TAG = "InlinePlayerModel";

    /**
     * Milliseconds used as both the first delay and the period of the refresh timer, so the views
     * update five times a second while playing.
     */
    private static final int UI_UPDATE_INTERVAL = 200;

	// ==========================================================
	// Fields
	// ==========================================================

    // whenever one model is playing we update the current playing model such that we could
    // pause the play if any other model is playing.    
    private static InlinePlayerModel currentPlayingModel = null;
    /**
     * When true, playImpl pauses any other playing model and getCurrentModel exposes the playing
     * one; nothing in this class changes it.
     */
    private static boolean SingleAudioModel = true;
    
    /**
     * Created by mountImpl, then released and nulled by unmountImpl, so it is null whenever the
     * model is unmounted, including after every pause.
     */
    private AudioPlayer player= null;
    
    private PlayerTagData tagData;
	
	/**
	 * The same handler for every model, so player work for all models runs in posting order on one
	 * thread.
	 */
	private Handler playerImplHandler = PlayerLogicHandler.getInstance();

	/**
	 * Position in milliseconds to resume from; written by play(int), seekImpl and pauseImpl and
	 * read whenever the model is not playing.
	 */
	private int currentPosition;
	
    private int mediaDuration;
	private int state;

	/**
	 * Held around the pause, seek and release calls on the player.
	 */
	private Object lock = new Object();

	/**
	 * Created without a looper argument, so it binds to the looper of the thread that constructs
	 * the model and handles UI messages there.
	 */
	private PlayerUI_Handler uiHandler = new PlayerUI_Handler();
	
	
	
	
	/**
	 * Non-null only between createUIUpdateTimer and stopUIUpdateTimer; assignPlayerTagData relies
	 * on that to tell whether refreshing was active.
	 */
	private Timer uiUpdateTimer;
	/**
	 * One listener serves every model's views; it finds the model through the view's tag, and its
	 * seekBar field tracks the one bar being dragged.
	 */
	private static PlayerUI_Listener playerListener = new PlayerUI_Listener();

	/**
	 * Returns the playing model only in single-audio mode, otherwise null.
	 */
	public static InlinePlayerModel getCurrentModel() {
		return SingleAudioModel ? getCurrentPlayingModel() : null; 
	}

    public static String print(int type) {
        final String state;
        switch (type) {
            case STATE_PAUSED:
                state = "STATE_PAUSED";
                break;
            case STATE_PLAYING:
                state = "STATE_PLAYING";
                break;
            case STATE_UNMOUNTED:
                state = "STATE_UNMOUNTED";
                break;

            default:
                state = "state Unknown";
                break;
        }
        return state;
    }
	
	/**
	 * Only binds the views; no player exists until mount or play reaches mountImpl.
	 */
	public InlinePlayerModel(PlayerTagData tagData) {
		assignPlayerTagData(tagData);
	}
	
	// ==========================================================
	// Methods
	// ==========================================================

	public void assignPlayerTagData(PlayerTagData _tagData) {
		// Rebinds this model to a new set of views, for example a reused row. The refresh timer is
		// stopped while the views change and restarted at the end only if it was running.
		boolean startUpdateUI = false;

		if (uiUpdateTimer != null) {
			startUpdateUI = true;
			stopUIUpdateTimer();
		}
		
		// Detaches listeners and tags from the old views so they stop driving this model.
		disposeCurrentTagData();
		
		if (_tagData.mSeekBar != null) {
			_tagData.mSeekBar.setOnSeekBarChangeListener(playerListener);
			// The plain tag lets the shared listener find this model. The keyed tag stores the
			// media URI so updateUI can skip a bar that now shows other media.
			_tagData.mSeekBar.setTag(this);
			_tagData.mSeekBar.setTag(R.style.TextAppearance_info_label,_tagData.mMediaUri);
		}
		
		if (_tagData.mainButton != null) {
			_tagData.mainButton.setTag(R.style.TextAppearance_info_label,_tagData.mMediaUri);
		}
		
		_tagData.setOnClickListener(playerListener, this);
		
		// For the same media, the player and position are kept and only the views are swapped. For
		// different media, an unmount of the current player is queued first.
		if(tagData != null && tagData.mMediaUri.equals(_tagData.mMediaUri))
		{
			tagData = _tagData;
		}
		else
		{
			unmount();
			tagData = _tagData;
		}
		
		if (startUpdateUI) {
			createUIUpdateTimer();
		}
	}
	
	/**
	 * Posts a refresh to this model's UI handler, so it can be called from the logic thread.
	 */
	public void callUpdateUI(){
		uiHandler.sendEmptyMessage(MSG_UPDATE_UI);
	}
	
	private void createUIUpdateTimer() {
		// Cancels any earlier timer so only one timer ever posts refreshes.
		stopUIUpdateTimer();
		uiUpdateTimer = new Timer();
		uiUpdateTimer.schedule(new UIUpdateTask(), UI_UPDATE_INTERVAL, UI_UPDATE_INTERVAL);
	}

	public void dispose() {
		unmountImpl();
	}

	private void disposeCurrentTagData() {
		if (tagData != null) {
			if (tagData.mSeekBar != null) {
				tagData.mSeekBar.setOnSeekBarChangeListener(null);
				tagData.mSeekBar.setTag(null);
			}
			
			tagData.setOnClickListener(null, null);
		}
	}
	
	public long getCurrentMessageId() {
		// Returns -1 when no message is bound.
		return tagData != null && tagData.mUMessage != null ? tagData.mUMessage.getId() : -1;
	}
	
	public synchronized int getCurrentPosition() {

		// While playing, the live player position is read; otherwise the saved position is
		// returned, because the player may already be released.
		if (state == STATE_PLAYING) {
			return player.getCurrentPosition();
		}

		return currentPosition;
	}

	public int getDuration() {
		return mediaDuration;
	}

	public int getState() {
		return state;
	}
	
	public PlayerTagData getUI_Data() {
		return tagData;
	}

	public boolean isMounted() {
		return state != STATE_UNMOUNTED;
	}

	@Override
	public boolean isPaused() {
		return currentPosition > 0;
	}

	@Override
	public boolean isPlaying() {
		return state == STATE_PLAYING;
	}

	@Override
	public final void mount() {
		
		sendMessageViaPlayerHandler(MSG_Mount); 
		
	}

	/* package */synchronized void mountImpl() {
		// Runs on the logic thread and does nothing when a player already exists. It prepares the
		// player synchronously and, on success, leaves the model in STATE_PAUSED with
		// mediaDuration read from the player.
		if (player == null) {
			if (state != STATE_UNMOUNTED) {
				unmountImpl();
			}
			
			boolean error = false;
			
			try {
				
				player = new AudioPlayer();
				player.setDataSource(tagData.mMediaUri);
				Log.w(LOG_TAG, tagData.toString() + ": Mounting media - " + tagData.mMediaUri);
				Log.d(LOG_TAG, tagData.toString() + ": Pre-mounting Free Memory: " + Runtime.getRuntime().freeMemory());
				player.prepare();
				Log.d(LOG_TAG, tagData.toString() + ": Post-mounting Free Memory: " + Runtime.getRuntime().freeMemory());
				setState(STATE_PAUSED);

			} catch (IOException e) {
				Log.e(LOG_TAG, e);
				Log.e(LOG_TAG, tagData + " - Failed mounting media url: " + tagData.mMediaUri);
				error = true;
			} catch (IllegalStateException e) {
				Log.e(LOG_TAG, e);
				Log.e(LOG_TAG, tagData + " - Failed mounting media url: " + tagData.mMediaUri);
				error = true;
			}
			
			// On failure, the half-built player is released and the model unmounted. If the media
			// file is also missing, the message's error type is set to 3 unless it already is, and
			// a failure of that update is only logged.
			if (error) {
				Log.d(LOG_TAG, tagData + " - Failed Mounting Memory: " + Runtime.getRuntime().freeMemory());
				if (player != null) {
					player.release();
					player = null;
				}
				unmountImpl();
				// The media URI is treated as a local file path here.
				File f = new File(tagData.mMediaUri);
				if(!f.exists() && tagData.mUMessage.getErrorType()!=3)
				{
					try{
						MessageStore.getInstance().updateMessageErrType(tagData.mUMessage.getId(), 3);
					}
					catch(Exception e){
						Log.e(LOG_TAG, e);
					}
				}
			} else {
				// Completion is routed back through the logic handler as MSG_PLAYBACK_ENDED, which
				// pauses, releases the player and rewinds to 0.
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						sendMessageViaPlayerHandler(MSG_PLAYBACK_ENDED);
						
					}
				});
				
				player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						// Posts the error codes as MSG_ERROR arguments; returning true reports the
						// error as handled.
						sendMessageViaPlayerHandler(MSG_ERROR, what, extra);
						return true;
					}
				});

    mediaDuration = player.getDuration();
				 setState(STATE_PAUSED);
			}
		}
	}
	
	public long getMediaDuration(){
		
	    // Reads the duration with a separate throwaway player, so the mounted player and state are
	    // untouched. The throwaway player is released in finally even when preparing fails.
	    AudioPlayer mp=null; 
	    long duration=0;
	    
	    try 
	    {
	    	mp= new AudioPlayer();
	    	mp.setDataSource(tagData.mMediaUri);
	    	Log.w(LOG_TAG, tagData.toString() + ": Mounting media - " + tagData.mMediaUri);
			Log.d(LOG_TAG, tagData.toString() + ": Pre-mounting Free Memory: " + Runtime.getRuntime().freeMemory());
			mp.prepare();
			duration=mp.getDuration();
			Log.d(LOG_TAG, tagData.toString() + ": Post-mounting Free Memory: " + Runtime.getRuntime().freeMemory());

	    } catch (IOException e) {
	    	Log.e(LOG_TAG, e);
	    	Log.e(LOG_TAG, tagData + " - Failed mounting media url: " + tagData.mMediaUri);
	    } catch (IllegalStateException e) {
	    	Log.e(LOG_TAG, e);
	    	Log.e(LOG_TAG, tagData + " - Failed mounting media url: " + tagData.mMediaUri);
	    } finally {
	    	if (mp != null) {
			mp.release();
		}
	    }
	    
	    // A failed read leaves duration at 0, so the cached mediaDuration is returned. A positive
	    // result replaces the cache; for example, a 65000 ms file returns 65000 and sets
	    // mediaDuration to 65000.
	    if(duration <= 0){
	    	return mediaDuration;
	    }else{
	    	mediaDuration=(int)duration;
	    	return duration;
	    }
		    
	}

	@Override
	public final void pause() {
		
		sendMessageViaPlayerHandler(MSG_PAUSE);
		
	}

	/* package */void pauseImpl() {
		// Runs on the logic thread, and also directly from onStartTrackingTouch. It saves the
		// position, clears the current-playing reference and sets STATE_PAUSED, then releases the
		// player, so resuming goes through mountImpl and a seek.
		if (state != STATE_UNMOUNTED) {
			synchronized (lock) {
				try {
					player.pause();
					currentPosition = player.getCurrentPosition();
					setCurrentPlayingModel(null);
					// STATE_PAUSED must be set before unmountImpl. unmountImpl calls pauseImpl
					// while isPlaying is true, so leaving STATE_PLAYING in place would make the
					// two methods recurse.
					setState(STATE_PAUSED);
					
					unmountImpl();
				} catch (IllegalStateException e) {
					Log.e(LOG_TAG, e);
				} finally {
					// The timer is stopped even if pausing threw.
					stopUIUpdateTimer();
				}
			}
		}
	}
	
	private void setState(int state) {
		this.state = state;
		Log.i(LOG_TAG, tagData + ": state = " + print(getState()));
	}
	
	@Override
	public final void play() {
		// Resumes from the saved position, which is 0 for a fresh model and after playback ended.
		play(currentPosition);
	}

	@Override
	public final void play(int pos) {
	    // The position is stored on the calling thread before the start message is queued, so
	    // playImpl seeks to it.
	    currentPosition = pos;
		
		sendMessageViaPlayerHandler(MSG_START);
		
	}

	void playerError(int what, int extra) {
	}

    /**
     * Runs on the logic thread for MSG_START. It mounts when needed, so a paused model, which is
     * always unmounted, is rebuilt here.
     */
    void playImpl() {
        if (state == STATE_UNMOUNTED) {
            mountImpl();
        }

        if (state != STATE_PLAYING) {
            try {
                if (SingleAudioModel) {
                    if (getCurrentPlayingModel() != null) {
                        // The reference is kept in temp because pauseImpl clears
                        // currentPlayingModel, so reading it again afterwards would give null.
                        InlinePlayerModel temp = getCurrentPlayingModel();
                        getCurrentPlayingModel().pauseImpl();
                        temp.callUpdateUI();
                    }
                }
                // Seeking before start makes playback resume where it was paused or last seeked
                // to.
                player.seekTo(currentPosition);
                player.start();
                setState(STATE_PLAYING);
                setCurrentPlayingModel(this);
                // Starts the refresh timer, which pauseImpl stops.
                createUIUpdateTimer();
            } catch (Exception e) {
                // Any exception from starting lands here and is passed on with -1 codes.
                playerError(-1, -1);
            }
        }
        
    }

    public String printState() {
        return print(state);
    }

    void seekImpl(int millis) {
        // The position is always saved, so a seek while unmounted, including while paused, takes
        // effect at the next play.
        currentPosition = millis;
        if (state != STATE_UNMOUNTED) {
            try {
                synchronized (lock) {
                    player.seekTo(millis);
                }
            } catch (IllegalStateException e) {
                Log.e(LOG_TAG, e);
            }
        }
    }

	@Override
	public final void seekTo(int millis) {
		sendMessageViaPlayerHandler(MSG_SEEK, millis, 0);
	}

	
    /**
     * Each command first releases the application wake lock, and MSG_START acquires it again after
     * playImpl, so the lock is held only from a start until the next command. The model travels as
     * msg.obj so the logic handler knows which instance to act on.
     */
    protected void sendMessageViaPlayerHandler(int msgCode) {
        EncoreApplication.getInstance().releaseWakeLock();
        Message msg = this.playerImplHandler.obtainMessage(msgCode, this);
        this.playerImplHandler.sendMessage(msg);
    }
    
    protected void sendMessageViaPlayerHandler(int msgCode, int arg1, int arg2) {
        EncoreApplication.getInstance().releaseWakeLock();
        Message msg = this.playerImplHandler.obtainMessage(msgCode, arg1, arg2, this);
        this.playerImplHandler.sendMessage(msg);
    }
    
    protected void sendMessageViaPlayerHandler(int msgCode, Object obj) {
        EncoreApplication.getInstance().releaseWakeLock();
        Message msg = this.playerImplHandler.obtainMessage(msgCode, obj);
        this.playerImplHandler.sendMessage(msg);
    }
	
	
	private void stopUIUpdateTimer() {
		if (uiUpdateTimer != null) {
			uiUpdateTimer.cancel();
			uiUpdateTimer = null;
		}
	}
	
	@Override
	public final void unmount() {
		
		sendMessageViaPlayerHandler(MSG_Unmount);
		
	}

	/* package */void unmountImpl() {
		// Does nothing when already unmounted. A playing model is paused first; pauseImpl saves
		// the position and itself calls back into unmountImpl, and the player null check
		// afterwards prevents a second release.
		if (state != STATE_UNMOUNTED) {
			if(isPlaying())
			{
			 pauseImpl();
			}
			if (player != null) {
				Log.d(LOG_TAG, tagData + ": Pre-unmounting Free Memory: " + Runtime.getRuntime().freeMemory());
				synchronized (lock) {
					player.release();
					Log.w(LOG_TAG, tagData + ": Unmount media url - " + tagData.mMediaUri);
					Log.d(LOG_TAG, tagData + ": Post-unmounting Free Memory: " + Runtime.getRuntime().freeMemory());
					player = null;
				}
				setState(STATE_UNMOUNTED);
			}
		}
	}

	/**
	 * Runs on the UI handler's thread and skips the views when the seek bar's keyed tag names
	 * other media.
	 */
	public void updateUI() {
		String mediaTag;
		if (tagData.mSeekBar != null) {
			mediaTag = (String) tagData.mSeekBar.getTag(R.style.TextAppearance_info_label);
			if (TextUtils.isEmpty(mediaTag) || mediaTag.equalsIgnoreCase(tagData.mMediaUri)) {
				TextView elapsedTextView = tagData.mElpasedTime;
				int duration = getDuration();
				int currentPosition = getCurrentPosition();
				if (elapsedTextView != null) {
					String playTxTime;
					if (tagData.mShowCountdown) {
						// Countdown example: a duration of 65000 and a position of 20000 give
						// floor(45.0) = 45 seconds, shown as 00:45. Count-up mode shows 20000 /
						// 1000 = 20, shown as 00:20.
						int countdown = (int) Math.floor((duration - currentPosition) / 1000.0);
						playTxTime = DateUtils.formatElapsedTime(countdown);
					} else {
						int countup = currentPosition / 1000;
						playTxTime = DateUtils.formatElapsedTime(countup);
					}
					elapsedTextView.setText(playTxTime);
				}
				// Progress is scaled to the bar's max with integer division: with a max of 100,
				// 20000 * 100 / 65000 = 30. When the duration is unknown, the bar is left
				// untouched.
				int progress = 0;
				if (duration > 0) {
					progress = (currentPosition * tagData.mSeekBar.getMax()) / duration;
				}
				if (tagData.mSeekBar != null && duration > 0) {
					tagData.mSeekBar.setProgress(progress);
				}
			}
		}
	}
    /**
     * Runs on the timer's own thread, so it only posts MSG_UPDATE_UI and leaves the view work to
     * the UI handler.
     */
    private class UIUpdateTask extends TimerTask {
        @Override
        public void run() {
            uiHandler.sendEmptyMessage(MSG_UPDATE_UI);
		}
	};

    public static InlinePlayerModel getCurrentPlayingModel() {
        return currentPlayingModel;
    }

    public static void setCurrentPlayingModel(InlinePlayerModel currentPlayingModel) {
        InlinePlayerModel.currentPlayingModel = currentPlayingModel;
    }
	
	public void setDuration(int messageDuration) {
		this.mediaDuration = messageDuration;
	}

	static class PlayerUI_Listener implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
        
	    private SeekBar seekBar;
        private boolean wasPlaying;

        public PlayerUI_Listener() {
        }

        @Override
        public void onClick(View v) {
            // The model is read from the clicked view's tag; a view without one is ignored, and
            // any other view toggles between play and pause.
            InlinePlayerModel model = (InlinePlayerModel) v.getTag();
            if (model != null) {
                if (model.isPlaying()) {
    				model.pause();
    			} else {
    				model.play();
    			}
            }
        }

        @Override
        public void onProgressChanged(SeekBar _seekBar, int progress, boolean fromUser) {
            // Acts only on the bar recorded by onStartTrackingTouch and only on user changes. For
            // example, a duration of 65000 with progress 30 of 100 seeks to 19500 ms and redraws
            // at once.
            if (seekBar == _seekBar) {
                InlinePlayerModel model = (InlinePlayerModel) _seekBar.getTag();
                if (fromUser) {
    				int position = model.getDuration() * progress / _seekBar.getMax();
    				model.seekTo(position);
    				model.updateUI();
    			}
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar _seekBar) {
            // Only the first bar touched is tracked. A playing model is paused at once, and
            // wasPlaying is remembered so playback resumes when the drag ends.
            if (this.seekBar == null) {
                InlinePlayerModel model = (InlinePlayerModel) _seekBar.getTag();
                if(model.isPlaying()){
                    model.pauseImpl();
                    wasPlaying = true;
                }
                this.seekBar = _seekBar;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar _seekBar) {
            // Ends the drag, resumes playback at the seeked position if it was playing, and clears
            // the tracked bar.
            if (this.seekBar == null || this.seekBar == _seekBar) {
                InlinePlayerModel model = (InlinePlayerModel) _seekBar.getTag();
                if (this.wasPlaying) {
                    model.play();
                    this.wasPlaying = false;
                }
                this.seekBar = null;
            }
        }
    }
	
	class PlayerUI_Handler extends Handler {

		@Override
		public void handleMessage(Message msg) {
		    switch (msg.what) {
                // Play and pause also notify the view flipper, then fall through to redraw the
                // button.
                case MSG_START:
                case MSG_PAUSE:
                {
                    tagData.mViewFlipper.notifyPlayButtonClicked(tagData);
                    //No break, case should still be updated for player button
                }
                case MSG_Mount:
                case MSG_Unmount:
                case MSG_SEEK:
                case MSG_UPDATE_UI:
                    tagData.drawButtonBackground(isPlaying());
                    break;
                    
                // End of playback marks the message read, switches to the message view and resets
                // the bar to 0.
                case MSG_PLAYBACK_ENDED:
                {
                    tagData.changeMessageStatusToRead();
                    tagData.switchViewToMessage();
                    tagData.drawButtonBackground(isPlaying());
                    if (tagData.mSeekBar != null) {
                        tagData.mSeekBar.setProgress(0);
                    }
                    break;
                }
                default:
                    Log.v(LOG_TAG, "handleMessage switch case fall to deafault - do nothing");
            }//End of Switch

            // Time text and progress are refreshed only for these codes.
            switch (msg.what) {
                case MSG_PLAYBACK_ENDED:
                case MSG_Mount:
                case MSG_UPDATE_UI:
                    updateUI();
                    break;
                    
                default:
                    Log.v(LOG_TAG, "handleMessage switch case fall to deafault - do nothing");
            } //End of Switch statement

		}

	}

	/**
	 * A single handler on a dedicated thread performs all player work for every model, in the
	 * order the commands were posted.
	 */
	static final class PlayerLogicHandler extends Handler{

		private PlayerLogicHandler(){
			super(getThreadLooper());
		}
		
		private static PlayerLogicHandler instance;
		
		/**
		 * Created lazily on first use, so the first model constructed starts the thread.
		 */
		static PlayerLogicHandler getInstance(){
			
			if(instance==null)
				instance = new PlayerLogicHandler();
			
			return instance;
			
		}
		
	    private static Looper getThreadLooper() {
	    	//Creates a independent thread and implement Audio Player functionality
	    	HandlerThread threadHandler = new HandlerThread("Audio-Player Core Delegator");      	
	    	threadHandler.start();  	
	    	// getLooper waits until the started thread has its looper ready.
	    	return threadHandler.getLooper();
	    }
	    
		@Override
		public void handleMessage(Message msg) {
		    InlinePlayerModel handlerObj = null; 
			switch(msg.what){

			case MSG_Mount:
				handlerObj = (InlinePlayerModel)msg.obj;
				handlerObj.mountImpl();
				break;
				
			case MSG_Unmount:
				handlerObj = (InlinePlayerModel)msg.obj;
				handlerObj.unmountImpl();
				break;
				
			case MSG_START:
				handlerObj = (InlinePlayerModel)msg.obj;
				handlerObj.playImpl();
				// The wake lock taken here is released by pause, by end of playback, or by the
				// release at the start of the next posted command.
				EncoreApplication.getInstance().acquireWakeLock();
				break;
				
			case MSG_PAUSE:
				handlerObj = (InlinePlayerModel)msg.obj;
				handlerObj.pauseImpl();
				EncoreApplication.getInstance().releaseWakeLock();
				break;
				
			case MSG_SEEK:
				handlerObj = (InlinePlayerModel)msg.obj;
				handlerObj.seekImpl(msg.arg1);
				break;
				
			// pauseImpl releases the player, so seekImpl(0) only resets the saved position and the
			// next play starts from the beginning.
			case MSG_PLAYBACK_ENDED:
				handlerObj = (InlinePlayerModel)msg.obj;
				handlerObj.pauseImpl();
				handlerObj.seekImpl(0);
				EncoreApplication.getInstance().releaseWakeLock();
				break;
				
			// Errors leave handlerObj null, so nothing is forwarded to the UI handler.
			case MSG_ERROR:
				break;

			
			default:
				Log.i(LOG_TAG, "invalid message code: " + msg.what);
				
			} //End of Switch statement
			
			// Let the UI handler reflect the action that was performed
			if (handlerObj != null && handlerObj.uiHandler != null) {
				// Forwards the same code so the UI handler redraws only after the action is done
				// on this thread.
				handlerObj.uiHandler.sendEmptyMessage(msg.what);
			}
		}
	}
}
