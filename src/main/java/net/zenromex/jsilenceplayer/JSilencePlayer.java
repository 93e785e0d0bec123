/*
 * Plays an endless stream of silent audio on a background thread and gives the user a way to end
 * the process. On systems whose os.name does not start with "mac os x", it adds a tray icon with a
 * Close item. If setting up the tray icon throws, it shows a small window with a Quit button
 * instead. Both quit actions call System.exit, because the player thread never returns on its own.
 */
package net.zenromex.jsilenceplayer;

import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;
import javax.swing.JButton;
import javax.swing.JFrame;

public class JSilencePlayer extends JFrame
{

	private static Thread playerThread;

	public JSilencePlayer() throws HeadlessException
	{
		super("Silence");
		JButton button = new JButton("Quit");
		button.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				synchronized (JSilencePlayer.this)
				{
					JSilencePlayer.this.notify();
				}
				JSilencePlayer.this.setVisible(false);
				System.exit(0);
			}
		});
		setResizable(false);
		getRootPane().putClientProperty("Window.style", "small");
		add(button);
		pack();
	}

	public static void main(String[] args)
	{

		String osName = System.getProperty("os.name").toLowerCase();
		boolean osx = osName.startsWith("mac os x");

		playerThread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					// 8000 Hz, 8-bit signed, mono: one byte per sample, so 8000 bytes hold one
					// second of audio.
					int sampleRate = 8000;
					SourceDataLine dataLine = AudioSystem.getSourceDataLine(new AudioFormat(sampleRate,
							8, 1, true, true));
					dataLine.open();
					dataLine.start();
					while (true)
					{
						// With signed 8-bit samples, zero is the midpoint level, so the buffer is
						// silence.
						byte[] bytes = new byte[sampleRate]; // Initialized at zero (silence)
						for (int x = 0; x < sampleRate; x++ )
						{
							// write blocks until the line accepts the data, so the loop is paced
							// by playback.
							dataLine.write(bytes, 0, bytes.length);
						}
						Thread.sleep(1000);
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		// A non-daemon thread keeps the JVM alive after main returns, even when no window or tray
		// icon exists.
		playerThread.setDaemon(false);
		playerThread.start();

		if (!osx)
		{

			try
			{
				InputStream resourceAsStream = JSilencePlayer.class
						.getResourceAsStream("net\\zenromex\\jsilenceplayer\\Icon.png");
				if (resourceAsStream == null)
				{
					resourceAsStream = JSilencePlayer.class.getResourceAsStream("Icon.png");
				}

				Image image = ImageIO.read(resourceAsStream);
				resourceAsStream.close();

				// Draws the loaded image scaled to 16x16 into a transparent-capable image used as
				// the tray icon.
				Image icon = new BufferedImage(16, 16, BufferedImage.TYPE_4BYTE_ABGR);
				icon.getGraphics().drawImage(image, 0, 0, 16, 16, null);
				TrayIcon ti = new TrayIcon(icon);
				PopupMenu menu = new PopupMenu();
				MenuItem quit = new MenuItem("Close");
				quit.addActionListener(new ActionListener()
				{

					@Override
					public void actionPerformed(ActionEvent e)
					{
						System.exit(0);
					}
				});
				menu.add(quit);
				ti.setPopupMenu(menu);
				ti.setToolTip("JSilencePlayer");

				SystemTray.getSystemTray().add(ti);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Falls back to the Quit window when the tray icon cannot be created.
				new JSilencePlayer().setVisible(true);
			}
		}

	}
}
