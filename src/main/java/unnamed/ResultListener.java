package unnamed;

public abstract interface ResultListener
{
	public abstract void onText(String text);
	public abstract void onData(DataValue data);
}
