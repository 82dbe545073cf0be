/*
 * Plays back a single Recording at a time through one MediaPlayer and reports each state change as
 * a RecordingBroadcast event. load releases any previous player, stores the track and prepares a
 * new player. play then rebuilds and prepares that player again, starts it and applies any start
 * position. It also starts a background thread that broadcasts position updates every 500 ms for
 * as long as playing stays true. The playing, paused and prepared flags gate every control method,
 * so seek, fast-forward and rewind do nothing until playback has started.
 */
package com.zenrevan.call.recording;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.PowerManager;

import com.zenrevan.call.App;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.store.Recording;
import com.zenrevan.call.broadcast.RecordingBroadcast;

public class AudioPlayer {

	private static final String TAG = text.codec.strings.StringDecoder.decode("");
	public class LocalBinder extends Binder{
	}
	/**
	 * playing is set by play and cleared by stop or completion; paused is set only by pause and
	 * cleared by resume, stop or completion, so playing stays true while paused.
	 */
	private boolean paused , playing ;
	/**
	 * True only after the current player prepared without error; failure or release resets it to
	 * false.
	 */
	private boolean prepared ;
	private MediaPlayer player ;
	/**
	 * Milliseconds to seek to right after play starts; it is cleared only when release runs on a
	 * prepared player.
	 */
	private int startPosition ;
	private Recording currentTrack ;

	static {
		text.codec.strings.StringDecoder.decode("");
	}

	public AudioPlayer() {
		new LocalBinder() ;
	}

