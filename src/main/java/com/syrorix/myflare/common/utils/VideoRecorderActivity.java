/*
 * A landscape, title-less activity that records one video through VideoRecorder and then returns
 * to InitiateFlaresScreen. onResume registers a receiver for FlareService's do-not-use-camera
 * broadcast and starts recording to the file named by getVideoFileName; onPause unregisters it and
 * stops recording. Recording can end through onVideoRecordingDone, that broadcast, or the timer
 * task. Each path sets isVideoRecorded and calls returnBackToFlaresScreen, which forwards the run
 * type and phone call flag the activity was started with. The options menu can start and stop
 * recording by hand.
 */
package com.syrorix.myflare.common.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.syrorix.myflare.application.data.ApplicationData;
import com.syrorix.myflare.common.base.DumpLogger;
import com.syrorix.myflare.common.camera.IVideoListener;
import com.syrorix.myflare.common.camera.VideoRecorder;
import com.syrorix.myflare.common.services.FlareService;
import com.syrorix.myflare.common.ui.screens.InitiateFlaresScreen;

import java.util.Timer;
import java.util.TimerTask;

public class VideoRecorderActivity extends Activity implements IVideoListener
{
   /**
    * Passed to VideoRecorder as its time limit when the activity is created.
    */
   public static int maxVideoSeconds = 10;
   private VideoPreview preview;
   private MediaRecorder recorder;
   ProgressDialog        progressDialog    = null;
   /**
    * Counts handler messages in myThread; the loop there ends once it reaches 100.
    */
   int                   myProgress        = 0;
   int                   vtemp;
   String                vfirst;
   long                  lastDeliveryTime;
   boolean               gpsOn             = false;
   double                []gps             = new double[2];
   String                path              = Environment.getExternalStorageDirectory().getAbsolutePath();
   private boolean       isVideoRecorded   = false;
   boolean               isPhoneCallMade;
   String                runType;

   private VideoRecorder videoRecorder;
   private BroadcastReceiver receiver = new BroadcastReceiver()
   {
      Context context = null;
      
      @Override
      public void onReceive(Context context, Intent intent)
      {
         this.context = context;
         String action = intent.getAction();
         if(action == null)
            return;
         
         // Stops any recording and returns, reporting the video as recorded.
         if(action.equalsIgnoreCase(FlareService.BROADCAST_ACTION_DO_NOT_USE_CAMERA))
         {
            if(videoRecorder != null)
               videoRecorder.stopRecording();
            isVideoRecorded = true;
            returnBackToFlaresScreen();
         }
      }
   };
   /**
    * Starts the preview. On success the timer task returns to the flares screen 20000 ms later;
    * otherwise a toast is shown and the activity returns at once.
    */
   Runnable videoThread = new Runnable()
   {
      
      @Override
      public void run()
      {
         if(preview.start())
            {
               new Timer().schedule(task, 20000);
            }
            else
            {
               showToast();
               returnBackToFlaresScreen();
            }
      }
   };

   TimerTask task = new TimerTask()
   {
      @Override
      public void run()
      {
         isVideoRecorded = true;
         returnBackToFlaresScreen();
      }
   };

   private Runnable myThread = new Runnable()
   {
      // Created when the activity is constructed, so it runs on the main thread; each message adds
      // one to myProgress.
      Handler myHandle = new Handler()
      {
         @Override
         public void handleMessage(Message msg)
         {
            myProgress++;
         }
      };

      public void run()
      {
         if(!preview.start())
         {
            showToast();
            myProgress = 100;
         }

         // Sends one message every 200 ms until 100 have been handled, about 20 seconds. A failed
         // preview start sets myProgress to 100, so the loop is skipped and isVideoRecorded keeps
         // its earlier value.
         while (myProgress <= 99)
         {
            
            try
            {
               myHandle.sendMessage(myHandle.obtainMessage());
               Thread.sleep(200);
            }
            catch (Throwable t)
            {
               ApplicationData.unCaughtExceptionHandler.uncaughtException(Thread.currentThread(), t);
            }
            isVideoRecorded = true;
         }
         
         myHandle.removeCallbacks(myThread);
         if (recorder != null)
            preview.stop();

         Intent intent = new Intent(VideoRecorderActivity.this, InitiateFlaresScreen.class);
         Bundle bundle = new Bundle();
         bundle.putString("RUN_TYPE", runType);
         bundle.putBoolean("IS_PHASE1_COMPLETED", true);
         bundle.putBoolean("IS_PHASE2_COMPLETED", true);
         bundle.putBoolean ("IS_PHONE_CALL_MADE", isPhoneCallMade);
         bundle.putBoolean("IS_VIDEO_RECORDED", isVideoRecorded);
         intent.putExtras(bundle);
         startActivity(intent);
         VideoRecorderActivity.this.finish();
      }
   };
   
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      
      Bundle bundle = getIntent().getExtras();
      // The launching intent must carry extras. These two values are passed back unchanged when
      // returning.
      runType = bundle.getString("RUN_TYPE");
      isPhoneCallMade = bundle.getBoolean("IS_PHONE_CALL_MADE");
      
