/*
 * Decodes an H.264 stream of VideoFrame objects onto a SurfaceView through a MediaCodec, and maps
 * touches on that view back into video coordinates. Producers call decodeBuffer, decodeBufferQueue
 * or handleCodecConfig to add frames to a pending queue. A DecodeInputThread copies each frame
 * into codec input buffers and then moves it to a second queue. A DecodeOutputThread renders each
 * decoded buffer and pops one frame from that second queue to report it through
 * Listener.onFrameRendered. updateCodec creates the codec and both threads only when the state is
 * RUNNING, a surface exists and SpeedPlayManager reports the surface ready, and tears them down
 * once the state or the surface condition fails. prepareStart must run before start or frame
 * input.
 */
package org.cyveria.mirror.sink.video;

import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.cyveria.mirror.headunit.SolutionManager;
import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.support.tool.MirrorSystemProperties;
import org.cyveria.mirror.util.ByteTool;
import org.cyveria.mirror.util.PhoneUtil;

public final class ProjectionRenderer {
	private static final String TAG = "ProjectionRenderer";

	private static final boolean OPTIMIZE = false;
	private static final boolean ENABLE_DEBUG_LOG = false;
	/**
	 * Static, so once a renderer sees the debug property set to "1", dumping stays on for every
	 * later instance in the process.
	 */
	private static boolean H264_DEBUG = false;

	// 100ms
	private static final int DEQUEUE_BUFFER_WAIT_TIME_US = 100000;
	/**
	 * The input thread gives up on a frame after this many failed dequeues plus one: eleven
	 * attempts, each waiting up to 100 ms, so about 1.1 s at most.
	 */
	private static final int DEQUEUE_BUFFER_FAIL_MAX_RETRY = 10;

	/** Renderer states. */
	private static final int RENDERER_STATE_NOT_STARTED = 1;
	private static final int RENDERER_STATE_RUNNING = 2;
	private static final int RENDERER_STATE_STOPPED = 3;

	/**
	 * Flag indicating whether systrace is enabled.
	 */
	private static final boolean DBG_TRACE = true;

	/**
	 * Listener interface passed into the constructor.
	 */
	public interface Listener {
		/** Called when the surface is created or recreated. */
		void onSurfaceCreated(int width, int height, boolean layoutChanging);

		/** Called when the current surface is dropped. */
		void onSurfaceDestroyed(boolean layoutChanging);

		/** Called when a frame is rendered. */
		void onFrameRendered(int sessionId);

		/**
		 * Invoked by start() after a 70 ms pause, whether or not a codec could be created at that
		 * point.
		 */
		void onProjectionStarted();

		void onProjectionStoped();
	}

	private final SurfaceView mSurfaceView;
	private final Listener mListener;
	private volatile int mState = RENDERER_STATE_NOT_STARTED;
	private final FrameCounter mFrameCounter;
	/**
	 * Size the codec is configured with and the clamp range for transformed touches; prepareStart
	 * replaces it.
	 */
	private Rect mVideoSize;
	private Surface mSurface;
	/**
	 * Current surface size, set by updateSurface; getRenderFrame returns this same instance, so
	 * callers see later changes.
	 */
	private final Rect mSurfaceFrame = new Rect();
	private final VideoLatencyChecker mVideoLatencyChecker;
	private final AudioLatencyChecker mAudioLatencyChecker;
	private MediaCodec mCodec;
	/**
	 * Scale from view pixels to video pixels; it stays 1 until a codec is created and is
	 * recomputed only at creation.
	 */
	private float mTouchXScale = 1f;
	private float mTouchYScale = 1f;
	/**
	 * Set by changeSurfaceViewSize and passed to the listener as layoutChanging by whichever of
	 * onGlobalLayout or surfaceChanged handles the resized surface.
	 */
	private boolean mLayoutChangeOngoing = false;

	private DecodeInputThread mInputThread;
	private DecodeOutputThread mOutputThread;

	// 未解码的数据队列
	private final LinkedBlockingQueue<VideoFrame> mPendingInputBuffers = new LinkedBlockingQueue<VideoFrame>();