	/**
	 * Builds a player only when none exists, otherwise returns false and leaves the existing one
	 * alone. Any exception, including a null currentTrack, leaves the failed player in the field
	 * with prepared false.
	 */
	private boolean prepare() {
		if(player==null) {
			try {
				player = new MediaPlayer() ;
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Ignores completion from a player that never prepared; clearing playing
						// here also ends the position thread started in play.
						if(prepared) {
							paused = playing = false ;
							RecordingBroadcast broadcasts = new RecordingBroadcast() ;
							broadcasts.setState(RecordingBroadcast.EventType.AudioStopped) ;
							broadcasts.send() ;
						}
					}
				});
				// Earpiece mode sends audio to the voice call stream and first raises that stream
				// to the stored volume setting.
				if(PrefsStore.isForceEarpieceMode()) {
					AudioManager audioManager = (AudioManager) App.getInstance().getSystemService(Context.AUDIO_SERVICE) ;
					audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,PrefsStore.getMaxVolumeSetting(),0) ;
					player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
				}else {
					player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				}
				player.setDataSource(currentTrack.getFilePath());
				player.setWakeMode(App.getInstance(), PowerManager.PARTIAL_WAKE_LOCK);
				player.prepare();
				prepared = true;
				return true ;
			} catch (Exception e) {
				prepared = false ;
				return false ;
			}
		}
		return false ;
	}
	public void release() {
		// stop runs first so a playing track sends AudioStopped before the player is torn down.
		stop();
		if(player!=null) {
			if(prepared) {
				startPosition = 0 ;
				prepared = false ;
				player.reset();
			}
			// a player whose prepare failed is released too
			player.release();
			player = null ;
		}
		currentTrack = null ;
	}
	public void seekTo(int pos) {
		if(playing) {
			if(player!=null && prepared) {
				// pos must lie strictly inside the track, so 0 and any value at or past the
				// duration are ignored.
				if(playing && pos>0 && pos <getDuration()) {
					player.seekTo(pos);
				}
			}
		}
	}
	public boolean load(Recording rc) {
		// The previous player is always discarded, so after a failed load prepared stays false and
		// play does nothing until a later load succeeds.
		release();
		currentTrack = rc ;
		return prepare() ;
	}

	public void fastForward() {
		if(playing) {
			if(player!=null && prepared) {
				// Moves 2500 ms ahead only if the target stays before the end: at 10000 of an
				// 11000 track the target 12500 is skipped.
				if(getPosition() + 2500 <getDuration()) {
					player.seekTo(getPosition() + 2500);
				}
			}
		}
	}
	public void setStartPosition(int pos) {
		startPosition = pos ;
	}

	public int getPosition() {
		// Returns 0 unless playing, and rewind and fast-forward read this value, so they act only
		// during playback.
		if(player!=null && prepared && playing) {

			return player.getCurrentPosition();
		}
		return 0;
	}
	public int getDuration() {
		if(player!=null && prepared) {
			return player.getDuration();
		}
		return 0;
	}

	public boolean isPaused() {
		return paused ;
	}
	public boolean isPlaying() {
		return playing ;
	}
	public void pause() {
		// Acts only on a player that is actually running; playing stays true, so the position
		// thread keeps looping but stops broadcasting.
		if(player!=null && prepared && player.isPlaying()) {
			if(playing) {
				player.pause();
				paused = true ;
				RecordingBroadcast b = new RecordingBroadcast() ;
				b.setState(RecordingBroadcast.EventType.AudioPaused) ;
				b.send() ;
			}
		}
	}
	public void resume() {
		if(player!=null && prepared) {
			// Clears paused and broadcasts AudioPlaying only when the player was not already
			// running.
			if(!player.isPlaying()) {
				player.start();
				paused = false ;
				RecordingBroadcast b = new RecordingBroadcast() ;
				b.setState(RecordingBroadcast.EventType.AudioPlaying) ;
				b.send() ;
			}

		}
	}
	public void rewind() {
		if(playing) {
			if(player!=null && prepared) {
				// Moves back 2500 ms only if the target stays above 0: at 2000 the target -500 is
				// skipped, and the track is not sent to its start.
				if(getPosition() -2500 >0) {
					player.seekTo(getPosition() -2500);
				}
			}
		}
	}

	public void play() {
		// A second play call while playing only resumes, so no extra position thread is started.
		if(playing) {
			resume() ;
		}else{
			if(player!=null && prepared) {
				if(!player.isPlaying()) {
					try {
						// The prepared player is thrown away and prepared again, so a player left
						// stopped by stop can start once more.
						player.reset();
						player.release();
						player = null ;
						if(!prepare()) {
							throw new Exception(text.codec.strings.StringDecoder.decode(""));
						}

						player.start();
						// startPosition is applied after start; 0 means play from the beginning.
						if(startPosition>0) {
							player.seekTo(startPosition);
						}
					}catch(Exception ex) {

						// A failed rebuild leaves playing false, so neither the thread nor the
						// AudioPlaying broadcast follows.
						playing = false ;
						return ;
					}
					playing = true ;
					// Sends position updates while playback is running
					new Thread(new Runnable(){
						public void run() {
							// Polls every 500 ms and exits after playing turns false; updates are
							// skipped while paused or while App.userSeeking is set, and interrupts
							// are ignored.
							while(playing){
								if(playing && !App.userSeeking && !paused) {
									RecordingBroadcast b = new RecordingBroadcast() ;
									b.setState(RecordingBroadcast.EventType.AudioUpdatedPosition) ;
									b.send() ;
								}

								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
								}
							}
							App.log(TAG, text.codec.strings.StringDecoder.decode(""));
						}
					}).start();
					RecordingBroadcast b = new RecordingBroadcast() ;
					b.setState(RecordingBroadcast.EventType.AudioPlaying) ;
					b.send() ;
				}
			}
		}

	}

	public void stop() {
		if(player!=null && prepared) {

			// Does nothing unless playing, so on an idle player no AudioStopped event is sent.
			if(playing) {
				player.stop();
				paused = false ;
				playing = false ;
				RecordingBroadcast b = new RecordingBroadcast() ;
				b.setState(RecordingBroadcast.EventType.AudioStopped) ;
				b.send() ;
			}
		}
	}
}
