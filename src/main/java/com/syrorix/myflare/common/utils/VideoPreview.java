/*
 * A SurfaceView that shows the camera preview for a MediaRecorder and starts recording to the
 * app's video file. start checks that external storage is mounted, creates the file's parent
 * folders and configures the recorder for camera video and microphone audio in MPEG-4. It then
 * waits six seconds, attaches this view's surface, and prepares and starts the recorder. stop ends
 * and releases the recorder, while surfaceDestroyed only releases it. Each failure is logged
 * through ApplicationData.unCaughtExceptionHandler and makes start return false.
 */
package com.syrorix.myflare.common.utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.syrorix.myflare.application.data.ApplicationData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

//----------------------------------------------------------------------
class VideoPreview extends SurfaceView implements SurfaceHolder.Callback
//----------------------------------------------------------------------
{
   Context          context;
   FileOutputStream fileout;
   MediaRecorder    recorder;
   SurfaceHolder    holder              = null;
   boolean          isSurfaceCreated    = false;
   
   public VideoPreview(Context context)
   {
      super(context);
      this.context=context;
   }
   
   /**
    * Only this constructor sets holder and registers the surface callbacks, and start reads
    * holder, so start needs this form.
    */
   public VideoPreview(Context context, MediaRecorder recorder)
   {
      super(context);
      this.context     =  context;
      this.recorder    =  recorder;
      holder           =  getHolder();
      // Push-buffer type is the legacy setting for camera preview surfaces; newer Android versions
      // ignore it.
      holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
      holder.addCallback(this);
   }
   @Override
   public void surfaceCreated(SurfaceHolder holder)
   {
      isSurfaceCreated = true;
   }
   @Override
   public void surfaceDestroyed(SurfaceHolder holder)
   {
      // Releases without calling stop, and nulls the field so that a later start builds a new
      // recorder.
      if (recorder != null)
      {
         recorder.release();
         recorder = null;
      }
   }
   //------------------------------------------------------
   @Override
   public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
   //------------------------------------------------------
   {
      isSurfaceCreated = true;
   }
   
   public void stop()
   {
      if(recorder != null)
      {
         recorder.stop();
         recorder.release();
         recorder = null;
      }
   }
   
   //------------------------------------------------------
   public boolean start()
   //------------------------------------------------------
   {
      String state = Environment.getExternalStorageState();
      
      String fileName = AlertAppCommonFunctions.getVideoFileName(context);
      File destination = new File(fileName);
      
      if(!state.equals(Environment.MEDIA_MOUNTED))
      {
         ApplicationData.unCaughtExceptionHandler.addLogs("No SD Card Mounted");
         return false;
      }
      
      File parentDirectory = new File(fileName).getParentFile();
      if(!parentDirectory.exists())
      {
         if(!parentDirectory.mkdirs())
         {
            ApplicationData.unCaughtExceptionHandler.addLogs("Failed to create file in root directory");
            return false;
         }
      }
      
      if(recorder == null)
         recorder = new MediaRecorder();
      // reset returns a reused recorder to its initial state. The setters below must keep this
      // order: sources before the output format, and encoders and the output file after it.
      recorder.reset();
      recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
      recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
      recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
      recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
      recorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
      recorder.setOutputFile(destination.getPath());
      
      try
      {
         // Blocks the calling thread for six seconds before the preview surface is attached.
         Thread.sleep(6000);
      }
      catch(InterruptedException e)
      {
         // Do Nothing
      }
      
      recorder.setPreviewDisplay(holder.getSurface());
      if(!Recorder_Prepare())
      {
         ApplicationData.unCaughtExceptionHandler.addLogs("Failure to start Recorder Recorder_Prepare failed");
         return false;
      }
      
      return true;
   }
   
   private boolean Recorder_Prepare()
   {
      try
      {
         // With no recorder this returns true without starting anything.
         if (recorder != null)
         {
            recorder.prepare();
            recorder.start();
         }
         
         return true;
      }
      catch(IllegalStateException e)
      {
         ApplicationData.unCaughtExceptionHandler.uncaughtException(Thread.currentThread(), e);
         return false;
      }
      catch(IOException e)
      {
         ApplicationData.unCaughtExceptionHandler.uncaughtException(Thread.currentThread(), e);
         return false;
      }
   }
   
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
      // Returns false so key presses are not handled by this view.
      return false;
   }
}
