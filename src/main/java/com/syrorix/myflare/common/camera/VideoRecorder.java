/*
 * Runs one camera and recorder session for each takeVideo call. The request waits in pendingFile
 * until the preview surface exists. takeVideo or surfaceCreated then opens the camera and starts
 * MediaRecorder, and a timer on the main looper later stops it and calls the listener.
 * stopRecording, surfaceDestroyed and failed starts all go through releaseRecorder, which frees
 * the recorder first and then the camera.
 */
package com.syrorix.myflare.common.camera;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.syrorix.myflare.common.base.DumpLogger;

/**
 * Records one video from the camera into a file, showing the camera picture in its preview
 * view. The recording is stopped maxSeconds after takeVideo, and the listener is then told.
 */
public class VideoRecorder implements SurfaceHolder.Callback
{
	private String name;
	private IVideoListener listener;
	private int maxSeconds;
	private boolean useFrontCamera;

	private SurfaceView preview;
	private boolean isSurfaceCreated = false;
	private Camera camera = null;
	private MediaRecorder recorder = null;
	/**
	 * File waiting for the surface. It is non-null only between takeVideo and the moment recording
	 * starts or is cancelled.
	 */
	private String pendingFile = null;

	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Kept so that a new takeVideo or a stopRecording call can cancel the timer before it fires.
	 */
	private Runnable stopTask = null;

	public VideoRecorder(String name, Context context, IVideoListener listener, int maxSeconds, boolean useFrontCamera)
	{
		this.name = name;
		this.listener = listener;
		this.maxSeconds = maxSeconds;
		this.useFrontCamera = useFrontCamera;
		preview = new SurfaceView(context);
		preview.getHolder().addCallback(this);
	}

	/**
	 * The view that shows the camera picture; the recording needs it on screen.
	 */
	public View getPreview()
	{
		return preview;
	}

	/**
	 * Starts recording into file, at once when the preview surface is there, else as soon as it
	 * is created. maxSeconds later the recording is stopped and the listener is told.
	 */
	public void takeVideo(final String file)
	{
		// Ends any earlier recording and cancels its timer first, so only one camera session and
		// one timer ever exist; the earlier listener call is then never made.
		stopRecording();
		log("takeVideo " + file);
		pendingFile = file;
		if (isSurfaceCreated)
		{
			startRecording();
		}

		stopTask = new Runnable()
		{
			public void run()
			{
				stopTask = null;
				stopRecording();
				log("recording done " + file);
				listener.onVideoRecordingDone(file);
			}
		};
		// The timer runs even if the surface never appears, so the listener is told after
		// maxSeconds whether or not a file was written (3 gives 3000 ms), unless stopRecording
		// runs first.
		handler.postDelayed(stopTask, maxSeconds * 1000L);
	}

	/**
	 * Stops the recording, if any, and frees the camera. The listener is not told.
	 */
	public void stopRecording()
	{
		if (stopTask != null)
		{
			handler.removeCallbacks(stopTask);
			stopTask = null;
		}
		pendingFile = null;
		releaseRecorder();
	}

	private void startRecording()
	{
		// Takes pendingFile and clears it, so a later surfaceCreated cannot start a second
		// recording for the same request.
		String file = pendingFile;
		pendingFile = null;
		try
		{
			int cameraId = getCameraId();
			// camera is assigned before the calls that can throw, so the catch block can release
			// it.
			camera = Camera.open(cameraId);
			camera.setPreviewDisplay(preview.getHolder());
			camera.startPreview();
			// The recorder takes the camera over from this process' lock.
			camera.unlock();

			recorder = new MediaRecorder();
			recorder.setCamera(camera);
			// Sources, then the profile (format and encoders), then the output file: any other
			// order makes MediaRecorder throw IllegalStateException.
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_LOW));
			recorder.setOutputFile(file);
			recorder.setPreviewDisplay(preview.getHolder().getSurface());
			recorder.prepare();
			recorder.start();
			log("recording started " + file);
		}
		catch (Exception e)
		{
			log("could not start recording: " + e.getMessage());
			// Frees whatever was opened before the failure. The timer still fires and tells the
			// listener.
			releaseRecorder();
		}
	}

	/**
	 * The first camera facing the asked way, else camera 0.
	 */
	private int getCameraId()
	{
		int facing = useFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Example: a back camera at 0 and a front camera at 1 give 1 when useFrontCamera is set. A
		// device with no front camera falls back to 0.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++)
		{
			Camera.getCameraInfo(i, info);
			if (info.facing == facing)
				return i;
		}
		return 0;
	}

	private void releaseRecorder()
	{
		if (recorder != null)
		{
			try
			{
				recorder.stop();
			}
			catch (RuntimeException e)
			{
				// stop() throws when the recorder never started or recorded nothing; the file is
				// then unusable, but the recorder is released all the same.
				log("recorder.stop failed: " + e.getMessage());
			}
			// reset and release run even after a failed stop, so the recorder is always let go.
			recorder.reset();
			recorder.release();
			recorder = null;
		}
		if (camera != null)
		{
			try
			{
				// Takes the camera back from the recorder before stopping the preview. release
				// runs even when this throws.
				camera.lock();
				camera.stopPreview();
			}
			catch (RuntimeException e)
			{
				log("camera.lock failed: " + e.getMessage());
			}
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// Starts a recording that takeVideo queued before the view had its surface.
		isSurfaceCreated = true;
		if (pendingFile != null)
		{
			startRecording();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	/**
	 * Without its surface the recorder cannot go on; the timer still tells the listener.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		isSurfaceCreated = false;
		releaseRecorder();
	}

	private void log(String message)
	{
		// The recorder's name goes into every line, so several recorders can be told apart in the
		// dump log.
		DumpLogger.log("VideoRecorder(" + name + "): " + message);
	}
}