	// 已解码的数据队列
	private final LinkedBlockingQueue<VideoFrame> mQueuedInputBuffers = new LinkedBlockingQueue<VideoFrame>();

	/**
	 * Dump directory on external storage, created only when H264_DEBUG is on; each input thread
	 * writes androidauto.h264 into it.
	 */
	File mParent = null;
	File mRecordingFile = null;

	public ProjectionRenderer(SurfaceView surfaceView, TextView frameCounter, Listener listener,
			VideoLatencyChecker videoLatencyChecker, AudioLatencyChecker audioLatencyChecker, Rect videoSize, Rect vEMirrorSize,
			int VEmarginLeft, int VEmarginTop) {
		Log.d("codec","ProjectionRenderer build");
		// Only the exact value "1" turns dumping on; nothing here turns it back off.
		boolean enablePlayToILM = "1".equals(MirrorSystemProperties.getSystemProperty("sys.speedplay.projection.debug.enable", ""));
		if (enablePlayToILM) {
			H264_DEBUG = true;
		}

		mSurfaceView = surfaceView;
		mListener = listener;
		mVideoSize = videoSize;

		if (frameCounter != null) {
			mFrameCounter = new FrameCounter(frameCounter);
		} else {
			mFrameCounter = null;
		}
		// mSurfaceCallback is an instance field initializer, so it is already set when the
		// constructor body runs.
		final SurfaceHolder holder = surfaceView.getHolder();
		holder.addCallback(mSurfaceCallback);
		Log.d("surfaceLife", "add surface callback");
		// Fires once, because the listener removes itself on the first global layout. It acts only
		// if a resize is still pending then, and it clears the flag before updateSurface, so on
		// this path the listener is told layoutChanging is false.
		surfaceView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				surfaceView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				Log.d("codec", "onGlobalLayout");
				/*
				 * Once a requested layout change is done, pass the resized
				 * surface on.
				 */
				if (mLayoutChangeOngoing) {
					// Set it to false indicating the layout change is done.
					mLayoutChangeOngoing = false;
					Log.d(TAG, "onGlobalLayout,will start projection soon, surfaceView width: " + surfaceView.getWidth());
					Log.d(TAG, "onGlobalLayout,will start projection soon, surfaceView height: " + surfaceView.getHeight());
					synchronized (ProjectionRenderer.this) {
						updateSurface(surfaceView.getHolder().getSurface(), surfaceView.getWidth(), surfaceView.getHeight());
					}
				}
			}
		});

		mVideoLatencyChecker = videoLatencyChecker;
		mAudioLatencyChecker = audioLatencyChecker;

		if (H264_DEBUG) {
			mParent = new File(Environment.getExternalStorageDirectory().getPath() + "/h264data");
			if (!mParent.exists()) {
				mParent.mkdirs();
			}
		}
		Log.d("Surface", "will start projection soon, mirror width: " + vEMirrorSize.width());
		Log.d("Surface", "will start projection soon, mirror height: " + vEMirrorSize.height());
		Log.d("Surface", "will start projection soon, video width: " + videoSize.width());
		Log.d("Surface", "will start projection soon, video height: " + videoSize.height());
		Log.d("Surface", "will start projection soon, surfaceView width: " + surfaceView.getWidth());
		Log.d("Surface", "will start projection soon, surfaceView height: " + surfaceView.getHeight());
		// When the view already has the mirror size, no layout pass is needed and an existing
		// surface is used at once. Otherwise the view is resized and the surface arrives through
		// onGlobalLayout or surfaceChanged.
		if (surfaceView.getWidth() == vEMirrorSize.width() && surfaceView.getHeight() == vEMirrorSize.height()) {
			Log.d(TAG, "will not change SurfaceView size,because they are same");
			final Surface surface = holder.getSurface();
			if (surface != null) {
				// If there is already a surface we can use it immediately.
				final Rect surfaceFrame = holder.getSurfaceFrame();
				// The state is still NOT_STARTED here, so this only records the surface and
				// notifies the listener; no codec is created.
				updateSurface(surface, surfaceFrame.width(), surfaceFrame.height());
			}
		} else {
			Log.d(TAG, "will change SurfaceView size,because they are different");
			changeSurfaceViewSize(vEMirrorSize, videoSize, VEmarginLeft, VEmarginTop);
		}
	}

	/**
	 * Called when the renderer will no longer be used.
	 */
	public synchronized void release() {
		if (mSurface != null) {
			mSurface = null;
			mListener.onSurfaceDestroyed(false);
		}
		Log.d("surfaceLife", "remove surface callback");
		mSurfaceView.getHolder().removeCallback(mSurfaceCallback);
		// stop() runs after the surface is dropped and sets STOPPED, so updateCodec tears down any
		// codec and threads.
		stop();
	}

	/**
	 * Must run before start() and before frames arrive. Until the state is RUNNING, updateCodec
	 * creates nothing, decodeBuffer ignores frames and handleCodecConfig throws.
	 */
	public synchronized void prepareStart(int width, int height) {
		mVideoSize = new Rect(0, 0, width, height);
		setState(RENDERER_STATE_RUNNING);
	}

	public synchronized void start() {
		// Without a surface of positive size, the codec is created later from updateSurface when
		// the surface arrives.
		if (mSurfaceFrame.width() > 0 && mSurfaceFrame.height() > 0) {
			updateCodec();
		}
		if (mListener != null) {
			// wait 70ms before reporting the projection as started
			try {
				Thread.sleep(70);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mListener.onProjectionStarted();
		}
	}

	private synchronized void stop() {
		setState(RENDERER_STATE_STOPPED);
		mPendingInputBuffers.clear();
		mQueuedInputBuffers.clear();
		Log.d("cache", "clear ProjectionRender buffers");
		Log.d("codec", "clear ProjectionRender buffers");
		// The state is set to STOPPED first so that codecShouldBeRunning is false and updateCodec
		// shuts the threads and releases the codec.
		updateCodec();
	}

	public boolean isStarted() {
		return getState() == RENDERER_STATE_RUNNING;
	}

	public Rect getRenderFrame() {
		return mSurfaceFrame;
	}

	int test = 0;
	/**
	 * Replaces whatever was pending with a snapshot of videoQueue in its iteration order, and
	 * forgets frames already submitted to the codec. Ignored on a null queue, before prepareStart
	 * and after stop.
	 */
	public synchronized void decodeBufferQueue(final LinkedBlockingQueue<VideoFrame> videoQueue) {
		if (videoQueue == null) {
			Log.d("decode", "the video queue is null");
			return;
		}
		if (getState() == RENDERER_STATE_NOT_STARTED) {
			Log.d("decode", "RENDERER_STATE_NOT_STARTED");
			return;
		}
		if (getState() == RENDERER_STATE_STOPPED) {
			Log.d("decode", "Received frame when shutting down, ignoring.");
			return;
		}
		mQueuedInputBuffers.clear();
		mPendingInputBuffers.clear();
		mPendingInputBuffers.addAll(videoQueue);
		Log.d("decode","execute add All");
		// Both threads pause this many milliseconds per check while the codec is blocked; this
		// restores 10 ms if the interval was changed.
		if (mOutputThread != null && 10 != mOutputThread.getSleepTime()) {
			mOutputThread.setSleepTime(10);
		}
		if (mInputThread != null && 10 != mInputThread.getSleepTime()) {
			mInputThread.setSleepTime(10);
		}

	}

	/**
	 * Appends one frame for the input thread. Its bytes must lie in data[0, position) of an
	 * array-backed buffer, because the input thread sends array() up to position().
	 */
	public synchronized void decodeBuffer(VideoFrame buf) {
		if (buf == null) {
			Log.d("decode","the video frame is null");
			return;
		}
		if (getState() == RENDERER_STATE_NOT_STARTED) {
			Log.d("decode","RENDERER_STATE_NOT_STARTED");
			return;
		}
		if (getState() == RENDERER_STATE_STOPPED) {
			Log.d("decode", "Received frame when shutting down, ignoring.");
			return;
		}
		if(test < 20){
			test++;
			Log.d("decode", "the video frame is add to mPendingInputBuffers: "+"threadId: "+Thread.currentThread().getName());
		}
		mPendingInputBuffers.add(buf);
		if (mOutputThread != null && 10 != mOutputThread.getSleepTime()) {
			mOutputThread.setSleepTime(10);
		}
		if (mInputThread != null && 10 != mInputThread.getSleepTime()) {
			mInputThread.setSleepTime(10);
		}
	}

	/**
	 * Queues the codec configuration buffer for decoding.
	 * 
	 * @param codecConfigBuf
	 *            The codec configuration buffer
	 */
	public synchronized void handleCodecConfig(byte[] codecConfigBuf) {
		if (getState() == RENDERER_STATE_NOT_STARTED) {
			throw new IllegalStateException();
		}

		if (getState() == RENDERER_STATE_STOPPED) {
			Log.i(TAG, "Received codec config while shutting down. Ignoring.");
			return;
		}
		// After put, position equals the length, which tells the input thread how many bytes to
		// send; the buffer is deliberately not flipped.
		ByteBuffer bb = ByteBuffer.allocate(codecConfigBuf.length);
		bb.put(codecConfigBuf);
		VideoFrame frame = new VideoFrame(0, 0, bb);
		mPendingInputBuffers.add(frame);
	}

	/**
	 * Condition for the codec's lifetime: RUNNING and a surface present. Creation also requires
	 * SpeedPlayManager to report the surface ready; teardown does not check it.
	 */
	private boolean codecShouldBeRunning() {
		return (getState() == RENDERER_STATE_RUNNING) && (mSurface != null);
	}

	// update surface when surface created or changed
	private void updateSurface(final Surface surface, int width, int height) {
		if (mSurface != null) {
			mListener.onSurfaceDestroyed(mLayoutChangeOngoing);
		}

		mSurface = surface;
		mSurfaceFrame.set(0, 0, width, height);

		// An existing codec is not reconfigured for a new size; only codec creation reads the
		// surface size and the touch scales.
		if (width > 0 && height > 0) {
			updateCodec();
		}

		mListener.onSurfaceCreated(width, height, mLayoutChangeOngoing);
	}

	// resize the SurfaceView and set its margins
	public synchronized void changeSurfaceViewSize(Rect surfaceViewSize, Rect videoSize, int marginLeft, int marginTop) {
		int width = PhoneUtil.getInstance().getScreenWidth();
		int height = PhoneUtil.getInstance().getScreenHeight();
		// On screens at least 1080 wide and 1650 tall, the caller's marginLeft is replaced by a
		// fixed value.
		if (width >= 1080 && height >= 1650) {
			marginLeft = -1735;
		}
		Log.d("Surface", "Surface " + mSurfaceFrame + " becomes " + surfaceViewSize + " for video " + videoSize + "  marginLeft="
				+ marginLeft + "  marginTop=" + marginTop);
		// Throws ClassCastException if the view's parent does not give it margin layout params.
		final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mSurfaceView.getLayoutParams();
		lp.width = surfaceViewSize.width();
		lp.height = surfaceViewSize.height();
		lp.setMargins(marginLeft, marginTop, 0, 0);
		mSurfaceView.setLayoutParams(lp);
		mSurfaceView.requestLayout();
		Log.d("Surface", "changeSurfaceSize,layout change requested");
		// The flag is raised after the layout request; onGlobalLayout or surfaceChanged later
		// passes the resized surface on and clears the flag.
		mLayoutChangeOngoing = true;
	}

	/**
	 * Creates and starts the codec and its decode threads when the codec
	 * should be running, or stops and releases them otherwise. The touch
	 * event mapping is recomputed whenever a new codec is configured.
	 */
	private void updateCodec() {
		Log.d("codec","updateCodec");
		if (mCodec == null) {
			Log.d("codec","updateCodec codec is null");
			// All three conditions must hold. If SpeedPlayManager is not ready yet, nothing
			// retries here; creation waits for the next updateCodec call from start or
			// updateSurface.
			if (codecShouldBeRunning() && SpeedPlayManager.getInstance().isSurfaceReady()) {
				Log.d("codec","updateCodec codec should be running");
				try {
					mCodec = MediaCodec.createDecoderByType("video/avc");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}

				MediaFormat format = MediaFormat.createVideoFormat("video/avc", mVideoSize.width(), mVideoSize.height());
				// Worked example: a 1280x720 video on a 1920x1080 surface gives scales of 0.667,
				// so a touch at (960, 540) maps to (640, 360). Callers only reach creation with a
				// positive surface size.
				mTouchXScale = (float) mVideoSize.right / mSurfaceFrame.right;
				mTouchYScale = (float) mVideoSize.bottom / mSurfaceFrame.bottom;
				Log.d(TAG, "Configure codec: frame " + mSurfaceView.getHolder().getSurfaceFrame());
				Log.i(TAG, "VideoSize.width=" + mVideoSize.width() + " VideoSize.height=" + mVideoSize.height());
				Log.i(TAG, "mVideoSize.right=" + mVideoSize.right + " mVideoSize.bottom=" + mVideoSize.bottom);
				Log.i(TAG, "mSurfaceFrame.right=" + mSurfaceFrame.right + " mSurfaceFrame.bottom=" + mSurfaceFrame.bottom);
				// Configures the codec with the holder's current surface rather than mSurface.
				mCodec.configure(format, mSurfaceView.getHolder().getSurface(), null, 0);
				mCodec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
				mCodec.start();

				// output thread
				mOutputThread = new DecodeOutputThread();
				mOutputThread.start();
				// input thread
				mInputThread = new DecodeInputThread();
				mInputThread.start();
				Log.d("codec", "the media codec is ready");
			}
		} else {
			Log.d("codec","updateCodec codec is not null");
			Log.e(TAG, "updateCodec codec: frame ++0+++");
			if (!codecShouldBeRunning()) {
				Log.e(TAG, "updateCodec codec: frame ++1+++");

				// Input is stopped before output, and both before the codec is stopped; each
				// shutdown waits at most 20 ms for its thread to end.
				mInputThread.shutdown();
				mInputThread = null;
				mOutputThread.shutdown();
				mOutputThread = null;
				mCodec.stop();
				mCodec.release();
				mCodec = null;
				Log.d("codec","codec stop,release");
			}
		}
	}

	/**
	 * Pops the oldest queued frame and reports it as rendered.
	 */
	private void ackFrame() {
		// Called once per rendered output buffer, once after the first chunk a new input thread
		// queues, and once when a frame is dropped after the dequeue retries; an empty queue
		// reports nothing.
		VideoFrame frame;
		if ((frame = mQueuedInputBuffers.poll()) != null) {
			mListener.onFrameRendered(frame.sessionId);
		}
	}

	/**
	 * Transforms a dispatched motion event in display coordinates to the video
	 * coordinates.
	 * 
	 * @param event
	 *            the dispatched motion event.
	 * @return the event in video coordinates.
	 */
	public MotionEvent transformMotion(MotionEvent event) {
		// Each pointer is scaled, then clamped into [0, right] by [0, bottom] of the video rect.
		// With a scale of 0.667, a touch at x = 2000 becomes 1333 and then clamps to 1280.
		int count = event.getPointerCount();
		final MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		final MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			event.getPointerProperties(i, properties[i]);

			coords[i] = new MotionEvent.PointerCoords();
			event.getPointerCoords(i, coords[i]);

			coords[i].x *= mTouchXScale;
			coords[i].y *= mTouchYScale;
			coords[i].x = Math.min(mVideoSize.right, Math.max(coords[i].x, 0));
			coords[i].y = Math.min(mVideoSize.bottom, Math.max(coords[i].y, 0));
		}

		// All other event fields are copied unchanged; the result is a new event from
		// MotionEvent.obtain, separate from the input event.
		MotionEvent transformed = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(),
				count, properties, coords, event.getMetaState(), event.getButtonState(), event.getXPrecision(),
				event.getYPrecision(), event.getDeviceId(), event.getEdgeFlags(), event.getSource(), event.getFlags());
		return transformed;
	}

	// feeds pending frames into the codec
	private final class DecodeInputThread extends Thread {

		/**
		 * Written by shutdown() and read by run(), both under this thread object's monitor.
		 */
		private boolean mShutdownThread;
		/**
		 * Pause in milliseconds between checks while isAllowedUseCodec() is false.
		 */
		private int sleepTime = 10;

		public DecodeInputThread() {
			super("ProjectionRenderer.DecodeInputThread");
		}

		public void run() {
			// set once the first chunk has been queued to the codec
			boolean firstChunkQueued = false;
			VideoFrame frame = null;
			DataOutputStream dataoutputstream = null;
			// Each codec session recreates the dump file, so only the latest session's input
			// remains.
			if (H264_DEBUG) {
				mRecordingFile = new File(mParent, "androidauto.h264");
				if (mRecordingFile.exists()) {
					mRecordingFile.delete();
				}
				try {
					mRecordingFile.createNewFile();
					dataoutputstream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(mRecordingFile)));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			while (true) {
				synchronized (this) {
					if (mShutdownThread) {
						break;
					}
				}
				// Get input
				if (frame == null) {
					try {
						// Polls in 300 ms steps, so a shutdown request is seen within about that
						// time even when no input arrives.
						frame = mPendingInputBuffers.poll(300, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {
						synchronized (this) {
							if (mShutdownThread) {
								break;
							}
						}
						// An interrupt without a shutdown request ends the thread with an
						// exception.
						throw new RuntimeException(e);
					}
					if (frame == null) {
						continue;
					}

					// Drop all frames before the first SPS frame
					if (!firstChunkQueued && !ByteTool.isH264SpsFrame(frame)) {
						// Cached frames keep their buffer; all others give it back to BufferPool.
						// The same rule applies after sending, below.
						if (!frame.isCache()) {
							BufferPool.returnBuffer(frame.data);
						}
						frame.data = null;
						frame = null;
						continue;
					}

					// Writes the whole backing array of each frame that passes the SPS gate.
					if (H264_DEBUG) {
						if (dataoutputstream != null) {
							try {
								dataoutputstream.write(frame.data.array());
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}

				// Send data
				final ByteBuffer byteBuffer = frame.data;
				// Frames are not flipped, so the bytes to send are array()[0, position).
				int remaining = byteBuffer.position();
				final byte[] bytes = byteBuffer.array();

				int offset = 0;
				// Every chunk of this frame carries the same timestamp in microseconds. The
				// latency checker receives it here and again from the output buffer's
				// presentationTimeUs.
				final long presentationTimeUs = System.nanoTime() / 1000;

				// Write data to open input buffers
				if (mVideoLatencyChecker != null) {
					mVideoLatencyChecker.onDecodingStart(remaining, presentationTimeUs);
				}

				// Worked example: a 300000-byte frame with input buffers of 262144 bytes is queued
				// as two chunks, of 262144 and 37856 bytes.
				while (remaining > 0) {
					int inputBufferIndex = -1;
					if (DBG_TRACE) Trace.beginSection("dequeueInputBuffer");
					int availableRetries = 0;
					// A blocked codec waits without counting retries; only dequeue calls that
					// return -1, or a null codec, count toward the limit.
					while (inputBufferIndex == -1) {
						// wait while the codec may not be used, and leave when shut down meanwhile
						if (!isAllowedUseCodec()) {
							synchronized (this) {
								if (mShutdownThread) {
									// This break only leaves the dequeue loop. The index stays -1,
									// so the frame is abandoned below and the outer loop then
									// exits.
									break;
								}
							}
							SystemClock.sleep(sleepTime);
							continue;
						}
						if (mCodec != null) {
							try{
								inputBufferIndex = mCodec.dequeueInputBuffer(DEQUEUE_BUFFER_WAIT_TIME_US);
							} catch (Exception e) {
								Log.e(TAG, "dequeueInputBuffer error-=-=-=-==-=" + e.toString()+ "  inputBufferIndex="+inputBufferIndex);
							}
						}
						if (inputBufferIndex == -1) {
							// On the eleventh failure the frame is given up and one pending
							// acknowledgement is popped.
							if (++availableRetries > DEQUEUE_BUFFER_FAIL_MAX_RETRY) {
								Log.e(TAG, "dequeueInputBuffer failed, lost a frame.");
								ackFrame();
								break;
							}
						}
					}
					if (DBG_TRACE) Trace.endSection();
					// The frame is abandoned with bytes left; because remaining stays above zero,
					// it is not added to mQueuedInputBuffers.
					if (inputBufferIndex == -1) {
						break;
					}

					ByteBuffer inputBuffer = null;
					try{
						inputBuffer = mCodec.getInputBuffer(inputBufferIndex);
					}catch(Exception e) {
						Log.e(TAG, "DecodeInputThread getInputBuffer error=" + e.toString()+ "  inputBufferIndex="+inputBufferIndex);
					}
					if (inputBuffer != null) {
						// A chunk fills at most one input buffer. rewind makes the write start at
						// the buffer's beginning, and position() after put gives the chunk length
						// for queueInputBuffer.
						final int chunkSize = Math.min(inputBuffer.capacity(), remaining);
						inputBuffer.rewind();
						inputBuffer.put(bytes, offset, chunkSize);
						if (DBG_TRACE) Trace.beginSection("queueInputBuffer");
						// SPS and PPS frames are flagged as codec config; I-frames and all other
						// frames are queued as normal data.
						boolean isCSD = ByteTool.isH264SpsFrame(frame);
						boolean isPPS = ByteTool.isH264PpsFrame(frame);

						if(isCSD){
							Log.d("decode", "final isCSD: ");
						}else if(isPPS){
							Log.d("decode", "final isPPS: ");
							isCSD = true;
						}else if(ByteTool.isH264IFrame(frame)){
							Log.d("decode", "final isIFrame: ");
						}
						try {
							if (inputBuffer != null) {
								mCodec.queueInputBuffer(inputBufferIndex, 0, inputBuffer.position(), presentationTimeUs,
										isCSD ? MediaCodec.BUFFER_FLAG_CODEC_CONFIG : 0);
							}
						} catch (Exception e) {
							Log.e(TAG, "queueInputBuffer error-=-=-=-=" + e.toString());
						}

						if (DBG_TRACE) Trace.endSection();

						// After the first chunk of the first SPS frame, one acknowledgement is
						// popped. The flag also lifts the SPS gate for the rest of this thread's
						// life.
						if (!firstChunkQueued) {
							ackFrame();
							firstChunkQueued = true;
						}

						offset += chunkSize;
						remaining -= chunkSize;
					} else {
						Log.e(TAG, "DecodeInputThread inputBuffer=null!!!!!!!!!");
					}
				}

				// Only fully sent frames wait in mQueuedInputBuffers for an output buffer to
				// acknowledge them.
				if (remaining == 0) {
					mQueuedInputBuffers.add(frame);
				}

				if (!frame.isCache()) {
					BufferPool.returnBuffer(frame.data);
				}
				// The data is released after queuing, because the queued entry is only read for
				// its sessionId.
				frame.data = null;
				frame = null;

			}
			// Reached when a shutdown request ends the loop; the RuntimeException path skips
			// closing the dump.
			if (H264_DEBUG) {
				if (dataoutputstream != null) {
					try {
						dataoutputstream.flush();
						dataoutputstream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Sets the flag and waits at most 20 ms for run() to finish.
		 */
		public void shutdown() {
			synchronized (this) {
				mShutdownThread = true;
			}
			try {
				join(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Log.d("video", "DecodeInputJoin ex: " + e.getMessage());
			}
		}

		public int getSleepTime() {
			return sleepTime;
		}

		public void setSleepTime(int sleepTime) {
			this.sleepTime = sleepTime;
		}
	}

	// renders decoded frames to the surface
	private final class DecodeOutputThread extends Thread {

		private boolean mShutdownThread;
		private int sleepTime = 10;

		public DecodeOutputThread() {
			super("ProjectionRenderer.DecodeOutputThread");
		}

		public void run() {
			// One BufferInfo is reused for every dequeue.
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			while (true) {
				synchronized (this) {
					if (mShutdownThread) {
						break;
					}
				}
				int bufferIndex = -1;

				// While the codec is allowed, waits up to 1 ms (100000 / 100 microseconds) for
				// output; otherwise sleeps sleepTime milliseconds.
				if (isAllowedUseCodec()) {
					try{
						bufferIndex = mCodec.dequeueOutputBuffer(info, DEQUEUE_BUFFER_WAIT_TIME_US / 100);
					} catch (Exception e) {
						Log.e(TAG, "DecodeOutputThread dequeueOutputBuffer error=" + e.toString());
					}
				} else {
					SystemClock.sleep(sleepTime);
				}
				// Any negative index, such as a timeout or a format or buffer change, renders
				// nothing and acknowledges nothing.
				if (bufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED || bufferIndex < 0) {
					continue;
				}
				// Acknowledge frame
				ackFrame();
				// Update latency
				if (mVideoLatencyChecker != null) {
					mVideoLatencyChecker.onDecodingFinish(info.presentationTimeUs);
				}

				// Update counter
				if (mFrameCounter != null) {
					long videoLatency =
							(mVideoLatencyChecker != null) ? mVideoLatencyChecker.getLatestLatency() : 0;
					long audioLatency =
							(mAudioLatencyChecker != null) ? mAudioLatencyChecker.getLatestLatency() : 0;
							mFrameCounter.onRenderFrame(videoLatency, audioLatency);
				}
				try{
					// Passing true renders the buffer to the configured surface as it is released.
					mCodec.releaseOutputBuffer(bufferIndex, true);
				} catch (Exception e) {
					Log.e(TAG, "DecodeOutputThread releaseOutputBuffer error=" + e.toString());
				}
			}
		}

		public void shutdown() {
			synchronized (this) {
				mShutdownThread = true;
			}
			try {
				join(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Log.d("video", "DecodeOutPutJoin ex: " + e.getMessage());
			}
		}

		public int getSleepTime() {
			return sleepTime;
		}

		public void setSleepTime(int sleepTime) {
			this.sleepTime = sleepTime;
		}

	}

	/**
	 * The callback we supply to the {@link SurfaceView} object. It will be
	 * called whenever a surface becomes available.
	 */
	private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.i(TAG, "surfaceCreated 627");
			Log.i("surfaceLife", "surfaceCreated 627");
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			Log.i(TAG, "surfaceChanged, layout changed " + mLayoutChangeOngoing);
			Log.i("surfaceLife", "surfaceChanged, layout changed " + mLayoutChangeOngoing);
			// updateSurface runs before the flag is cleared, so the listener learns that this
			// surface change came from a requested resize.
			synchronized (ProjectionRenderer.this) {
				updateSurface(holder.getSurface(), width, height);
				if (mLayoutChangeOngoing) {
					mLayoutChangeOngoing = false;
				}
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.i(TAG, "surfaceDestroyed ");
			Log.i("surfaceLife", "surfaceDestroyed ");
			synchronized (ProjectionRenderer.this) {
				// Clearing mSurface makes codecShouldBeRunning false, so updateCodec shuts the
				// threads and releases the codec before the surface goes away.
				mListener.onSurfaceDestroyed(false);
				mSurface = null;
				updateCodec();
			}
		}
	};

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		mState = state;
		switch (state) {
			case RENDERER_STATE_NOT_STARTED:
				Log.d("state", "RENDERER_STATE_NOT_STARTED setState: " + state);
				break;
			case RENDERER_STATE_RUNNING:
				Log.d("state", "RENDERER_STATE_RUNNING setState: " + state);
				break;

			case RENDERER_STATE_STOPPED:
				Log.d("state", "RENDERER_STATE_STOPPED setState: " + state);
				break;
			default:
				break;
		}
	}

	/**
	 * Returns false while the customer id equals the fixed value and SpeedPlayManager reports
	 * isMpuCarBacking. Both decode threads then idle instead of calling the codec.
	 */
	private boolean isAllowedUseCodec() {
		String customerID = SolutionManager.getInstance().getCustomerId();

		if ("tengshi".equals(customerID) && SpeedPlayManager.getInstance().isMpuCarBacking()) {
			return false;
		}

		return true;
	}
}
