/*
 * Drives the playback area of the main screen. It looks up its views once from the given root and
 * forwards play, pause, resume, rewind, fast-forward and seek input to the app's shared
 * AudioPlayer. When onPlayerEvent reports a playback change, it redraws the buttons, times and
 * seek bar. refresh and showRecording display the current recording from CallManager, while
 * hidePanel and hideAll stop playback and collapse rows. Once hideShareButton is called, the
 * shareHidden flag keeps the share row hidden in every later update; App.userSeeking is set while
 * the seek bar is dragged.
 */
package com.zenrevan.call.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.App;
import com.zenrevan.call.broadcast.RecordingBroadcast.EventType;
import com.zenrevan.call.recording.AudioPlayer;
import com.zenrevan.call.recording.CallDirection;
import com.zenrevan.call.recording.RecordingFormat;
import com.zenrevan.call.store.CallManager;
import com.zenrevan.call.store.Recording;

import common.util.text.StringDecoder;

/**
 * Playback panel of the main screen, containing play/pause and
 * transport controls.
 */
public class PlayerPanel {
	private LinearLayout 
		bottomContent, 
		playerPanel, 
		renameRow, 
		noteRow, 
		dialRow, 
		shareRow;
	
	private ImageView 
		playButton, 
		rewindButton, 
		fastForwardButton;
	private SeekBar seekBar;
	private TextView positionText, durationText;

	private TextView titleText;
	private Drawable pauseDrawable, playDrawable;

	/**
	 * Once set by hideShareButton it is never cleared, so each later visibility update keeps the
	 * share row gone.
	 */
	private boolean shareHidden = false;

