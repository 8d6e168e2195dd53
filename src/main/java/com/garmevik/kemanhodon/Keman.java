/*
 * Plays a short raw sound clip for each of eighteen note buttons and records microphone audio to a
 * timestamped file on external storage, in a full-screen landscape screen. On creation it also
 * tries to open a store page and loads an interstitial ad that is shown as soon as it loads. Each
 * note press builds a new MediaPlayer into the shared field ses, and playSound starts it and
 * releases it when the clip ends. The start, stop and format buttons share one click listener.
 * Start and stop must alternate, because startRecording creates the recorder field that
 * stopRecording finishes and clears.
 */
package com.garmevik.kemanhodon;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.garmevik.playviolin.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;

public class Keman extends Activity {

	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	private InterstitialAd interstitialAd;

	/**
	 * Holds the player for the most recent note press; each press replaces it, and playSound works
	 * on whatever it holds at that moment.
	 */
	MediaPlayer ses;
	private static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";
	private static final String AUDIO_RECORDER_FILE_EXT_3GP = ".3gp";
	private static final String AUDIO_RECORDER_FILE_EXT_MP4 = ".mp4";
	private MediaRecorder recorder = null;
	/**
	 * Index into both output_formats and file_exts; it starts at 0, so recordings are MPEG-4 with
	 * the .mp4 extension until the format button is pressed.
	 */
	private int currentFormat = 0;
	/**
	 * output_formats and file_exts are parallel arrays, and entry i of one must match entry i of
	 * the other. startRecording takes the container from one and getFilename the extension from
	 * the other, both with the same index.
	 */
	private int[] output_formats = { MediaRecorder.OutputFormat.MPEG_4,
			MediaRecorder.OutputFormat.THREE_GPP };
	private String[] file_exts = { AUDIO_RECORDER_FILE_EXT_MP4,
			AUDIO_RECORDER_FILE_EXT_3GP };

