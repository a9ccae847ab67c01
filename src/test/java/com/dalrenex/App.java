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
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import server.ScoreServer;

/** What every test of the running app shares: starting it, drawing frames, touching, waiting on its clock. */
public class App {
	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	final Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
	final Canvas canvas = new Canvas(screen);

	/** The score server's stand-in on this machine; the JVM's proxy setting sends the app's fixed hosts to it. */
	public static ScoreServer server;

	public App() {
		if (server == null) {
			try {
				server = new ScoreServer(0);
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
			server.useAsProxy();
		}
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

	/** Draws frames until cond holds; fails after ms. */
	public void waitFor(BooleanSupplier cond, int ms) {
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean()) {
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

	/**
	 * The app hands on a touch only where its position changed, so like a finger the release lands
	 * a pixel from the press.
	 */
	public void tap(int x, int y) {
		if (CGU.msgPt.x == x && CGU.msgPt.y == y)
			x += 2;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x + 1, y);
	}

	/** Press at the first point, move through the others, release a pixel beside the last. */
	public void drag(int... xy) {
		touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2)
			touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		touch(MotionEvent.ACTION_UP, xy[xy.length - 2] + 1, xy[xy.length - 1]);
	}

	/** Taps a flash button and waits out its flash, after which the app acts on it. */
	public void tapFlash(int x, int y) {
		tap(x, y);
		frames(700);
	}

	/** Game grid: pages down until game g's tile shows, then taps it; ends on the mode screen (or what it forwards to). */
	public void openGame(int g) {
		settle();
		CGameOptionN grid = (CGameOptionN) CGU.GetUi(1);
		while (g - grid.scrPage.GetPosition() * 4 >= 28) {
			tap(445, 619);
			frames(200);
		}
		int i = g - grid.scrPage.GetPosition() * 4;
		tap(24 + 96 * (i % 4) + 40, 15 + 100 * (i / 4) + 45);
		waitFor(() -> CGU.flagUiNow != 1 && !CGU._isBlendOn, 15000);
		frames(100);
	}

	/** Mode screen: class 0..3, 4 endless, 5 rank. */
	public void chooseClass(int m) {
		settle();
		tapFlash(95 + 145 * (m % 3), 75 + 175 * (m / 3));
	}

	/** Waits until a level is loaded and in play, and returns the game. */
	public CGameMainBase playing() {
		waitFor(() -> CGU.flagUiNow == 10000 && !CGU._isBlendOn && CGameMain.m_flagMain == 100
				&& CGameMain.m_gmb.m_flagMain == 100, 30000);
		return CGameMain.m_gmb;
	}

	/** From the start: game g, class m, until its first level is in play. */
	public CGameMainBase play(int g, int m) {
		openGame(g);
		if (CGU.flagUiNow == 5)
			chooseClass(m);
		return playing();
	}

	/** Waits until a move's animation is over: the game takes input again, or the level has ended. */
	public void waitMoveOver(CGameMainBase g, int ms) {
		waitFor(() -> g.m_flagMain == 100 || CGameMain.m_flagMain >= 9999, ms);
	}

	/** After a won level: the win panel shows; a tap loads the next level, which is returned in play. */
	public CGameMainBase nextLevel() {
		int level = CGV.levelSelect;
		waitFor(() -> CGameMain.m_flagMain == 10000, 15000);
		tapFlash(240, 360);
		CGameMainBase g = playing();
		if (CGV.levelSelect != level + 1 && CGV.levelSelect != 0)
			throw new AssertionError("next level not loaded: " + CGV.levelSelect);
		return g;
	}

	/** Where a node of the app's tree stands on the screen (the sum of its and its parents' positions). */
	public static android.graphics.Point abs(ZenleBex.UiBase.CUiBase ui) {
		android.graphics.Point p = new android.graphics.Point();
		for (; ui != null; ui = ui._m_uiParent)
			p.offset(ui.m_ptPos.x, ui.m_ptPos.y);
		return p;
	}

	/** Presses back until the screen with that flag shows. */
	public void backTo(int flag) {
		while (CGU.flagUiNow != flag) {
			back();
			settle();
		}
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
