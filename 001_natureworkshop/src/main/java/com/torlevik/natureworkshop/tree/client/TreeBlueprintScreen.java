/*
 * Lets the player pick which of a sapling's trees to grow, and set its seed and quarter turn,
 * working from a Styles snapshot. Each cell on a page draws a thumbnail from TreeBlueprintClient's
 * cache, and a missing shape is asked from the server once per tree and seed. Clicks never change
 * the shown tree, seed or turn directly; they send Choose, and the screen follows whatever Styles
 * update brings next. Grow sends its packet and closes the screen.
 */
package com.torlevik.natureworkshop.tree.client;

import com.mojang.math.Axis;
import com.torlevik.natureworkshop.tree.TreePackets;
import com.torlevik.natureworkshop.tree.TreeShapes;
import com.torlevik.zoosigns.client.FittedScreen;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The tree picker: a page of the sapling's trees, each drawn as a thumbnail once the server has
 * grown it; then the seed and turn of the chosen one, how many of its blocks are blocked, and grow.
 */
public class TreeBlueprintScreen extends FittedScreen {

    /**
     * Cells are CELL_W by CELL_H in COLS columns, so a PAGE of 6 fills two rows of three.
     */
    private static final int INK = 0xFF20301C, COLS = 3, PAGE = 6, CELL_W = 76, CELL_H = 70, TOP = 22;
    /** Row tops below the grid: pager, seed, turn, blocked notice, grow. */
    static final int PAGER = TOP + 2 * CELL_H + 4, SEED = PAGER + 16, TURN = SEED + 16, STATUS = TURN + 16, GROW = STATUS + 16;

    private TreePackets.Styles styles;
    private int page;
    private long seed;
    private int turn;
    /** Shapes already asked for, as tree#seed. */
    private final Set<String> asked = new HashSet<>();
    /** Unpacked blocks of each thumbnail. */
    private final Map<TreePackets.TreeShape, Object[]> thumbs = new WeakHashMap<>();

    public TreeBlueprintScreen(TreePackets.Styles styles) {
        // With these sizes the window is 240 wide and GROW + 24 = 254 tall, and the rows below the
        // grid start at 166, 182, 198, 214 and 230.
        super(Component.translatable("screen.natureworkshop.tree_blueprint"), COLS * CELL_W + 12, GROW + 24, "tree_blueprint");
        update(styles);
        // Opens on the page holding the chosen tree, so index 7 gives page 1; a chosen tree
        // missing from the list gives page 0.
        page = Math.max(0, styles.trees().indexOf(styles.tree())) / PAGE;
    }

    /** Fresh data from the server: the sapling's trees and the one chosen now. */
    public void update(TreePackets.Styles styles) {
        this.styles = styles;
        this.seed = styles.seed();
        this.turn = styles.turn();
    }

    /** Seed shown for a tree: the chosen seed for the chosen tree, the first for the rest. */
    private long seedOf(ResourceLocation tree) {
        // Other trees are drawn with seed 0, the same seed a tree click sends.
        return tree.equals(styles.tree()) ? seed : 0L;
    }

    private void choose(ResourceLocation tree, long seed, int turn) {
        PacketDistributor.sendToServer(new TreePackets.Choose(tree, seed, turn));
    }

    @Override
    protected void draw(GuiGraphics g, int mouseX, int mouseY, float pt) {
        g.fill(0, 0, W, H, 0xFFE4EBD8);
        centered(g, title.getString(), W / 2, 8, INK);
        // Cell c of the page sits at column c % 3 and row c / 3, and the loop stops early on a
        // short last page.
        for (int c = 0; c < PAGE && page * PAGE + c < styles.trees().size(); c++) {
            ResourceLocation tree = styles.trees().get(page * PAGE + c);
            int x = 6 + c % COLS * CELL_W, y = TOP + c / COLS * CELL_H;
            if (tree.equals(styles.tree())) g.fill(x, y, x + CELL_W - 2, y + CELL_H - 2, 0x3050A040);
            thumbnail(g, tree, x + CELL_W / 2F, y + CELL_H - 16F);
            fitted(g, TreeShapes.name(tree), x + CELL_W / 2F, y + CELL_H - 8, CELL_W - 6, INK);
        }
        int pages = (styles.trees().size() - 1) / PAGE + 1;
        centered(g, "<  " + (page + 1) + " / " + pages + "  >", W / 2, PAGER + 4, INK);
        // The seed shows one higher than it is stored, so seed 0 reads as 1; the turn shows in
        // degrees, 90 per step.
        centered(g, "<  " + Component.translatable("screen.natureworkshop.tree_blueprint.seed", seed + 1).getString() + "  >", W / 2, SEED + 4, INK);
        centered(g, "<  " + Component.translatable("screen.natureworkshop.tree_blueprint.turn", turn * 90).getString() + "  >", W / 2, TURN + 4, INK);
        int hits = TreeBlueprintClient.ghostHits(styles.tree(), seed);
        // A ghostHits result below 0 shows a wait mark, 0 shows the fits line, and any higher
        // count shows the blocked line in orange.
        centered(g, hits < 0 ? "..." : Component.translatable(hits == 0 ? "screen.natureworkshop.tree_blueprint.fits"
                : "screen.natureworkshop.tree_blueprint.blocked", hits).getString(), W / 2, STATUS + 4, hits > 0 ? 0xFFB06010 : INK);
        g.fill(W / 2 - 40, GROW, W / 2 + 40, GROW + 16, 0xFF6A8F4A);
        centered(g, Component.translatable("screen.natureworkshop.tree_blueprint.grow").getString(), W / 2, GROW + 4, 0xFFFFFFFF);
    }

