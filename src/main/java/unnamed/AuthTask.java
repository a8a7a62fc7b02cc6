/*
 * Performs one authorization request for a RemoteConfig on a worker thread, stores the parsed
 * reply and the parameter slots in that config, and hands the outcome to its listener. doWork
 * returns the loaded flag, and a config that is already loaded finishes at once without a request.
 */
package unnamed;

final class AuthTask extends WorkerThread {
  private final RemoteConfig state;
  
  AuthTask(RemoteConfig remoteConfig) {
    super(remoteConfig);
    state = remoteConfig;
  }
  
  public final boolean doWork() {
    if (state.loaded) {
      running = false;
      return true;
    }
    state.ready = false;
    String serviceUrl = new StringBuffer().append(state.name).append("authorize?bid=").append(state.url).toString();
    String serverResponse = RemoteConfig.post(serviceUrl);
    // Checked under the listener's lock, so a stop that arrives during the request discards the
    // reply.
    synchronized (state.listener) {
      if (super.stopFlag)
        return false;
      running = false;
    }
    if (serverResponse.length() > 0) {
      RemoteConfig.parseParams(state, serverResponse);
      String pk_count = (String) state.params.get("pk.count");
      // A count that fails to parse stays -1 and builds no slots. One slot missing rate or pkg
      // sets the whole array to null.
      if (pk_count != null && pk_count != "") {
        int count = -1;
        try {
          count = Integer.parseInt(pk_count);
        } catch (NumberFormatException e) {
        }
        if (count > 0) {
          state.items = new ParamSlot[count];
          for (int i = 0; i < count; i++) {
            state.items[i] = new ParamSlot(i, state.params);
            if (state.items[i].rate == null || state.items[i].pkg == null) {
              state.items = null;
              break;
            }
          }
        }
      }
      state.loaded = true;
      String result = (String) state.params.get("authorization");
      // ready is true only when the authorization value is exactly "true". An empty reply leaves
      // loaded false.
      state.ready = result != null && result.equals("true");
    } else
      state.loaded = false;
    return state.loaded;
  }
  
  public final void onSuccess() {
    state.listener.processItems();
  }
  
  public final void onFailure() {
    state.listener.onNextStep();
  }
  
  public final void onCancel() {
  }
}
