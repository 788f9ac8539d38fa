package unnamed;

// The Multitrack view's controller (../shared/VIEWS.md); the view joins the main frame in a later step
public final class WavePanel {
}
