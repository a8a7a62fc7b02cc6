package unnamed;

import java.util.Calendar;

/*
 * Test drive (Settings.useFileSource): a position source that drives along the loaded route, one fix a
 * second, at 50 km/h times demoSpeedFactor percent (the developer screen's demo speed). prepare() starts
 * again from the route's first point; getState() is 1 while it drives.
 */
public final class Engine implements Navigable, Runnable {
   // the demo speed in percent (ScreenState, DeveloperScreen)
   public static int demoSpeedFactor = 100;
   // kept in the settings (Settings key of the position source)
   public static int sourceId;

   private final DataAccess route;
   private final Waypoint fix = new Waypoint();
   private final PathBuffer path = new PathBuffer();
   private final int[] point = new int[2];
   private Thread thread;
   private boolean driving;
   private int updateCount;
   private int segment = 1;
   private int travelled;

   public Engine(DataAccess route) {
      this.route = route;
   }

   // start over from the route's beginning
   public final synchronized void prepare() {
      this.segment = 1;
      this.travelled = 0;
      this.setMode(5);
   }

   public final void stop() {
      this.driving = false;
      this.thread = null;
   }

   public final int getState() {
      return this.driving ? 1 : 0;
   }

   public final void setMode(int mode) {
      if (this.thread == null && this.route != null) {
         this.driving = true;
         this.thread = new Thread(this);
         this.thread.start();
      }
   }

   public final void activate() {
      this.stop();
   }

   public final int getPosition() {
      return this.driving ? 1 : 0;
   }

   public final int apply(Waypoint target) {
      synchronized (this.fix) {
         target.copyFrom(this.fix);
         return this.updateCount;
      }
   }

   public final int getValue() {
      return this.updateCount;
   }

   public final int getCount() {
      return 5;
   }

   public final void clear() {
      this.stop();
   }

   public final void run() {
      Thread self = Thread.currentThread();
      while (this.driving && this.thread == self) {
         // metres a second: 50 km/h scaled by the demo speed
         int speed = 139 * demoSpeedFactor / 1000;
         synchronized (this) {
            this.step(speed);
         }
         try {
            Thread.sleep(1000L);
         } catch (InterruptedException e) {
         }
      }
   }

   // moves speed metres on and publishes the new fix
   private void step(int speed) {
      if (this.route.readPath(this.segment, this.path) != 1 || this.path.count < 2) {
         return;
      }
      this.travelled += speed;
      int along = this.travelled;
      int heading = 0;
      int x = this.path.xs[this.path.count - 1];
      int y = this.path.ys[this.path.count - 1];
      boolean inside = false;
      for (int i = 1; i < this.path.count; ++i) {
         int len = VersionedRecordStore.distance(this.path.xs[i - 1], this.path.ys[i - 1], this.path.xs[i], this.path.ys[i]);
         heading = VersionedRecordStore.bearing(this.path.xs[i - 1], this.path.ys[i - 1], this.path.xs[i], this.path.ys[i]);
         if (along <= len && len > 0) {
            x = this.path.xs[i - 1] + (this.path.xs[i] - this.path.xs[i - 1]) * along / len;
            y = this.path.ys[i - 1] + (this.path.ys[i] - this.path.ys[i - 1]) * along / len;
            inside = true;
            break;
         }
         along -= len;
      }
      if (!inside) {
         // on to the next segment; after the last one it stays at the destination
         if (this.route.readPath(this.segment + 1, this.path) == 1) {
            ++this.segment;
            this.travelled = along;
         } else {
            speed = 0;
         }
      }
      PolylineUtil.toLatLon(x, y, this.point);
      Calendar now = Calendar.getInstance();
      synchronized (this.fix) {
         this.fix.latitude = this.point[0];
         this.fix.longitude = this.point[1];
         this.fix.heading = heading;
         this.fix.speed = speed * 10;
         this.fix.status = 1;
         this.fix.satellites = 8;
         this.fix.timeOfDay = ((now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) * 60 + now.get(Calendar.SECOND)) * 1000;
         this.fix.timestamp = System.currentTimeMillis();
         ++this.updateCount;
      }
   }
}
