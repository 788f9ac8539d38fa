/*
 * Undo record that passes reads and writes to delegate, an EditRecord assigned after construction,
 * and restarts the editor's piano roll rendering after each successful read.
 */
package unnamed;

final class ChainedEventFilter implements UndoRecord
{
    ChainedEventFilter(NoteEditDialog editor)
    {
	this.editor = editor;
    }

    public final boolean writeTo(TempFile file)
    {
	return delegate.writeTo(file);
    }

    public final boolean readFrom(TempFile file)
    {
	if (!delegate.readFrom(file))
	    return false;
	editor.pianoRoll.startRendering();
	return true;
    }

    EditRecord delegate;

    private NoteEditDialog editor;
}
