/*
 * Callback interface that receives a single checked boolean value.
 */
package unnamed;

public interface BoolListener {

    public void onChanged(boolean checked);

}
