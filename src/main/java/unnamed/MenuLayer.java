package unnamed;

public class MenuLayer extends Placement {
}
