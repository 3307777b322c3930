package com.syrorix.myflare.common.camera;

/**
 * Told by VideoRecorder when a recording has ended.
 */
public interface IVideoListener
{
	/**
	 * Called on the main thread once the recording of file has been stopped.
	 */
	void onVideoRecordingDone(String file);
}