	/**
	 * Recorder errors are only shown as a toast with the raw what and extra codes; the recorder is
	 * not stopped or released here.
	 */
	private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
		public void onError(MediaRecorder mr, int what, int extra) {
			Toast.makeText(Keman.this, "Error: " + what + ", " + extra,
					Toast.LENGTH_SHORT).show();
		}
	};

	private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
		public void onInfo(MediaRecorder mr, int what, int extra) {
			Toast.makeText(Keman.this, "Warning: " + what + ", " + extra,
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Attached by setButtonHandlers to the start (button2), stop (button4) and format (button3)
	 * buttons; any other id falls through the switch and does nothing.
	 */
	private View.OnClickListener btnClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button2: {
				Toast.makeText(Keman.this, "Registration has begun.",
						Toast.LENGTH_SHORT).show();
				// The buttons are toggled before the recorder call; if starting fails,
				// startRecording flips them back.
				enableButtons(true);
				startRecording();
				break;
			}
			case R.id.button4: {
				Toast.makeText(Keman.this, "Registration is over.",
						Toast.LENGTH_SHORT).show();
				Toast.makeText(Keman.this, "Was transferred to the SD card.",
						Toast.LENGTH_SHORT).show();
				// The buttons return to idle before stopping; stopRecording does nothing when no
				// recorder exists, so a stop after a failed start only resets the buttons.
				enableButtons(false);
				stopRecording();
				break;
			}
			case R.id.button3: {
				// Each press moves to the next format, back to the first after the last.
				currentFormat = (currentFormat + 1) % output_formats.length;
				Toast.makeText(Keman.this, "Format: " + file_exts[currentFormat],
						Toast.LENGTH_SHORT).show();
				break;
			}
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature is requested before setContentView, as window features must be
		// requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.keman);


				// startActivity only hands the store page over to the system, so the rest of
				// onCreate still runs and sets up this screen.
				Uri link = Uri.parse("market://details?id=com.example.cameraapp&hl=tr");
				Intent storeIntent = new Intent(Intent.ACTION_VIEW, link);
				// A device with no store app has nothing to open the link with.
				try {
					startActivity(storeIntent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}


		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(AD_UNIT_ID);

		// The emulator and the hashed id string are registered as test devices, so those devices
		// receive test ads for this request.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE")
				.build();

		interstitialAd.loadAd(adRequest);

		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {

				Log.d("", "onAdLoaded");
				// isLoaded is checked so that show is only called on an ad that is ready.
				if (interstitialAd.isLoaded()) {
					interstitialAd.show();
				} else {
					Log.d("burdayım", "Interstitial ad was not ready to be shown.");
				}

			}

		});

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		setButtonHandlers();
		// Starts idle, with start and format enabled and stop disabled.
		enableButtons(false);

		// All eighteen note buttons follow the same pattern: the listener creates a player for its
		// own raw clip, stores it in ses and calls playSound. d1 to d8 use a1 to a8, d9 uses a,
		// d10 to d17 use b1 to b8, and d18 uses b.
		Button d1 = (Button) findViewById(R.id.button1);
		d1.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				// MediaPlayer.create returns a player that is already prepared, so playSound can
				// start it without calling prepare.
				ses = MediaPlayer.create(Keman.this, R.raw.a1);

				playSound();
			}

		});
		Button d2 = (Button) findViewById(R.id.Button01);
		d2.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				ses = MediaPlayer.create(Keman.this, R.raw.a2);

				playSound();
			}

		});
		Button d3 = (Button) findViewById(R.id.Button02);
		d3.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				ses = MediaPlayer.create(Keman.this, R.raw.a3);

				playSound();
			}

		});

		Button d4 = (Button) findViewById(R.id.Button03);
		d4.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				ses = MediaPlayer.create(Keman.this, R.raw.a4);

				playSound();
			}

		});

		Button d5 = (Button) findViewById(R.id.Button04);
		d5.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				ses = MediaPlayer.create(Keman.this, R.raw.a5);

				playSound();
			}

		});

		Button d6 = (Button) findViewById(R.id.Button05);
		d6.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				ses = MediaPlayer.create(Keman.this, R.raw.a6);

				playSound();
			}

		});
		Button d7 = (Button) findViewById(R.id.Button06);
		d7.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				ses = MediaPlayer.create(Keman.this, R.raw.a7);

				playSound();
			}

		});
		Button d8 = (Button) findViewById(R.id.Button07);
		d8.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				ses = MediaPlayer.create(Keman.this, R.raw.a8);

				playSound();
			}

		});

		Button d9 = (Button) findViewById(R.id.Button08);
		d9.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				ses = MediaPlayer.create(Keman.this, R.raw.a);

				playSound();
			}

		});

		Button d10 = (Button) findViewById(R.id.Button09);
		d10.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				ses = MediaPlayer.create(Keman.this, R.raw.b1);

				playSound();
			}

		});

		Button d11 = (Button) findViewById(R.id.Button10);
		d11.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				ses = MediaPlayer.create(Keman.this, R.raw.b2);

				playSound();
			}

		});

		Button d12 = (Button) findViewById(R.id.Button11);
		d12.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				ses = MediaPlayer.create(Keman.this, R.raw.b3);

				playSound();
			}

		});

		Button d13 = (Button) findViewById(R.id.Button12);
		d13.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				ses = MediaPlayer.create(Keman.this, R.raw.b4);

				playSound();
			}

		});

		Button d14 = (Button) findViewById(R.id.Button13);
		d14.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				ses = MediaPlayer.create(Keman.this, R.raw.b5);

				playSound();
			}

		});

		Button d15 = (Button) findViewById(R.id.Button14);
		d15.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				ses = MediaPlayer.create(Keman.this, R.raw.b6);

				playSound();
			}

		});

		Button d16 = (Button) findViewById(R.id.Button15);
		d16.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				ses = MediaPlayer.create(Keman.this, R.raw.b7);

				playSound();
			}

		});
		Button d17 = (Button) findViewById(R.id.Button16);
		d17.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				ses = MediaPlayer.create(Keman.this, R.raw.b8);

				playSound();
			}

		});

		Button d18 = (Button) findViewById(R.id.Button17);
		d18.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				ses = MediaPlayer.create(Keman.this, R.raw.b);

				playSound();
			}

		});

	}

	/**
	 * Sets a completion listener that releases this player when its clip ends, then starts
	 * playback. Pressing another note earlier replaces ses without stopping the first player, so
	 * clips can overlap.
	 */
	protected void playSound() {

		ses.setOnCompletionListener(new OnCompletionListener() {

			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});

		ses.start();

	}

	/**
	 * Called once from onCreate, before enableButtons sets the starting enabled state of these
	 * buttons.
	 */
	private void setButtonHandlers() {
		findViewById(R.id.button2).setOnClickListener(btnClick);
		findViewById(R.id.button4).setOnClickListener(btnClick);
		findViewById(R.id.button3).setOnClickListener(btnClick);
	}

	private void enableButton(int id, boolean isEnable) {
		findViewById(id).setEnabled(isEnable);
	}

	/**
	 * When true, start and format are disabled and stop is enabled; when false it is the other way
	 * round. After each call, exactly one of start and stop is enabled.
	 */
	private void enableButtons(boolean isRecording) {
		enableButton(R.id.button2, !isRecording);
		enableButton(R.id.button3, !isRecording);
		enableButton(R.id.button4, isRecording);
	}

	/**
	 * The path is the AudioRecorder folder under the external storage root, and the folder is
	 * created if it is missing. The file name is the current time in milliseconds plus the
	 * extension for currentFormat, for example .../AudioRecorder/1000.mp4 when the clock reads
	 * 1000 and currentFormat is 0.
	 */
	private String getFilename() {
		String filepath = Environment.getExternalStorageDirectory().getPath();
		File file = new File(filepath, AUDIO_RECORDER_FOLDER);
		if (!file.exists()) {
			file.mkdirs();
		}
		return (file.getAbsolutePath() + "/" + System.currentTimeMillis() + file_exts[currentFormat]);
	}


	/**
	 * Sets up a new recorder in the order MediaRecorder requires: source, then output format, then
	 * encoder and output file, and only then prepare and start. After a successful start the field
	 * stays set, so stopRecording can finish the file.
	 */
	private void startRecording() {
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(output_formats[currentFormat]);
		// The same AMR narrowband encoder is used with both containers.
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(getFilename());
		recorder.setOnErrorListener(errorListener);
		recorder.setOnInfoListener(infoListener);
		// If prepare or start fails, the stack trace is printed, the unstarted recorder is
		// released and the buttons flip back.
		try {
			recorder.prepare();
			recorder.start();
		} catch (IllegalStateException | IOException e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
			enableButtons(false);
		}
	}

	/**
	 * Finishes and frees the recorder made by startRecording, then clears the field. A second
	 * call, or a call when nothing is recording, does nothing.
	 */
	private void stopRecording() {
		if (null != recorder) {
			// stop throws if no audio was received yet, e.g. right after start.
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			recorder.reset(); // You can reuse the object by going back to
								// setAudioSource() step
			recorder.release(); // Now the object cannot be reused
			recorder = null;
		}
	}

	// Leaving the screen while recording stops the recorder and lets the microphone go.
	protected void onDestroy() {
		stopRecording();
		super.onDestroy();
	}

}
