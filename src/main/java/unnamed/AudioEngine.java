package unnamed;

// The view callback that each view's controller implements (WavePanel, MainWindow, Editor, MediaPanel)
public interface AudioEngine {
    public void update(); // the view was repainted
    public void refresh(); // redraw the view after a change
    public void refreshPlayback(); // the playback range or position was changed while playing
    public void updatePosition(); // the playhead was moved
    public void finish(); // a background task on the view's document ended
}
