package unnamed;

// The Loop building view's controller (../shared/VIEWS.md); a later step fills it
public final class Editor {
}
