/*
 * Callback set of five no-argument notifications: item processing, next step, refresh, resume and
 * failure.
 */
package unnamed;

public abstract interface StateListener
{
  public abstract void processItems();
  
  public abstract void onNextStep();
  
  public abstract void onRefresh();
  
  public abstract void onResume();
  
  public abstract void onFailure();
}
