/*
 * Callback that pops one screen with owner.parent.popAndShow(1) and sets mainHandler.name on both
 * action and back. Only onAction then passes the stored result to owner.onResult, after the name
 * is set.
 */
package unnamed;

public final class RenameAction implements TimerCallback {
   private Result result;
   private String name;
   private final ApnSettings owner;

   public RenameAction(ApnSettings owner, Result result, String name) {
      this.owner = owner;
      this.result = result;
      this.name = name;
   }

   public final void onAction() {
      this.owner.parent.popAndShow(1);
      this.owner.parent.mainHandler.name = this.name;
      this.owner.onResult(this.result);
   }

   public final void onBack() {
      this.owner.parent.popAndShow(1);
      this.owner.parent.mainHandler.name = this.name;
   }
}
