package unnamed;

final class CancelThread extends Thread {
    private final NetworkRequest request;

    CancelThread(NetworkRequest request) {
        this.request = request;
    }

    public final void run() {
        NetworkRequest.cleanup(this.request);
    }
}