	public PlayerPanel(Context context, View root) {
		bottomContent = (LinearLayout) root.findViewById(R.id.activity_main_bottom_content);
		playerPanel = (LinearLayout) root.findViewById(R.id.playerPanel);
		renameRow = (LinearLayout) root.findViewById(R.id.activity_main_bottom_rename);
		noteRow = (LinearLayout) root.findViewById(R.id.activity_main_bottom_note);
		playButton = (ImageView) root.findViewById(R.id.playerButton);
		rewindButton = (ImageView) root.findViewById(R.id.rewButton);
		fastForwardButton = (ImageView) root.findViewById(R.id.ffButton);
		seekBar = (SeekBar) root.findViewById(R.id.playerSeekBar);
		positionText = (TextView) root.findViewById(R.id.currentPos);
		durationText = (TextView) root.findViewById(R.id.totalPos);
		titleText = (TextView) root.findViewById(R.id.currentRecording);
		dialRow = (LinearLayout) root.findViewById(R.id.activity_main_bottom_dial);
		// pauseDrawable is shown while playing, playDrawable while paused or stopped.
		pauseDrawable = context.getResources().getDrawable(R.drawable.play_pause_button);
		playDrawable = context.getResources().getDrawable(R.drawable.play_button);
		
		shareRow = (LinearLayout) root.findViewById(R.id.activity_main_bottom_share);

		// wire in button bindings
		rewindButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AudioPlayer session = App.getInstance().getAudioPlayer();
				if (session != null) {
					session.rewind();
				}
			}
		});
		
		fastForwardButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AudioPlayer session = App.getInstance().getAudioPlayer();
				if (session != null) {
					session.fastForward();
				}
			}
		});
		
		playButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AudioPlayer session = App.getInstance().getAudioPlayer();
				if (session != null) {
					// The button stays disabled until a player event re-enables it, which blocks
					// repeated taps while a command is pending; with no player nothing changes.
					playButton.setEnabled(false);
					// Three states: not playing starts from the seek bar position, playing pauses,
					// paused resumes.
					if (!session.isPlaying()) {
						session.setStartPosition(seekBar.getProgress());
						session.play();
					}
					else if (!session.isPaused())
						session.pause();
					else 
						session.resume();
				}
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				AudioPlayer session = App.getInstance().getAudioPlayer();
				if (session != null) {
					// Seeking happens once on release, not on every progress change, and the
					// dragging flag is cleared afterwards.
					session.seekTo(seekBar.getProgress());
				}
				App.userSeeking = false;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Marks that the user is dragging; cleared in onStopTrackingTouch.
				App.userSeeking = true;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});

	}

	/**
	 * Minutes are total minutes, not wrapped at hours, while seconds wrap at 60: 125000 ms gives 2
	 * and 5. Past 99 minutes another pattern is used, as with 6000000 ms, which is 100 minutes.
	 */
	private String formatTime(long millis) {
		long min = toMinutes(millis);
		long sec = toSeconds(millis);
		String dtime;
		if (toMinutes(millis) > 99) {
			dtime = String.format(StringDecoder.decode(""), min, sec % 60);
		} else {
			dtime = String.format(StringDecoder.decode(""), min, sec % 60);
		}
		return dtime;
	}

	private long toSeconds(long millis) {
		// Integer division drops partial seconds, so 1999 ms counts as 1.
		return millis / 1000;
	}

	private long toMinutes(long millis) {
		return toSeconds(millis) / 60;
	}

	/**
	 * Shows the bottom area, with its rename, note and dial rows, only when CallManager has a
	 * current recording; otherwise the whole area is hidden.
	 */
	public void refreshVisibility() {
		CallManager callManager = CallManager.getCurrentInstance();
		bottomContent.setVisibility(View.VISIBLE);
		if (callManager != null && callManager.hasCurrentRecording()) {
			renameRow.setVisibility(View.VISIBLE);
			noteRow.setVisibility(View.VISIBLE);
			dialRow.setVisibility(View.VISIBLE);
		} else {
			bottomContent.setVisibility(View.GONE);
		}
	}

	/**
	 * Called to update all UI elements based on various playback events
	 */
	public void onPlayerEvent(EventType evtType) {
		// The checks are independent ifs; each position update also re-enables a play button that
		// a tap disabled.
		if (evtType == EventType.AudioUpdatedPosition) {
			AudioPlayer session = App.getInstance().getAudioPlayer();
			if (session != null) {
				positionText.setText(formatTime(session.getPosition()));
				seekBar.setProgress(session.getPosition());
				if (!playButton.isEnabled())
					playButton.setEnabled(true);
			}

		}

		if (evtType == EventType.AudioPlaying) {
			playButton.setImageDrawable(pauseDrawable);
			playButton.setEnabled(true);
		}

		if (evtType == EventType.AudioPaused || evtType == EventType.AudioStopped) {
			playButton.setImageDrawable(playDrawable);
			playButton.setEnabled(true);
			if (evtType == EventType.AudioStopped) {
				// Only a stop rewinds the seek bar; a pause keeps the position.
				seekBar.setProgress(0);
			}
		}
	}

	/**
	 * Expects session already loaded with activeRecord, since its duration sets both the seek bar
	 * range and the shown length.
	 */
	public void showRecording(Recording activeRecord, AudioPlayer session) {
		setTitleText(activeRecord.getName(), StringDecoder.decode(""), activeRecord.getFormat());
		playButton.setEnabled(true);
		durationText.setText(formatTime(session.getDuration()));
		positionText.setText(formatTime(0));
		seekBar.setMax(session.getDuration());
		playButton.setImageDrawable(playDrawable);
		playerPanel.setVisibility(View.VISIBLE);
		if (!shareHidden)
			shareRow.setVisibility(View.VISIBLE);
		else 
			shareRow.setVisibility(View.GONE);
		renameRow.setVisibility(View.VISIBLE);
		noteRow.setVisibility(View.VISIBLE);
		// The dial row is offered for every direction except USER.
		if (activeRecord.getDirection() != CallDirection.USER)
			dialRow.setVisibility(View.VISIBLE);
		else 
			dialRow.setVisibility(View.GONE);
	}

	/**
	 * Sets the title text based on recording name and format
	 */
	public void setTitleText(String name, String suffix, RecordingFormat format) {
		// Names over 30 characters are cut to their first 30 and given a decoded marker, so the
		// result may exceed 30 characters.
		if (name.length() > 30) {
			name = name.substring(0, 30) + StringDecoder.decode("");
		}

		String extension = StringDecoder.decode("");

		// Formats not listed keep the default extension; MP3 is the last case, so it needs no
		// break.
		switch (format) {
		case AMR:
			extension = StringDecoder.decode("");
			break;
		case WAV:
			extension = StringDecoder.decode("");
			break;
		case AAC:
			extension = StringDecoder.decode("");
			break;
		case MP3:
			extension = StringDecoder.decode("");
		}
		// titleText may be missing from the layout, so each use of it is guarded.
		if (titleText != null) {
			titleText.setText(name + extension + suffix);
		}
	}

	/**
	 * Stops playback and hides the player panel, leaving the bottom bar visible
	 */
	public void hidePanel() {
		// stop player
		AudioPlayer session = App.getInstance().getAudioPlayer();
		// Unlike hideAll, this keeps the bottom bar visible and lets the share row follow
		// shareHidden.
		if (session != null) {
			session.stop();
		}
		bottomContent.setVisibility(View.VISIBLE);
		playerPanel.setVisibility(View.GONE);
		if (titleText != null) {
			titleText.setVisibility(View.GONE);
		}
		renameRow.setVisibility(View.GONE);// hides rename text box.
		noteRow.setVisibility(View.GONE);
		dialRow.setVisibility(View.GONE);
		
		if (!shareHidden)
			shareRow.setVisibility(View.VISIBLE);
		else
			shareRow.setVisibility(View.GONE);
	}

	/**
	 * Hides the title, dial row, player and the whole bottom area, then stops playback; rename,
	 * note and share rows keep their state inside the hidden container.
	 */
	public void hideAll() {
		AudioPlayer session = App.getInstance().getAudioPlayer();

		if (titleText != null) {
			titleText.setVisibility(View.GONE);
		}

		dialRow.setVisibility(View.GONE);
		playerPanel.setVisibility(View.GONE);
		bottomContent.setVisibility(View.GONE);
		if (session != null) {
			session.stop();
		}
	}

	/**
	 * Needs both a player and a CallManager; otherwise it returns at once. It stops playback and
	 * reloads the current recording, and with no current recording it only stops.
	 */
	public void refresh() {
		AudioPlayer session = App.getInstance().getAudioPlayer();
		CallManager callManager = CallManager.getCurrentInstance();
		if (session == null || callManager == null)
			return;

		session.stop();

		Recording activeRecord = callManager.getCurrentRecording();
		if (activeRecord != null) {
			// If loading fails, the title carries the invalid-file text and the player is hidden,
			// yet the rename, note, share and dial rows below are still shown.
			if (!session.load(activeRecord)) {
				setTitleText(activeRecord.getName(), StringDecoder.decode("") + App.getInstance().getString(R.string.invalid_audio_file) + StringDecoder.decode(""), activeRecord.getFormat());
				Toast.makeText(App.getInstance(), App.getInstance().getString(R.string.invalid_audio_file), Toast.LENGTH_SHORT).show();
				playerPanel.setVisibility(View.GONE);
			} else {
				setTitleText(activeRecord.getName(), StringDecoder.decode(""), activeRecord.getFormat());
				playButton.setEnabled(true);
				durationText.setText(formatTime(session.getDuration()));
				positionText.setText(formatTime(0));
				seekBar.setMax(session.getDuration());
				playButton.setImageDrawable(playDrawable);
				playerPanel.setVisibility(View.VISIBLE);
			}
			if (titleText != null) {
				titleText.setVisibility(View.VISIBLE);
			}
			bottomContent.setVisibility(View.VISIBLE);
			if (!shareHidden)
				shareRow.setVisibility(View.VISIBLE);
			else 
				shareRow.setVisibility(View.GONE);				
			
			renameRow.setVisibility(View.VISIBLE);
			noteRow.setVisibility(View.VISIBLE);
			if (activeRecord.getDirection() != CallDirection.USER)
				dialRow.setVisibility(View.VISIBLE);
			else
				dialRow.setVisibility(View.GONE);			
		}
	}
	
	/**
	 * Sticky: later refresh, showRecording and hidePanel calls keep the row gone.
	 */
	public void hideShareButton() {
		shareHidden = true;
		if (shareRow != null)
			shareRow.setVisibility(View.GONE);
	}

}
