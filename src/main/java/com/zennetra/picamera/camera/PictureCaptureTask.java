/*
 * Plays a capture animation on a TextureView. A bitmap from a BitmapProvider is drawn at the start
 * size and shrunk frame by frame toward the finish size over about 360 ms, then held for 3 seconds
 * before the view is hidden, while the same bitmap is saved to a file on an io thread. run blocks
 * while waiting for the surface and sleeps between frames; it waits on the lock that
 * onSurfaceTextureAvailable notifies. The lock also guards running, keepVisible, the last drawn
 * frame rect and the saved path, which other threads read through isRunning, containsPoint and
 * getSavedPath. The start rect, finish rect and provider are read by run without the lock and must
 * be set before it starts.
 */
package com.zennetra.picamera.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.TextureView;
import android.view.View;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.utils.BitmapFileSaver;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class PictureCaptureTask implements Runnable, TextureView.SurfaceTextureListener {
	private static final String logTag = PictureCaptureTask.class.getSimpleName();

	private TextureView textureView = null;
	private int startWidth = 0;
	private int startHeight = 0;
	private int finishWidth = 0;
	private int finishHeight = 0;

	private int startX = 0;
	private int startY = 0;
	private int finishX = 0;
	private int finishY = 0;
	/**
	 * Bounds of the last drawn frame in view coordinates, used for hit tests; it stays empty until
	 * the first frame, so containsPoint returns false before then.
	 */
	private Rect captureRect = new Rect();
	private boolean running = false;
	/**
	 * Set by cancel and never cleared, so a cancelled task leaves the view visible.
	 */
	private boolean keepVisible = false;
	private Object lock = new Object();
	private BitmapProvider bitmapProvider = null;
	private boolean surfaceReady = false;
	private BitmapFileSaver bitmapSaver = null;
	private String savedPath = null;
	/**
	 * Reused for every frame; only drawFrame touches it, on run's thread.
	 */
	private Matrix scaleMatrix = new Matrix();

	public PictureCaptureTask(TextureView targetView) {
		textureView =  targetView;
		// Replaces the view's surface listener so that onSurfaceTextureAvailable can wake a
		// waiting run.
		targetView.setSurfaceTextureListener(this);

		this.bitmapSaver = BitmapFileSaver.getInstance(targetView.getContext().getApplicationContext());
        this.bitmapSaver.init();
	}

	/**
	 * Resamples the source to exactly the start size, because drawFrame's scale factors are
	 * relative to the start size. For example, 1920x1080 into 960x540 scales by 0.5 on both axes.
	 */
	private Bitmap scaleBitmap(Bitmap bitmap) {
		Bitmap targetBitmap = Bitmap.createBitmap(startWidth, startHeight, Bitmap.Config.ARGB_8888);
		Paint targetPaint = new Paint();
		Canvas targetCanvas = new Canvas(targetBitmap);
		Matrix targetMatrix = new Matrix();
		targetMatrix.setScale((float) startWidth / bitmap.getWidth(), (float) startHeight / bitmap.getHeight(), 0, 0);
		targetCanvas.drawBitmap(bitmap, targetMatrix, targetPaint);

		return targetBitmap;
	}

	/**
	 * Frames shrink toward the top-left, with the right and bottom edges fixed at the start size.
	 * With a start size of 1000x800, a finish size of 200x160 and a collapse of 0.5, translateX is
	 * 400, width is 600 and scaleX is 0.6, so the recorded rect runs from x=400 to x=1000.
	 */
	private void drawFrame(Bitmap bitmap, float collapsePercent, Paint paint) {
		final float deltaWidth = startWidth - finishWidth;
		final float deltaHeight = startHeight - finishHeight;
		final float translateX = collapsePercent * deltaWidth;
		final float translateY = collapsePercent * deltaHeight;
		final float width = startWidth - translateX;
		final float height = startHeight - translateY;
		final float scaleX = width / startWidth;
		final float scaleY = height / startHeight;
		final float shadowX = -10;
		final float shadowY = -10;
		Canvas canvas = textureView.lockCanvas();
		// lockCanvas gives null while the surface is not usable; that frame is then skipped and
		// the rect keeps its previous bounds.
		if (canvas == null) {
			return;
		}
		int saveCount = canvas.save();

		canvas.translate(translateX, translateY);
		// Clears the whole canvas, since no clip is set yet, so the previous larger frame does not
		// show around the new one.
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		// White is filled from -10 up to the frame size and the image is drawn shifted by -5,
		// which leaves a 5-pixel white border on every side.
		int shadowSaveCount = canvas.save();
		canvas.translate(shadowX, shadowY);
		canvas.clipRect(0, 0, width - shadowX, height - shadowY);
		canvas.drawColor(0xFFFFFFFF);
		canvas.restoreToCount(shadowSaveCount);
		canvas.translate(shadowX / 2, shadowY / 2);
		scaleMatrix.reset();
		scaleMatrix.setScale(scaleX, scaleY, 0, 0);
		canvas.drawBitmap(bitmap, scaleMatrix, paint);
		canvas.restoreToCount(saveCount);
		textureView.unlockCanvasAndPost(canvas);

		// Updated under the lock because containsPoint may read the rect from another thread.
		synchronized (lock) {
			captureRect.left = (int)translateX;
			captureRect.top = (int)translateY;
			captureRect.right = captureRect.left + (int)width;
			captureRect.bottom = captureRect.top + (int)height;
		}
	}

	/**
	 * Saves the unscaled bitmap on an io thread alongside the animation; the path becomes visible
	 * through getSavedPath only after the save finishes, and stays null if it fails.
	 */
	private void saveBitmap(Bitmap bitmap) {
	    Observable.just(bitmap)
            .map(new Function<Bitmap, String>() {
                @Override
                public String apply(Bitmap bitmap) throws Exception {
                    return bitmapSaver.save(bitmap);
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.trampoline())
            .subscribe(new Consumer<String>() {
                @Override
                public void accept(String filePath) throws Exception {
                    Logger.debug(logTag, "filePath: " + filePath);
                    synchronized (lock) {
                        savedPath = filePath;
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Logger.error(logTag, "save bitmap failed: " + throwable);
                }
            });
	}

	public String getSavedPath() {
        synchronized (lock) {
            return savedPath;
        }
	}

	public void setFinishRect(int x, int y, int width, int height) {
		finishX = x;
		finishY = y;
		finishWidth = width;
		finishHeight = height;
	}

	public void setBitmapProvider(BitmapProvider provider) {
		bitmapProvider = provider;
	}

	/**
	 * Tests the point against the frame last drawn, truncating the coordinates to int.
	 */
	public boolean containsPoint(float x, float y) {
		synchronized (lock) {
			return captureRect.contains((int)x, (int)y);
		}
	}

	public void setStartRect(int x, int y, int width, int height) {
		startX = x;
		startY = y;
		startWidth = width;
		startHeight = height;
	}

	public boolean isRunning() {
		synchronized (lock) {
			return running;
		}
	}

	/**
	 * running is re-read between frames, so the animation stops within one 33 ms slice. A cancel
	 * during the 3-second hold still lets the bitmap be recycled but keeps the view visible.
	 */
	public void cancel() {
		synchronized (lock) {
			keepVisible = true;
			running = false;
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		// Wakes a run blocked in lock.wait.
		synchronized (lock) {
			surfaceReady = true;
			lock.notifyAll();
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returning true lets the TextureView release its SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	@Override
	public void run() {
		// Set first so that isRunning reports true during the surface wait and a cancel during the
		// wait can be seen afterward.
		synchronized (lock) {
			running = true;
		}

		if (bitmapProvider == null) {
			Logger.error(logTag, "CapturePictureTask run() callback is null");
			synchronized (lock) {
				running = false;
			}
			return;
		}

		// 等待TextureView的Surface可用
		synchronized (lock) {
			// The surface may have become available before run started, when the callback had
			// already fired, so the current state is taken first and the wait happens only if it
			// is not ready.
			surfaceReady = textureView.isAvailable();
		}
		// An interrupt is only logged and the loop waits again; spurious wakeups are covered by
		// the recheck.
		while (!surfaceReady) {
			synchronized (lock) {
				try {
					if (!surfaceReady) {
						lock.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		boolean isRunning = false;
		synchronized (lock) {
			isRunning = running;
		}

		// A cancel during the surface wait ends run here without drawing or saving; running is
		// already false from cancel.
		if (!isRunning) {
			return;
		}

		// Called once per run; a null bitmap ends the run without saving or drawing.
		final Bitmap bitmap = bitmapProvider.getBitmap();
		if (bitmap == null) {
			Log.w(logTag, "CapturePictureTask run(). getCaptureBitmap is null.");
			synchronized (lock) {
				running = false;
			}
			return;
		}

		Logger.debug(logTag, "startX: " + startX + ", startY: " + startY
				+ ", startWidth: " + startWidth + ", startHeight: " + startHeight
				+ ", finishX: " + finishX + ", finishY: " + finishY
				+ ", finishWidth: " + finishWidth + ", finishHeight: " + finishHeight
				+ ", targetBitmap. width: " + bitmap.getWidth() + ", height: " + bitmap.getHeight());

		// Made non-opaque on the view's thread so the areas cleared in drawFrame show through.
		textureView.post(new Runnable() {
			@Override
			public void run() {
				textureView.setOpaque(false);
			}
		});

		saveBitmap(bitmap);
		final Bitmap scaledBitmap = scaleBitmap(bitmap);
		final Paint paint = new Paint();
		// 360 ms in 33 ms slices draws frames at times 0 to 330, which is 11 frames with collapse
		// from 0 up to about 0.917, before the final frame at 1.
		int duration = 360;
		int timeSlice = 33;
		int time = 0;
		while (time < duration && isRunning) {
			drawFrame(scaledBitmap, time / (float)duration, paint);
			try {
				Thread.sleep(timeSlice);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// time advances under the lock together with the running check, so the loop ends
			// either on the duration or on a cancel.
			synchronized (lock) {
				isRunning = running;
				time += timeSlice;
			}
		}

        // After a cancel the final frame, the hold and the hiding are skipped, and the view keeps
        // the last frame drawn.
        if (isRunning) {
			drawFrame(scaledBitmap, 1, paint);
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            textureView.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        // keepVisible is read when the post runs, so a cancel during the 3-second
                        // sleep still stops the hide.
                        if (!keepVisible) {
                            textureView.setVisibility(View.INVISIBLE);
                        }

                        scaledBitmap.recycle();
                    }
                }
            });
        }

		// Cleared on every path that got past the surface wait, so isRunning turns false once run
		// returns.
		synchronized (lock) {
			running = false;
		}
	}

	/**
	 * Supplies the frame to capture; it is called on run's thread after the surface is ready.
	 */
	public interface BitmapProvider {
		Bitmap getBitmap();
	}
}
