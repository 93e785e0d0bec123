package net.zenromex.jsilenceplayer;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.junit.After;
import org.junit.Test;

// Each test runs JSilencePlayer.main in a child JVM, which prints what the program shows and
// then does what the test asks. The displays come from DISPLAY (no tray) and TRAY_DISPLAY.
public class JSilencePlayerTest
{

	private Process child;

	public static void main(String[] args) throws Exception
	{
		JSilencePlayer.main(args);
		Thread.sleep(2000);
		String shown = "";
		for (Frame frame : Frame.getFrames())
		{
			if (frame.isVisible())
			{
				shown += "window " + frame.getTitle() + ";";
			}
		}
		if (SystemTray.isSupported())
		{
			for (TrayIcon icon : SystemTray.getSystemTray().getTrayIcons())
			{
				shown += "tray " + icon.getToolTip() + ";";
			}
		}
		System.out.println(shown);
		if (shown.startsWith("window"))
		{
			((JButton) ((JFrame) Frame.getFrames()[0]).getContentPane().getComponent(0)).doClick();
		}
	}

	private String run(String display, String... jvmOptions) throws Exception
	{
		ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java");
		builder.command().addAll(java.util.List.of(jvmOptions));
		builder.command().addAll(java.util.List.of("-cp", System.getProperty("java.class.path"),
				JSilencePlayerTest.class.getName()));
		builder.environment().put("DISPLAY", System.getenv(display));
		child = builder.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		return new BufferedReader(new InputStreamReader(child.getInputStream())).readLine();
	}

	@After
	public void stop()
	{
		child.destroyForcibly();
	}

	@Test
	public void quitWindowEndsTheProgram() throws Exception
	{
		assertEquals("window Silence;", run("DISPLAY"));
		assertTrue(child.waitFor(10, TimeUnit.SECONDS));
		assertEquals(0, child.exitValue());
	}

	@Test
	public void macShowsNothingAndKeepsRunning() throws Exception
	{
		assertEquals("", run("TRAY_DISPLAY", "-Dos.name=Mac OS X"));
		assertFalse(child.waitFor(2, TimeUnit.SECONDS));
	}
}
