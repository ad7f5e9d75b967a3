// Stand-in for the game's screen overlay: draws the title and subtitle and records what it drew where.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class Gui {
    public Component title;
    public Component subtitle;
    public final List<Drawn> drawn = new ArrayList<>();

    public void renderTitle() {
        if (title == null) return;
        drawn.add(new Drawn(title.getString(), -10));
        if (subtitle != null) {
            drawn.add(new Drawn(subtitle.getString(), 5));
        }
    }

    public record Drawn(String text, int y) {
    }
}
