/*
 * Each test starts a child JVM through this class's own main, which calls JSilencePlayer.main and
 * prints two lines: what it shows, then the frames played by an 8 kHz signed 8-bit mono big-endian
 * line. It then clicks the quit button or the first tray menu item. run starts the child and
 * returns the first line. endsWithExitCodeZero waits for the child to end, and stop kills it after
 * every test.
 */
package net.zenromex.jsilenceplayer;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.swing.JButton;
import javax.swing.JFrame;

import org.junit.After;
import org.junit.Test;

// Each test runs JSilencePlayer.main in a child JVM, which prints what the program shows and
// how far its audio line plays in a second, then ends it the way a user would. The displays
// come from DISPLAY (no tray) and TRAY_DISPLAY.
public class JSilencePlayerTest
{

	private Process child;

	private BufferedReader output;

	public static void main(String[] args) throws Exception
	{
		JSilencePlayer.main(args);
		// Gives the player two seconds to build its window or tray icon and open its line before
		// they are inspected.
		Thread.sleep(2000);
		String shown = "";
		JButton quit = null;
		MenuItem close = null;
		for (Frame frame : Frame.getFrames())
		{
			if (frame instanceof JFrame window && frame.isVisible())
			{
				// Expects the content pane's first component to be the button; any other type
				// throws ClassCastException.
				quit = (JButton) window.getContentPane().getComponent(0);
				shown += "window " + frame.getTitle() + " " + quit.getText() + ";";
			}
		}
		if (SystemTray.isSupported())
		{
			for (TrayIcon icon : SystemTray.getSystemTray().getTrayIcons())
			{
				close = icon.getPopupMenu().getItem(0);
				shown += "tray " + icon.getToolTip() + " " + close.getLabel() + ";";
			}
		}
		System.out.println(shown);
		long frames = 0;
		for (Mixer.Info info : AudioSystem.getMixerInfo())
		{
			for (Line line : AudioSystem.getMixer(info).getSourceLines())
			{
				if (line instanceof SourceDataLine data
						&& data.getFormat().matches(new AudioFormat(8000, 8, 1, true, true)))
				{
					frames = data.getLongFramePosition();
					Thread.sleep(1000);
					// At 8000 frames a second this gives about 8000, inside the 4000 to 12000 the
					// test accepts.
					frames = data.getLongFramePosition() - frames;
				}
			}
		}
		System.out.println(frames);
		if (quit != null)
		{
			// The window button wins over the tray item when both exist.
			quit.doClick();
		}
		else if (close != null)
		{
			close.dispatchEvent(new ActionEvent(close, ActionEvent.ACTION_PERFORMED, null));
		}
	}

	private String run(String display, String... jvmOptions) throws Exception
	{
		// Same runtime and class path, so the child loads these classes.
		ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java");
		builder.command().addAll(java.util.List.of(jvmOptions));
		builder.command().addAll(java.util.List.of("-cp", System.getProperty("java.class.path"),
				JSilencePlayerTest.class.getName()));
		builder.environment().put("DISPLAY", System.getenv(display));
		child = builder.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		output = new BufferedReader(new InputStreamReader(child.getInputStream()));
		// Blocks until the child prints its first line, or returns null if output closes first.
		return output.readLine();
	}

	private boolean endsWithExitCodeZero() throws Exception
	{
		// False when ten seconds pass without exit, so exitValue is only read from an ended
		// process.
		return child.waitFor(10, TimeUnit.SECONDS) && child.exitValue() == 0;
	}

	@After
	public void stop()
	{
		child.destroyForcibly();
	}

	@Test
	public void quitWindowEndsTheProgram() throws Exception
	{
		assertEquals("window Silence Quit;", run("DISPLAY"));
		assertTrue(endsWithExitCodeZero());
	}

	@Test
	public void trayIconCloseEndsTheProgram() throws Exception
	{
		assertEquals("tray JSilencePlayer Close;", run("TRAY_DISPLAY"));
		assertTrue(endsWithExitCodeZero());
	}

	@Test
	public void silencePlaysAtTheLinesPace() throws Exception
	{
		run("DISPLAY");
		long frames = Long.parseLong(output.readLine());
		assertTrue("frames played in a second: " + frames, frames > 4000 && frames < 12000);
	}

	@Test
	public void macShowsNothingAndKeepsRunning() throws Exception
	{
		assertEquals("", run("TRAY_DISPLAY", "-Dos.name=Mac OS X"));
		// With nothing to click, the child's main returns and the player must keep the JVM alive.
		assertFalse(child.waitFor(2, TimeUnit.SECONDS));
	}
}
