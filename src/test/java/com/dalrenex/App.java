package com.dalrenex;

import static org.robolectric.Shadows.shadowOf;

import ZenleBex.UiBase.CGU;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What every test of the running app shares: starting it, drawing frames, touching, waiting on its clock. */
public class App {
	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	final Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
	final Canvas canvas = new Canvas(screen);

	public App() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		waitFor(() -> CGU.flagUiNow == 1, 10000);
	}

	/** Runs what the app's threads posted, then draws the whole screen once (this also hands on the last touch). */
	public void frame() {
		shadowOf(Looper.getMainLooper()).idle();
		// a view's hardware canvas has no density, so the app's density-1 bitmaps draw at their own size
		canvas.setDensity(Bitmap.DENSITY_NONE);
		CGU.rlMain.draw(canvas);
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public void frames(int ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end)
			frame();
	}

	public interface Cond {
		boolean ok();
	}

	/** Draws frames until cond holds; fails after ms. */
	public void waitFor(Cond cond, int ms) {
		long end = System.currentTimeMillis() + ms;
		while (!cond.ok()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting; screen " + CGU.flagUiNow + " next " + CGU.flagUiNext);
			frame();
		}
	}

	/** Waits until no screen slide is running. */
	public void settle() {
		waitFor(() -> !CGU._isBlendOn && CGU.flagUiNow == CGU.flagUiNext, 10000);
		frames(60);
	}

	View gameView() {
		return CGU.rlMain.getChildAt(0);
	}

	/** One touch event in game coordinates (the screen is the game's own size), drawn through. */
	public void touch(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		gameView().dispatchTouchEvent(e);
		e.recycle();
		frame();
		frame();
	}

	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Press at the first point, move through the others, release at the last. */
	public void drag(int... xy) {
		touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2)
			touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
	}

	public void back() {
		activity.onBackPressed();
		frame();
	}

	public void savePng(String name) throws Exception {
		frame();
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/" + name)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
