/*
 * Starts the Keman activity under Robolectric after registering every raw resource with the shadow
 * media player, then prints the intent it started and each button's label and enabled state. It
 * then presses, in order, the buttons named in the comma-separated "press" system property. After
 * each press it advances the main looper one second and prints any new toasts, the sound of a
 * newly created player, and the recorder's state. Finally it draws the window into
 * target/keman.png. KemanTest reuses start, button, BUTTONS and sounds, and start must run before
 * any sound is played so the media info exists.
 */
package com.garmevik.kemanhodon;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.garmevik.playviolin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: Robolectric hosts Keman as a device would, and this prints what comes up. Run it as
 * mvn -q test -Dtest=KemanLaunch -Dpress=button1,Button08,button2,button4
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KemanLaunch {

	/**
	 * The first 18 entries are the note buttons, which KemanTest matches by index to its sound
	 * names; the last three are the Record, Format and Stop buttons.
	 */
	static final String[] BUTTONS = { "button1", "Button01", "Button02", "Button03",
			"Button04", "Button05", "Button06", "Button07", "Button08", "Button09", "Button10",
			"Button11", "Button12", "Button13", "Button14", "Button15", "Button16", "Button17",
			"button2", "button3", "button4" };

	/** The raw sounds by their data source, each given media info of its length (0.3 s). */
	static Map<DataSource, String> sounds = new HashMap<DataSource, String>();

	/**
	 * Builds an android.resource URI from the package name and each R.raw field's int id, so the
	 * keys equal the data source Keman's players are given. The static map is never cleared, and
	 * repeated calls overwrite the same keys with the same names.
	 */
	static Keman start() throws IllegalAccessException {
		for (Field raw : R.raw.class.getFields()) {
			DataSource source = DataSource.toDataSource("android.resource://"
					+ RuntimeEnvironment.getApplication().getPackageName() + "/" + raw.getInt(null));
			// 300 ms duration and no preparation delay, so a player started now completes once the
			// looper passes 300 ms.
			ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(300, 0));
			sounds.put(source, raw.getName());
		}
		// setup() drives the activity through create, start, resume and visible, so its views are
		// laid out before it returns.
		return Robolectric.buildActivity(Keman.class).setup().get();
	}

	/**
	 * An unknown name gives id 0 from getIdentifier, and findViewById then returns null.
	 */
	static Button button(Keman keman, String name) {
		return keman.findViewById(keman.getResources().getIdentifier(name, "id",
				keman.getPackageName()));
	}

	@Test
	public void launch() throws Exception {
		ShadowLog.stream = System.out;
		Keman keman = start();
		// Takes the intent Keman started during setup off the shadow's queue of started
		// activities.
		Intent started = shadowOf(keman).getNextStartedActivity();
		System.out.println("Started: " + started.getAction() + " " + started.getData());
		for (String name : BUTTONS) {
			Button b = button(keman, name);
			System.out.println(name + " \"" + b.getText() + "\" enabled=" + b.isEnabled());
		}

		List<Toast> toasts = shadowOf(keman.getApplication()).getShownToasts();
		// seen counts the toasts already printed, so each press prints only the ones it added.
		int seen = toasts.size();
		MediaPlayer played = null;
		MediaRecorder recorder = null;
		// With no property the split gives one empty name, which the check below skips.
		for (String name : System.getProperty("press", "").split(",")) {
			if (name.isEmpty()) {
				continue;
			}
			Button b = button(keman, name);
			if (!b.isEnabled()) {
				System.out.println("Press " + name + ": disabled, not pressed");
				continue;
			}
			System.out.println("Press " + name);
			b.performClick();
			// One simulated second runs the work the click posted and lets a 300 ms sound reach
			// completion.
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
			for (; seen < toasts.size(); seen++) {
				// Reads the shadow toast's private text field by reflection.
				System.out.println("  toast: " + ReflectionHelpers.getField(
						shadowOf(toasts.get(seen)), "text"));
			}
			// A reference comparison, so a sound is printed only when the press left a different
			// player in ses.
			if (keman.ses != played) {
				played = keman.ses;
				ShadowMediaPlayer player = shadowOf(played);
				System.out.println("  sound: " + sounds.get(player.getDataSource()) + ", player "
						+ player.getState());
			}
			// A recorder that is set now, or that this press stopped and let go
			MediaRecorder current = ReflectionHelpers.getField(keman, "recorder");
			// When this press stopped the recorder, current is null and the previous reference
			// still shows its final state.
			if (current != null || recorder != null) {
				ShadowMediaRecorder r = shadowOf(current != null ? current : recorder);
				System.out.println("  recorder: state " + r.getState() + ", format "
						+ r.getOutputFormat() + ", file " + r.getOutputPath());
			}
			// Kept for the next press, to catch the case where that press clears the field.
			recorder = current;
		}

		View screen = keman.getWindow().getDecorView();
		// With the native graphics mode the decor view really renders, so the PNG shows the
		// landscape layout.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory; try-with-resources closes the stream even
		// if compress fails.
		try (FileOutputStream out = new FileOutputStream("target/keman.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved as target/keman.png");
	}

}
