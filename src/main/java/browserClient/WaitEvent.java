/*
 * Passes a one-shot signal between threads: signal sets free_ and wakes one waiter, and startWait
 * consumes the flag. A negative lTime waits forever, zero does not wait, and a positive value
 * waits up to lTime milliseconds. startWait returns whether a signal arrived.
 */
package browserClient;

final class WaitEvent {

  private boolean free_ = false;

  public synchronized boolean startWait (long lTime)
  {
    boolean bReturn = true;

    if (!free_) {
       try {
          if (lTime < 0) 
             wait();
          else if (lTime > 0)
             wait(lTime);
          bReturn = free_;
          free_ = false;
       } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          bReturn = false;
       }
    } else
       free_ = false;

    return bReturn;
  }

  public synchronized void clear ()
  {
     free_ = false;
  }

  public synchronized void signal ()
  {
     if (!free_) {
        free_ = true;
        notify();
     }
  }

}
