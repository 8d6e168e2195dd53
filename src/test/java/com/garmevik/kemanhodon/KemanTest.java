/*
 * Checks Keman under Robolectric through KemanLaunch.start and button: the window setup and store
 * intent at launch, that each note button plays its own raw sound to the end, and the record, stop
 * and format cycle. The record helper checks a started recorder's settings and output path.
 * assertRecording checks which of Record, Format and Stop are enabled. The BusyRecorder and
 * EmptyRecorder shadows make MediaRecorder start or stop throw, so the tests can check that a
 * failing recorder still ends released or cleared and the buttons return to idle.
 */
package com.garmevik.kemanhodon;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class KemanTest {

	@Test
	public void startIsLandscapeFullScreenWithStoreLinkAdAndRecordEnabled() throws Exception {
		Keman keman = KemanLaunch.start();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, keman.getRequestedOrientation());
		assertTrue(keman.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((keman.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// The store link is the first activity Keman starts during setup.
		Intent store = shadowOf(keman).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.example.cameraapp&hl=tr", store.getDataString());
		assertEquals("onAdLoaded", ShadowLog.getLogsForTag("").get(0).msg);
		// The ads stub logs under this tag only from show, so exactly one entry means the
		// interstitial was shown once.
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
		assertRecording(keman, false);
	}

	@Test
	public void startsWithNoStoreApp() throws Exception {
		// With activity checking on, startActivity throws ActivityNotFoundException when nothing
		// resolves the intent, so this checks that launch survives a device without a store app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Keman keman = KemanLaunch.start();
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
		assertRecording(keman, false);
	}

	@Test
	public void eachNoteButtonPlaysItsOwnSoundAndReleasesIt() throws Exception {
		Keman keman = KemanLaunch.start();
		// Ordered to match BUTTONS index by index; entry 8 ("a") goes with Button08.
		String[] sounds = { "a1", "a2", "a3", "a4", "a5", "a6", "a7", "a8", "a", "b1", "b2",
				"b3", "b4", "b5", "b6", "b7", "b8", "b" };
		for (int i = 0; i < sounds.length; i++) {
			KemanLaunch.button(keman, KemanLaunch.BUTTONS[i]).performClick();
			ShadowMediaPlayer player = shadowOf(keman.ses);
			assertEquals(sounds[i], KemanLaunch.sounds.get(player.getDataSource()));
			assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
			// Idling past the 300 ms media length lets completion fire; END means the player was
			// released, not just completed.
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(ShadowMediaPlayer.State.END, player.getState());
		}
	}

	@Test
	public void recordWritesAmrToMp4UntilStopReleasesIt() throws Exception {
		Keman keman = KemanLaunch.start();
		ShadowMediaRecorder recorder = record(keman, MediaRecorder.OutputFormat.MPEG_4, ".mp4");
		assertTrue(ShadowToast.showedToast("Registration has begun."));
		// button4 is Stop; the recorder must end released and the field nulled, not only stopped.
		KemanLaunch.button(keman, "button4").performClick();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		assertNull(ReflectionHelpers.getField(keman, "recorder"));
		assertTrue(ShadowToast.showedToast("Was transferred to the SD card."));
		assertRecording(keman, false);
	}

	/** A busy microphone: start fails, as on a device. */
	@Implements(MediaRecorder.class)
	public static class BusyRecorder extends ShadowMediaRecorder {
		@Implementation
		protected void start() {
			// Thrown from the shadow's start, so Keman sees the same failure a busy microphone
			// gives.
			throw new IllegalStateException("start failed");
		}
	}

	/** No audio yet: stop fails, as on a device right after start. */
	@Implements(MediaRecorder.class)
	public static class EmptyRecorder extends ShadowMediaRecorder {
		@Implementation
		protected void stop() {
			// Thrown from stop, the call a device fails when no audio has been captured yet.
			throw new RuntimeException("stop failed");
		}
	}

	@Test
	@Config(shadows = BusyRecorder.class)
	public void recordThatFailsToStartLetsTheRecorderGo() throws Exception {
		Keman keman = KemanLaunch.start();
		// Record is pressed directly, because the helper would fail on the null recorder this test
		// expects.
		KemanLaunch.button(keman, "button2").performClick();
		assertNull(ReflectionHelpers.getField(keman, "recorder"));
		assertRecording(keman, false);
	}

	@Test
	@Config(shadows = EmptyRecorder.class)
	public void stopRightAfterRecordReleasesTheRecorder() throws Exception {
		Keman keman = KemanLaunch.start();
		ShadowMediaRecorder recorder = record(keman, MediaRecorder.OutputFormat.MPEG_4, ".mp4");
		KemanLaunch.button(keman, "button4").performClick();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		assertRecording(keman, false);
	}

	@Test
	public void leavingWhileRecordingReleasesTheRecorder() throws Exception {
		// Builds the controller directly rather than through KemanLaunch.start, since the test
		// needs it to drive pause, stop and destroy; no sound is played, so no media info is
		// needed.
		ActivityController<Keman> controller = Robolectric.buildActivity(Keman.class).setup();
		ShadowMediaRecorder recorder = record(controller.get(),
				MediaRecorder.OutputFormat.MPEG_4, ".mp4");
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
	}

	@Test
	public void formatTurnsToThreeGppAndBackToMpeg4() throws Exception {
		Keman keman = KemanLaunch.start();
		// The first press switches to .3gp and a second press switches back to .mp4. Stop is
		// pressed in between because Format is disabled while recording.
		KemanLaunch.button(keman, "button3").performClick();
		assertEquals("Format: .3gp", ShadowToast.getTextOfLatestToast());
		record(keman, MediaRecorder.OutputFormat.THREE_GPP, ".3gp");
		KemanLaunch.button(keman, "button4").performClick();
		KemanLaunch.button(keman, "button3").performClick();
		record(keman, MediaRecorder.OutputFormat.MPEG_4, ".mp4");
	}

	/** Presses Record and checks the recorder that it started and the buttons it flipped. */
	private ShadowMediaRecorder record(Keman keman, int format, String ext) {
		KemanLaunch.button(keman, "button2").performClick();
		ShadowMediaRecorder recorder = shadowOf(
				(MediaRecorder) ReflectionHelpers.getField(keman, "recorder"));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
		assertEquals(MediaRecorder.AudioEncoder.AMR_NB, recorder.getAudioEncoder());
		assertEquals(format, recorder.getOutputFormat());
		// ext starts with a dot, and the preceding backslash makes it literal; for ".mp4" the
		// pattern ends in /AudioRecorder/ followed by digits and then \.mp4.
		assertTrue(recorder.getOutputPath().matches(Environment.getExternalStorageDirectory()
				.getPath() + "/AudioRecorder/\\d+\\" + ext));
		assertRecording(keman, true);
		return recorder;
	}

	private void assertRecording(Keman keman, boolean recording) {
		// Record and Format are enabled only while idle, and Stop only while recording.
		assertEquals(!recording, KemanLaunch.button(keman, "button2").isEnabled());
		assertEquals(!recording, KemanLaunch.button(keman, "button3").isEnabled());
		assertEquals(recording, KemanLaunch.button(keman, "button4").isEnabled());
	}

}
