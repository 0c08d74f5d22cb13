package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/** Stand-in for Fabric's HUD registry: the HUD elements in drawing order, starting with the game's hotbar (a grey bar). */
public final class HudElementRegistry {
    private static final List<Identifier> identifiers = new ArrayList<>(List.of(VanillaHudElements.HOTBAR));
    private static final List<HudElement> elements = new ArrayList<>(List.<HudElement>of(
            (context, tickCounter) -> context.fill(69, 218, 251, 240, 0xFF555555)));

    public static void attachElementBefore(Identifier beforeThis, Identifier identifier, HudElement element) {
        int index = identifiers.indexOf(beforeThis);
        identifiers.add(index, identifier);
        elements.add(index, element);
    }

    /** Draws every element, as the game does each frame. */
    public static void render(GuiGraphicsExtractor context, DeltaTracker tickCounter) {
        for (HudElement element : elements) element.render(context, tickCounter);
    }
}
