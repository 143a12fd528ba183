package com.dallara.atp.android.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a GIF read from a stream (android.graphics.Movie), scaled to the display size when one
 * is set. It plays from setGifImage until stopped; showCover shows the first frame still.
 */
public class GifView extends View {
	private Movie mMovie;
	private boolean mPlaying;
	private long mStartTime;
	private int mShowWidth;
	private int mShowHeight;

	public GifView(Context context) {
		super(context);
		// Movie does not draw on a hardware-accelerated canvas, so this view uses a software
		// layer.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * Reads the whole stream as a GIF, closes it and plays it from the start. A stream that is
	 * not a GIF leaves nothing shown.
	 */
	public void setGifImage(InputStream is) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			byte[] data = out.toByteArray();
			// decodeByteArray returns null for data that is not a GIF, and onDraw then draws
			// nothing.
			mMovie = Movie.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			mMovie = null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		// play runs even when decoding failed. With no movie, onDraw returns at once.
		play();
	}

	/** Draws the GIF at this size (the view's own size when none is set). */
	public void setShowDimension(int width, int height) {
		mShowWidth = width;
		mShowHeight = height;
		invalidate();
	}

	public void setDisplaySize(int width, int height) {
		setShowDimension(width, height);
	}

	/**
	 * Starts playing once the GIF is read: parsed tells whether it was; the frame index is not
	 * used, playing always starts at the beginning.
	 */
	public void parseOk(boolean parsed, int frameIndex) {
		if (parsed) {
			play();
		}
	}

	public void startPlay(boolean parsed, int frameIndex) {
		parseOk(parsed, frameIndex);
	}

	public void showAnimation() {
		play();
	}

	public void stopPlay() {
		// With playing off, onDraw draws time 0, so stopping also rests on the first frame, just
		// as showCover does.
		mPlaying = false;
		invalidate();
	}

	/** Stops on the first frame. */
	public void showCover() {
		mPlaying = false;
		invalidate();
	}

	/** Drops the GIF shown, so a reused view shows nothing until the next setGifImage. */
	public void reset() {
		mMovie = null;
		mPlaying = false;
		invalidate();
	}

	private void play() {
		mPlaying = true;
		mStartTime = SystemClock.uptimeMillis();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Movie movie = mMovie;
		// This also keeps the scale below from dividing by zero.
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			return;
		}
		int duration = movie.duration();
		int time = 0;
		if (mPlaying && duration > 0) {
			// Elapsed time wraps around the duration to loop. For example, with a duration of 1000
			// ms, 2500 ms elapsed shows the frame at 500 ms.
			time = (int) ((SystemClock.uptimeMillis() - mStartTime) % duration);
		}
		movie.setTime(time);
		int width = mShowWidth > 0 ? mShowWidth : getWidth();
		int height = mShowHeight > 0 ? mShowHeight : getHeight();
		canvas.save();
		// Each axis is scaled separately, so the aspect ratio is not kept. For example, 100×50
		// drawn at 200×200 scales x by 2 and y by 4.
		canvas.scale((float) width / movie.width(), (float) height / movie.height());
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (mPlaying && duration > 0) {
			// Requesting the next draw keeps the animation running. A duration of 0 shows one
			// still frame.
			invalidate();
		}
	}
}
