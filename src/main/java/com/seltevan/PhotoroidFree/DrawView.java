/*
 * Runs a frame loop that draws into a fixed 480x800 off-screen bitmap and shows it on this
 * surface. The bitmap is stretched to the size of the activity's game view. Surface callbacks
 * start a GameThread on create and stop and join it on destroy, and the volatile mRunable flag is
 * shared between them. Each frame calls paint(), which is empty here and is meant to be
 * overridden. A resource-id table feeds LoadImage, which hands decoded ARGB pixels to the native
 * ImageLoading by slot index.
 */
package com.seltevan.PhotoroidFree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

public class DrawView extends SurfaceView implements SurfaceHolder.Callback {
	PhotoroidActivity act;
	GameThread mThread;
	int width = 0;
	int height = 0;
	/**
	 * Set by the GameThread constructor and cleared on destroy; the loop reads it once per frame,
	 * so the current frame always finishes before the thread exits.
	 */
	volatile boolean mRunable = false;
	Canvas canvas = null;
	Canvas buffCanvas = null;
	int frame = 0;
	int buyindex = 0;
	SurfaceHolder holder;
	Context mContext;
	Display display;
	Bitmap buff;
	boolean First = true;
	/**
	 * 1000 / 13.3 is 75.18, which the cast truncates to a 75 ms target frame period, about 13
	 * frames per second.
	 */
	long deley = (long) (1000 / 13.3);
	/**
	 * Maps an image slot to a drawable id; LoadIndex fills it and LoadImage reads it, so a slot
	 * must be filled before it is loaded.
	 */
	int[] imgIndex = new int[1500];

	public DrawView(Context context) {
		super(context);
		holder = getHolder();
		holder.addCallback(this);
		act = (PhotoroidActivity) context;
		mContext = context;
		display = ((WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight() ;
		// The display size read above is overwritten, so the buffer is always 480x800; the display
		// stays in a field for touch scaling.
		width = 480;
		height = 800;
		buff = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		buffCanvas = new Canvas(buff);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mThread = new GameThread();
		mThread.start();

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		nativeResize(w, h);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mRunable = false;
		// Waits for the frame in progress so no loop outlives the surface.
		try {
			mThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mThread = null;

	}

	class GameThread extends Thread {
		long time1;
		long sleepDelay = 0;

		public GameThread() {
			mRunable = true;
		}

		@Override
		public void run() {
			while (mRunable) {
				time1 = System.currentTimeMillis();
				canvas = holder.lockCanvas();
				try {
					if (canvas != null) {
						synchronized (holder) {
							paint();
							Rect src = new Rect(0, 0, buff.getWidth(),
									buff.getHeight());
							// The destination is the game view's current size, so the fixed buffer
							// is stretched to fit the view each frame.
							Rect dst = new Rect(0, 0,
									act.mGameView.getWidth(),
									act.mGameView.getHeight());
							canvas.drawBitmap(buff, src, dst, null);
							frame++;
							// Resets the counter to 0 once the increment overflows, so it never
							// goes negative.
							if (frame < 0)
								frame = 0;
							// Sleeps for what is left of the 75 ms period, with a floor of 10 ms.
							// If painting took 30 ms, it sleeps 45 ms; if it took 80 ms, it sleeps
							// 10 ms. The sleep comes before the canvas is posted.
							sleepDelay = Math.max(deley
									- (System.currentTimeMillis() - time1), 10);
							this.sleep(sleepDelay);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (canvas != null)
						holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	void paint() {

	}

	void Test() {
	}

	void LoadIndex(int src, int index) {
		imgIndex[index] = src;
	}

	/**
	 * Decodes the drawable for this slot and converts it to ARGB_8888 if needed. It then passes
	 * the pixels with their width and height to native code and recycles every bitmap it made.
	 */
	void LoadImage(int index) {
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
				imgIndex[index]);
		int[] pixels;
		if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
			Bitmap bitmap_32 = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			pixels = new int[bitmap_32.getWidth() * bitmap_32.getHeight()];
			bitmap_32.getPixels(pixels, 0, bitmap_32.getWidth(), 0, 0,
					bitmap_32.getWidth(), bitmap_32.getHeight());
			ImageLoading(pixels, bitmap_32.getWidth(), bitmap_32.getHeight(),
					index);
			pixels = null;
			bitmap_32.recycle();
			bitmap.recycle();
		} else {
			pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
			bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0,
					bitmap.getWidth(), bitmap.getHeight());
			ImageLoading(pixels, bitmap.getWidth(), bitmap.getHeight(), index);
			pixels = null;
			bitmap.recycle();
		}

	}

	public native void nativeTouch(int x, int y, int state);

	public native int nativePress(int keyCode);

	public native void nativeInit(int[] data);

	public native void paintC(int[] pixels);

	public native void nativeResize(int w, int h);

	public native void GetRankC(int[] rank);

	public native void ImageLoading(int[] pixels, int w, int h, int index);

	public native void ImgNull();

	public native void GetBuyC(int schange);

	public native boolean nativeResumeApp();
}