    /** The tree's grown shape, small, turned a little toward the viewer; asked for once if not here yet. */
    private void thumbnail(GuiGraphics g, ResourceLocation tree, float cx, float bottom) {
        long s = seedOf(tree);
        TreePackets.TreeShape shape = TreeBlueprintClient.cached(tree, s);
        if (shape == null) {
            // The tree#seed key means each shape is asked for once rather than on every frame
            // until it arrives.
            if (asked.add(tree + "#" + s)) PacketDistributor.sendToServer(new TreePackets.WantShape(tree, s));
            return;
        }
        // A shape with no blocks draws nothing and is never unpacked.
        if (shape.offsets().length == 0) return;
        // Unpacked arrays are kept per shape, and the weak keys let an entry go once the shape
        // itself is no longer held.
        Object[] t = thumbs.computeIfAbsent(shape, TreeBlueprintScreen::unpack);
        float[] box = (float[]) t[2];
        // k fits the wider footprint side into 44 pixels and the height into 50: a 5 by 5
        // footprint 10 high gives min(8.8, 5) = 5.
        float k = Math.min(44F / Math.max(box[2] - box[0], box[3] - box[1]), 50F / box[4]);
        g.pose().pushPose();
        g.pose().translate(cx, bottom, 150F);
        // The negative y scale stands the model upright, since screen y grows downward.
        g.pose().scale(k, -k, k);
        g.pose().mulPose(Axis.XP.rotationDegrees(20F));
        // Only the chosen tree takes the turn, 90 degrees a step, on top of the fixed 45 degree
        // view.
        g.pose().mulPose(Axis.YP.rotationDegrees(45F + (tree.equals(styles.tree()) ? turn * 90F : 0F)));
        // Centres the footprint on the rotation axis.
        g.pose().translate(-(box[0] + box[2]) / 2F, 0F, -(box[1] + box[3]) / 2F);
        TreeMesh.drawPlain(shape, g.pose(), g.bufferSource().getBuffer(Sheets.cutoutBlockSheet()),
                (BlockPos[]) t[0], (BlockState[]) t[1], 0xF000F0);
        g.flush();
        g.pose().popPose();
    }

    /** Positions, states and the footprint {minX, minZ, maxX, maxZ, height} of a shape. */
    private static Object[] unpack(TreePackets.TreeShape shape) {
        int n = shape.offsets().length;
        BlockPos[] at = new BlockPos[n];
        BlockState[] states = new BlockState[n];
        // The box starts inverted so the first block sets it, and height starts at 1 so the fit in
        // thumbnail never divides by zero.
        float[] box = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, 1F};
        for (int i = 0; i < n; i++) {
            at[i] = TreePackets.TreeShape.unpack(shape.offsets()[i]);
            states[i] = Block.stateById(shape.states()[i]);
            box[0] = Math.min(box[0], at[i].getX());
            box[1] = Math.min(box[1], at[i].getZ());
            // Each block fills one unit, so the far edges add 1: blocks at x 0 to 4 give minX 0
            // and maxX 5.
            box[2] = Math.max(box[2], at[i].getX() + 1);
            box[3] = Math.max(box[3], at[i].getZ() + 1);
            box[4] = Math.max(box[4], at[i].getY() + 1);
        }
        return new Object[] {at, states, box};
    }

    @Override
    protected boolean clicked(double mx, double my, int button) {
        // The right half of the screen steps forward and the left half back, for the pager, seed
        // and turn rows.
        int step = mx >= W / 2.0 ? 1 : -1;
        if (my >= TOP && my < PAGER && mx >= 6 && mx < 6 + COLS * CELL_W) {
            // A click at mx 100, my 100 lands in row 1, column 1, so it picks entry page * 6 + 4.
            int c = page * PAGE + (int) ((my - TOP) / CELL_H) * COLS + (int) ((mx - 6) / CELL_W);
            if (c >= styles.trees().size()) return false;
            // Picking a tree starts it at seed 0 and keeps the current turn.
            choose(styles.trees().get(c), 0L, turn);
        } else if (my >= PAGER && my < SEED) {
            page = Math.floorMod(page + step, (styles.trees().size() - 1) / PAGE + 1);
        } else if (my >= SEED && my < TURN) {
            choose(styles.tree(), seed + step, turn);
        } else if (my >= TURN && my < STATUS) {
            choose(styles.tree(), seed, turn + step);
        } else if (my >= GROW && my < GROW + 16) {
            PacketDistributor.sendToServer(new TreePackets.Grow());
            // The screen closes right after Grow is sent.
            onClose();
        } else {
            // Clicks on the status row, or beside the grid, are not taken.
            return false;
        }
        return true;
    }
}
