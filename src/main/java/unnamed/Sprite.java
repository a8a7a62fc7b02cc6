package unnamed;

// An ARGB image blended into the map frame buffer (GradientBlender.blendInto), centred on x, y.
final class Sprite {
    int width;
    int height;
    int[] pixels;
    int x;
    int y;
}
