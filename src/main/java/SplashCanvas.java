/*
 * Shows a splash and, after timed steps, tells its listeners it has finished. A Timer runs
 * advanceFrame after frameDelays[frame] milliseconds. Each step moves frame on and schedules the
 * next step, until frame reaches the number of images. Then it cancels the timer and calls
 * onSplashFinished on every listener from the timer's thread. With GameMidlet's one image and 10
 * ms delay, a single step ends the splash.
 */
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas {
	private int frame;
	private boolean stopped;
	private Timer timer;
	private Vector listeners;
	private int[] frameDelays;
	private Image[] frames;

	public SplashCanvas(Image[] images, int[] frameDelays) {
		setFullScreenMode(true);
		this.frame = 0;
		this.stopped = false;
		this.timer = new Timer();
		this.listeners = new Vector();
		this.frames = images;
		this.frameDelays = frameDelays;
		this.timer.schedule(new TimerTask()
        {
			public void run() 
            {
				advanceFrame();
			}
		}, this.frameDelays[this.frame]);
	}

	public void addListener(SplashListener listener) {
		this.listeners.addElement(listener);
	}

	private void notifyListeners() {
		for (int i = 0; i < this.listeners.size(); i++)
			((SplashListener) this.listeners.elementAt(i))
					.onSplashFinished(this);
	}

	public void keyPressed(int keyCode) {
	}

	private void advanceFrame() {
		if (!(this.stopped))
        {
			this.frame += 1;
		}
		if (!(this.stopped)) {
			if (this.frame < this.frames.length)
				repaint();
			else {
				// No frame is left to schedule, so the timer's thread is let go.
				this.timer.cancel();
				notifyListeners();
			}
		}
		if ((!(this.stopped)) && (this.frame < this.frames.length))
			this.timer.schedule(new TimerTask() {
				public void run() {
					advanceFrame();
				}
			}, this.frameDelays[this.frame]);
	}

	public void paint(Graphics g) 
    {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, getWidth(), getHeight());
		// Centres the first image on a 240 by 320 area; for example, a 100 by 50 image lands at
		// (70, 135). Only frames[0] is drawn, whatever the value of frame.
		int x = (240 - this.frames[0].getWidth()) / 2;
		int y = (320 - this.frames[0].getHeight()) / 2;
		if (!(this.stopped))
        {
			ImageUtil.drawImage(g, this.frames[0], x, y);
		}
	}
}
