/*
 * Runs a Runnable on a new thread while the thread calling start waits until it has finished.
 */
package com.syrorix.myflare.common.utils;

public class SynchronousThread extends Thread
{
   Object waitObject = new Object();
   Runnable runnable = null;
   
   public SynchronousThread(Runnable r)
   {
      this.runnable = r;
   }
   
   public void run() 
   {
      // run cannot enter this block until start has released the lock inside wait, so notifyAll is
      // never sent before the caller waits.
      synchronized(waitObject)
      {
         if ( runnable != null )
            runnable.run();
         waitObject.notifyAll();
      }
   }
   
   // Starts the thread and blocks the caller until the runnable has finished
   @Override
   public void start()
   {
      try
      {
         synchronized(waitObject)
         {
            super.start();
            // An interrupt ends the wait early, and start then returns while the runnable may
            // still be running.
            waitObject.wait();
         }
        
      }
      catch(InterruptedException e)
      {

         //Ignore
      }
   }
}
