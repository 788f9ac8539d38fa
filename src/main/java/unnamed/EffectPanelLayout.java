package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

// Layout of the Single wave view's strip (EffectPanel), its 16 children in the order they are added:
// volume column, pan column, dry/wet panel, meter, Out button, "Effects:" label, effect list, Up, Down,
// Modify, Remove, V, P, D, W, channel panel. The columns and the mix panel sit on top, the channel
// panel at the bottom, the effect list fills what is left.
public final class EffectPanelLayout implements LayoutManager
{
    /**
     * The panel argument is not kept; children are looked up by position at layout time, so the
     * add order described above is the contract.
     */
    public EffectPanelLayout(EffectPanel panel)
        { return; }

    public void addLayoutComponent(String name, Component comp)
        { return; }

    public void removeLayoutComponent(Component comp)
        { return; }

    public Dimension preferredLayoutSize(Container parent)
    {
        Insets insets = parent.getInsets();
        return new Dimension(180 + insets.left + insets.right, 560 + insets.top + insets.bottom);
    }

    public Dimension minimumLayoutSize(Container parent)
    {
        Insets insets = parent.getInsets();
        return new Dimension(120 + insets.left + insets.right, 300 + insets.top + insets.bottom);
    }

    public void layoutContainer(Container parent)
    {
        // Until all 16 children are added, layout is skipped, because getComponent would fail on
        // the missing indices.
        if(parent.getComponentCount() < 16)
            return;
        Insets insets = parent.getInsets();
        // A 2-pixel margin sits inside the insets on every side, which is why the width loses 4.
        int x = insets.left + 2, y = insets.top + 2;
        int width = parent.getSize().width - insets.left - insets.right - 4;
        int bottom = parent.getSize().height - insets.bottom - 2;
        int half = width / 2;

        // The two columns share the width with a 2-pixel gap. The right one takes width - half - 1
        // so an odd width loses no pixel: width 177 gives half 88, left 87, right 88.
        parent.getComponent(0).setBounds(x, y, half - 1, 190);
        parent.getComponent(1).setBounds(x + half + 1, y, width - half - 1, 190);
        // V and P are 18 wide, so subtracting 9 centres each under its column.
        parent.getComponent(11).setBounds(x + half / 2 - 9, y + 192, 18, 15);
        parent.getComponent(12).setBounds(x + half + half / 2 - 9, y + 192, 18, 15);
        y += 210;
        parent.getComponent(2).setBounds(x, y, width - 18, 130);
        parent.getComponent(13).setBounds(x + width - 15, y, 15, 15);
        parent.getComponent(14).setBounds(x + width - 15, y + 65, 15, 15);
        y += 132;
        parent.getComponent(3).setBounds(x, y, width, 24);
        y += 26;
        parent.getComponent(4).setBounds(x, y, width, 20);
        y += 22;
        parent.getComponent(5).setBounds(x, y, width, 16);
        y += 16;

        // The bottom rows stack upward from the bottom edge: channel panel 40, then Modify/Remove
        // and Up/Down at 20 each with 2-pixel gaps. The list takes what is left, but never less
        // than 20, even if that reaches into the button rows.
        parent.getComponent(15).setBounds(x, bottom - 40, width, 40);
        parent.getComponent(9).setBounds(x, bottom - 62, half - 1, 20);
        parent.getComponent(10).setBounds(x + half + 1, bottom - 62, width - half - 1, 20);
        parent.getComponent(7).setBounds(x, bottom - 84, half - 1, 20);
        parent.getComponent(8).setBounds(x + half + 1, bottom - 84, width - half - 1, 20);
        parent.getComponent(6).setBounds(x, y, width, Math.max(20, bottom - 86 - y));
    }
}
