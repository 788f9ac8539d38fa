package unnamed;

// The Single wave view's controller (../shared/VIEWS.md); a later step fills it
public final class MainWindow {
}
