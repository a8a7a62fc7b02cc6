package unnamed;

public abstract interface StateListener
{
  public abstract void onFinished();
  
  public abstract void onStopped();
  
  public abstract void onStarted();
  
  public abstract void onPaused();
  
  public abstract void onResumed();
}
