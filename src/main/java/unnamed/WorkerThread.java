/*
 * Base thread that runs doWork once, then reports through onSuccess or onFailure unless tryCancel
 * set stopFlag. The flags are shared between threads and are mostly read and written under
 * owner.listener's monitor.
 */
package unnamed;

public abstract class WorkerThread extends Thread {
   protected boolean stopFlag;
   protected boolean running;
   private boolean startFlag;
   private volatile long startTime;
   private final RemoteConfig owner;

   WorkerThread(RemoteConfig owner) {
      this.owner = owner;
      this.stopFlag = false;
      // running starts true, so tryCancel succeeds even before start, and run then skips doWork.
      this.running = true;
      this.startFlag = false;
      this.startTime = 0L;
   }

   public final void waitStarted(int timeout) {
      // Polls startFlag at most three times, 300 ms apart, because elapsed grows by 1000 per pass.
      // It then sleeps another 3000 ms in every case; interrupts are swallowed.
      for(int elapsed = 0; elapsed < 3000; elapsed += 1000) {
         synchronized(this.owner.listener) {
            if (this.startFlag) {
               break;
            }
         }

         try {
            Thread.sleep(300L);
         } catch (InterruptedException e) {
         }
      }

      try {
         Thread.sleep(3000);
      } catch (InterruptedException e) {
      }

   }

   public final boolean tryCancel() {
      synchronized(this.owner.listener) {
         if (!this.running) {
            return false;
         } else {
            this.stopFlag = true;
            return true;
         }
      }
   }

   public void run() {
      synchronized(this.owner.listener) {
         this.startTime = System.currentTimeMillis();
         this.startFlag = true;
         this.running = true;
      }

      if (!this.stopFlag) {
         boolean succeeded = this.doWork();
         // A cancel that arrives while doWork runs suppresses both result callbacks; run itself
         // does not call onCancel.
         synchronized(this.owner.listener) {
            if (this.stopFlag) {
               return;
            }
         }

         if (succeeded) {
            this.onSuccess();
         } else {
            this.onFailure();
         }

      }
   }

   public abstract boolean doWork();

   public abstract void onSuccess();

   public abstract void onFailure();

   public abstract void onCancel();
}