      DumpLogger.log("VideoRecorderActivity.onCreate called");
      videoRecorder = new VideoRecorder("myflare", this, this, maxVideoSeconds, false);
      setContentView(videoRecorder.getPreview());
      // Keeps the screen on for as long as this window is shown.
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
   }
   
   /**
    * Reached from the broadcast receiver, the timer task and the recording callback. finish
    * removes this activity so that back does not return to the camera.
    */
   private void returnBackToFlaresScreen()
   {
      Intent intent = new Intent(VideoRecorderActivity.this, InitiateFlaresScreen.class);
      Bundle bundle = new Bundle();
      bundle.putString("RUN_TYPE", runType);
      // Both phase flags are always sent as true.
      bundle.putBoolean("IS_PHASE1_COMPLETED", true);
      bundle.putBoolean("IS_PHASE2_COMPLETED", true);
      bundle.putBoolean("IS_PHONE_CALL_MADE", isPhoneCallMade);
      bundle.putBoolean("IS_VIDEO_RECORDED", isVideoRecorded);
      intent.putExtras(bundle);
      startActivity(intent);
      finish();
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {

       menu.add(Menu.NONE, 0, Menu.NONE, "StartRecording");
       menu.add(Menu.NONE, 1, Menu.NONE, "StopRecording");

       return super.onCreateOptionsMenu(menu);
   }
   
   @Override
   public void onPause()
   {
      DumpLogger.log("VideoRecorderActivity.onPause");
      super.onPause();
      // Paired with the registration in onResume; unregistering a receiver that is not registered
      // throws IllegalArgumentException.
      unregisterReceiver(receiver);
      if(videoRecorder != null)
         videoRecorder.stopRecording();
   }

   @Override
   public void onResume()
   {
      DumpLogger.log("VideoRecorderActivity.onResume");
      super.onResume();
      IntentFilter filter = new IntentFilter();
      filter.addAction(FlareService.BROADCAST_ACTION_DO_NOT_USE_CAMERA);
      registerReceiver(receiver, filter);
      
      String fileName = AlertAppCommonFunctions.getVideoFileName(this);
      // Recording restarts each time the activity resumes, into the file named by
      // getVideoFileName.
      videoRecorder.takeVideo(fileName);
   }
   
   @Override
   protected void onStop()
   {
      DumpLogger.log("VideoRecorderActivity.onStop");
      super.onStop();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
       switch (item.getItemId())
       {
           // Item ids 0 and 1 are the ones added in onCreateOptionsMenu.
           case 0:
         videoRecorder.takeVideo(AlertAppCommonFunctions.getVideoFileName(this));
               break;

           case 1:
               videoRecorder.stopRecording();
               break;
       }
      return super.onOptionsItemSelected(item);
   }
   
   /**
    * Created on the main thread, so showToast can be called from the worker runnables and still
    * show its toast there.
    */
   Handler handler = new Handler();
   public void showToast()
   {
      handler.post(new Runnable()
      {
         
         @Override
         public void run()
         {
            Toast.makeText(getApplicationContext(), "SD card is not mounted. Video feature not working", Toast.LENGTH_SHORT).show();
         }
      });
   }

   @Override
   public void onVideoRecordingDone(String file)
   {
      isVideoRecorded = true;
      returnBackToFlaresScreen();
      
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
      // Returns false without calling the superclass, so key presses get no default handling here.
      return false;
   }
}
