/*
 * Lets the player step through stones, sizes and shapes for the rock bag, then returns the choice
 * as one tagged edit through KeeperClient. The constructor reads the bag's current stone, size and
 * shape. clicked changes those three values, draw shows them through row, and onClose sends them
 * along with the hand that holds the bag, so the receiver can find it.
 */
package com.torlevik.natureworkshop.rock.client;

import com.torlevik.natureworkshop.keeper.client.KeeperClient;
import com.torlevik.natureworkshop.rock.RockItem;
import com.torlevik.natureworkshop.rock.RockShapes;
import com.torlevik.natureworkshop.rock.Rocks;
import com.torlevik.zoosigns.client.FittedScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * The rock tray: pick the stone, size and shape of the next rock. The left half of a row steps
 * back, the right half forward; closing sends the choice to the bag in hand.
 */
final class RockTrayScreen extends FittedScreen {

    private static final int INK = 0xFF2A2418, ROW = 16, TOP = 26;
    /**
     * These row indices also set the height: 26 + 16 × 4 + 8 = 98.
     */
    static final int STONE = 0, SIZE = 1, SHAPE = 2, DONE = 3;

    private final boolean mainHand;
    private final List<String> stones = new ArrayList<>(List.of(Rocks.STONES));
    private int stone, size, shape;

    RockTrayScreen(boolean mainHand, ItemStack bag) {
        super(Component.translatable("screen.natureworkshop.rock_tray"), 200, TOP + ROW * (DONE + 1) + 8, "rock_tray");
        this.mainHand = mainHand;
        // A sampled stone that isn't on the list is offered too.
        String held = RockItem.stone(bag);
        // Adding the held stone first means indexOf below never returns −1.
        if (!stones.contains(held)) stones.add(held);
        this.stone = stones.indexOf(held);
        this.size = RockItem.size(bag);
        this.shape = RockItem.shape(bag);
    }

    private String row(int i) {
        return switch (i) {
            case STONE -> Rocks.stoneBlock(stones.get(stone)).getName().getString();
            case SIZE -> Component.translatable("screen.natureworkshop.rock_tray.size", size).getString();
            // row reads NAMES[shape] directly, so shape must be a valid index of NAMES.
            case SHAPE -> Component.translatable("item.natureworkshop.rockwork.shape." + RockShapes.NAMES[shape]).getString();
            default -> Component.translatable("screen.natureworkshop.rock_tray.done").getString();
        };
    }

    @Override
    protected void draw(GuiGraphics g, int mouseX, int mouseY, float pt) {
        g.fill(0, 0, W, H, 0xFFD8D2C4);
        centered(g, title.getString(), W / 2, 8, INK);
        for (int i = 0; i <= DONE; i++) {
            int y = TOP + i * ROW;
            if (mouseY >= y && mouseY < y + ROW) g.fill(4, y, W - 4, y + ROW, 0x20000000);
            // The done row is drawn without arrows, since both of its halves do the same thing.
            centered(g, (i == DONE ? "" : "<  ") + row(i) + (i == DONE ? "" : "  >"), W / 2, y + 4, INK);
        }
    }

    @Override
    protected boolean clicked(double mx, double my, int button) {
        int i = (int) Math.floor((my - TOP) / ROW);
        int step = mx >= W / 2.0 ? 1 : -1;
        switch (i) {
            // Stone and shape wrap round both ways with floorMod. Size is clamped to 2..16
            // instead, so 16 plus one stays 16.
            case STONE -> stone = Math.floorMod(stone + step, stones.size());
            case SIZE -> size = Math.max(2, Math.min(16, size + step));
            case SHAPE -> shape = Math.floorMod(shape + step, RockShapes.NAMES.length);
            case DONE -> onClose();
            default -> {
                // Clicks above the first row or below done are refused.
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClose() {
        // This is sent on every close that goes through onClose, not only from the done row.
        CompoundTag data = new CompoundTag();
        data.putString("Kind", "rock_tray");
        data.putBoolean("Main", mainHand);
        data.putString("Stone", stones.get(stone));
        data.putInt("Size", size);
        data.putInt("Shape", shape);
        KeeperClient.send(data);
        super.onClose();
    }
}
