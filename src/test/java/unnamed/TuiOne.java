package unnamed;
public class TuiOne { public static void main(String[] a) throws Exception {
  org.junit.runner.Result r = new org.junit.runner.JUnitCore().run(org.junit.runner.Request.method(Class.forName("unnamed." + a[0]), a[1]));
  for (Object f : r.getFailures()) System.out.println(((org.junit.runner.notification.Failure) f).getTrace());
  System.out.println("OK=" + r.wasSuccessful()); System.exit(0);
} }
