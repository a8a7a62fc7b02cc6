package unnamed;

public class DialogManager extends Theme {
}
