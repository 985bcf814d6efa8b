/*
 * Drives exhibit signs through a host that runs a server level, a client level and a player
 * together, checking each stage from the sign item to placed blocks, right-clicks, the editor,
 * saving and reloading, drawing and the creative tab. Each test starts its own host in the
 * temporary folder and stores it in the host field, which spawn, hold, clientSign, placeThree and
 * edit read, so the start must come before any of them. Most checks read both the server's block
 * entity and the client's copy, because a change only counts once it has reached the client.
 * placeThree and the WALL, STANDING and HUNG positions give the three mountings several tests
 * share.
 */
package com.torlevik.zoosigns;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.NativeImage;
import com.torlevik.zoosigns.client.GuiResizer;
import com.torlevik.zoosigns.client.SignEditScreen;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.fml.loading.StandInHost;

/** Exhibit signs from item to placed, changed, edited, saved, drawn and listed, on the stand-in host. */
class ExhibitSignsTest {
    static final InteractionHand MAIN = InteractionHand.MAIN_HAND;
    /**
     * JUnit hands each test a fresh folder; the saves test starts a second host under dir/again,
     * so the reloaded level does not share files with the first.
     */
    @TempDir
    Path dir;
    /**
     * Assigned at the start of every test; until then it is null and every helper that reads it
     * would fail.
     */
    StandInHost host;

    <E extends Entity> E spawn(EntityType<E> type, double x) {
        // The entity is created on the server level at (x, 0, 3) with no turn, so creatures
        // spawned with different x stand apart along one row.
        E e = type.create(host.level);
        e.moveTo(x, 0, 3, 0, 0);
        host.level.addFreshEntity(e);
        return e;
    }

    void hold(ItemStack stack) {
        host.player.setItemInHand(MAIN, stack);
    }

    ExhibitSignBlockEntity sign(StandInHost h, BlockPos pos) {
        // The cast throws if anything other than an exhibit sign's block entity sits at pos; the
        // host is passed in rather than read from the field.
        return (ExhibitSignBlockEntity) h.level.getBlockEntity(pos);
    }

    ExhibitSignBlockEntity clientSign(BlockPos pos) {
        return (ExhibitSignBlockEntity) host.clientLevel().getBlockEntity(pos);
    }

    String tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
        // Only the first hover line is returned; the asserts compare it with "Shows: " followed by
        // a custom name or an untranslated entity key.
        return lines.get(0).getString();
    }

    /** A sign on the wall at 0 1 0 (against stone at 0 1 1), one standing on stone at 2 0 0, one hung under stone at 4 2 0. */
    ItemStack placeThree(ItemStack item) {
        host.level.setBlockAndUpdate(new BlockPos(0, 1, 1), Blocks.STONE.defaultBlockState());
        host.level.setBlockAndUpdate(new BlockPos(2, 0, 0), Blocks.STONE.defaultBlockState());
        host.level.setBlockAndUpdate(new BlockPos(4, 2, 0), Blocks.STONE.defaultBlockState());
        hold(item);
        // The north face of the stone at 0 1 1 puts the sign in 0 1 0, UP on 2 0 0 puts it in 2 1
        // 0 and DOWN on 4 2 0 puts it in 4 1 0, the WALL, STANDING and HUNG positions below.
        host.useItemOn(new BlockPos(0, 1, 1), Direction.NORTH, MAIN);
        host.useItemOn(new BlockPos(2, 0, 0), Direction.UP, MAIN);
        host.useItemOn(new BlockPos(4, 2, 0), Direction.DOWN, MAIN);
        return item;
    }

    static final BlockPos WALL = new BlockPos(0, 1, 0), STANDING = new BlockPos(2, 1, 0), HUNG = new BlockPos(4, 1, 0);

    @Test
    void aSignItemTakesTheCreatureItIsUsedOn() {
        host = StandInHost.start(dir);
        var pig = spawn(EntityType.PIG, 1);
        var hen = spawn(EntityType.CHICKEN, 2);
        hen.setCustomName(Component.literal("Henrietta"));
        ItemStack first = new ItemStack(Zoo.EXHIBIT_SIGN_ITEM.get()), second = new ItemStack(Zoo.EXHIBIT_SIGN_ITEM.get());
        hold(first);
        assertTrue(host.interact(pig, MAIN).consumesAction());
        hold(second);
        host.interact(hen, MAIN);
        // Each stack keeps its own creature, so the second click on the hen does not touch the
        // first stack.
        assertEquals("minecraft:pig", Zoo.data(first).getCompound("Mob").getString("id"));
        assertEquals("Shows: entity.minecraft.pig", tooltip(first)); // no vanilla lang here
        assertEquals("Shows: Henrietta", tooltip(second));
        // The stored creature carries no position tag.
        assertFalse(Zoo.data(second).getCompound("Mob").contains("Pos"));
        // An armour stand passes; an unnamed creature drops the earlier title.
        assertFalse(host.interact(spawn(EntityType.ARMOR_STAND, 3), MAIN).consumesAction());
        assertEquals("minecraft:chicken", Zoo.data(second).getCompound("Mob").getString("id"));
        // The unnamed pig replaces both the creature and Henrietta's title on the second stack, so
        // its tooltip shows the pig's key.
        host.interact(pig, MAIN);
        assertEquals("Shows: entity.minecraft.pig", tooltip(second));
    }

    @Test
    void placedSignsTakeTheItemsCreatureAndTheirShapeFollowsTheStand() {
        host = StandInHost.start(dir);
        ItemStack item = new ItemStack(Zoo.EXHIBIT_SIGN_ITEM.get(), 3);
        CompoundTag data = new CompoundTag();
        CompoundTag mob = new CompoundTag();
        mob.putString("id", "minecraft:sheep");
        mob.putString("Color", "7");
        data.put("Mob", mob);
        data.putString("Title", "Dolly");
        Zoo.setData(item, data);
        // One stack of three places all three signs, and every sign copies the stack's creature
        // and title.
        placeThree(item);
        BlockState wall = host.level.getBlockState(WALL), standing = host.level.getBlockState(STANDING), hung = host.level.getBlockState(HUNG);
        assertEquals(Direction.NORTH, wall.getValue(ExhibitSignBlock.FACING));
        // A sign against a wall sets neither the standing nor the hanging property, only its
        // facing.
        assertFalse(wall.getValue(ExhibitSignBlock.STANDING) || wall.getValue(ExhibitSignBlock.HANGING));
        assertTrue(standing.getValue(ExhibitSignBlock.STANDING));
        assertTrue(hung.getValue(ExhibitSignBlock.HANGING));
        for (BlockPos p : new BlockPos[] {WALL, STANDING, HUNG}) {
            assertEquals("Dolly", sign(host, p).shownTitle());
            assertEquals("Dolly", clientSign(p).shownTitle());
        }
        // An empty context gives the shape without reference to any entity.
        CollisionContext any = CollisionContext.empty();
        assertEquals(0, standing.getShape(host.level, STANDING, any).min(Direction.Axis.Y)); // on its post
        CompoundTag look = sign(host, STANDING).saveLook();
        look.putInt("Size", 2);
        sign(host, STANDING).applyEdit(look);
        assertTrue(standing.getShape(host.level, STANDING, any).min(Direction.Axis.Y) > 0); // a wide board drops its post
        look.putInt("Stand", 1);
        sign(host, STANDING).applyEdit(look);
        assertEquals(15 / 16.0, standing.getShape(host.level, STANDING, any).max(Direction.Axis.Y), 1e-9); // the lectern's top
        // Broken, a sign drops one sign for a survival player (its loot table) and none for a creative one.
        host.breakBlock(WALL);
        host.player.getAbilities().instabuild = true;
        // HUNG is broken with instabuild on, so the single drop found below comes from the
        // survival break of WALL.
        host.breakBlock(HUNG);
        // The box grows 8 blocks around WALL, which reaches HUNG at x 4, so a drop from either
        // break would be counted.
        List<ItemStack> drops = host.level.getEntitiesOfClass(ItemEntity.class, new AABB(WALL).inflate(8)).stream().map(ItemEntity::getItem).toList();
        assertEquals(1, drops.size());
        assertTrue(drops.get(0).is(Zoo.EXHIBIT_SIGN_ITEM.get()) && drops.get(0).getCount() == 1);
        assertTrue(host.level.getBlockState(HUNG).isAir());
    }

    @Test
    void rightClicksChangeAPlacedSign() throws Exception {
        host = StandInHost.start(dir);
        placeThree(new ItemStack(Zoo.EXHIBIT_SIGN_ITEM.get(), 3));
        // A 12 by 8 image, stored on the server, makes a photo item; the sign reports its aspect
        // as 12 / 8 = 1.5.
        NativeImage image = new NativeImage(12, 8, true);
        String id = Photos.store(host.server, image.asByteArray());
        hold(Photos.photo(id, Photos.PHOTO_KIND, 12, 8, "", "Steve"));
        host.useItemOn(WALL, Direction.NORTH, MAIN);
        assertTrue(clientSign(WALL).showsPhoto());
        assertEquals(1.5F, clientSign(WALL).photoAspect());
        // A spawn egg puts its creature on the sign, filled out beyond the bare id.
        hold(new ItemStack(Items.CHICKEN_SPAWN_EGG));
        host.useItemOn(STANDING, Direction.NORTH, MAIN);
        CompoundTag hen = clientSign(STANDING).mob();
        assertEquals("minecraft:chicken", hen.getString("id"));
        assertTrue(hen.size() > 1, "sampled, not just an id");
        // A held block sets the sign's backdrop to that block's id.
        hold(new ItemStack(Items.STONE));
        host.useItemOn(HUNG, Direction.NORTH, MAIN);
        assertEquals("minecraft:stone", clientSign(HUNG).backdrop());
        host.player.setShiftKeyDown(true); // sneaking with a block places it
        host.useItemOn(HUNG, Direction.NORTH, MAIN);
        assertEquals(Blocks.STONE, host.level.getBlockState(HUNG.north()).getBlock());
        host.player.setShiftKeyDown(false);
        // With an empty hand a click opens the editor on the client.
        hold(ItemStack.EMPTY);
        assertNull(host.client.screen);
        host.useItemOn(STANDING, Direction.NORTH, MAIN);
        assertInstanceOf(SignEditScreen.class, host.client.screen);
    }

    /** Clicks the editor at its own pixel (x, y), as the window's mouse does. */
    static void click(Screen screen, int x, int y) {
        // The editor's 300 by 236 layout is scaled by s and centred in the window, so a layout
        // pixel maps to the centred offset plus the middle of that pixel, (x + 0.5) * s.
        float s = new GuiResizer("sign").scale(300, 236, screen.width, screen.height);
        screen.mouseClicked(Math.round((screen.width - 300 * s) / 2f) + (x + 0.5) * s,
            Math.round((screen.height - 236 * s) / 2f) + (y + 0.5) * s, 0);
    }

    Screen edit(BlockPos pos) {
        // Clicks the sign with an empty hand and returns whatever screen the client then shows.
        hold(ItemStack.EMPTY);
        host.useItemOn(pos, Direction.NORTH, MAIN);
        return host.client.screen;
    }

    @Test
    void theEditorSendsTheWholeLookBackFromWithinReach() {
        host = StandInHost.start(dir);
        placeThree(new ItemStack(Zoo.EXHIBIT_SIGN_ITEM.get(), 3));
        // Escape drops the changes: the client's sign is not touched while editing.
        Screen editor = edit(WALL);
        click(editor, 154 + 133, 68 + 4 * 12); // ">" of the title's colour
        click(editor, 154 + 133, 68 + 7 * 12); // ">" of the title's style
        // GLFW key 256 is Escape.
        editor.keyPressed(256, 0, 0);
        assertNull(host.client.screen);
        // Index 0 is the title's entry; both stay 0 because the edit was never sent.
        assertEquals(0, clientSign(WALL).colours()[0]);
        assertEquals(0, clientSign(WALL).styles()[0]);
        editor = edit(WALL);
        // The title field takes the first typing, as the later title check shows.
        for (char c : "Ox".toCharArray()) editor.charTyped(c, 0);
        editor.keyPressed(258, 0, 0); // Tab to Line 1
        editor.charTyped('\u00a7', 0); // the formatting mark never reaches the sign
        editor.charTyped('!', 0);
        click(editor, 8 + 133, 68 + 12); // ">" of the second row, Shape
        click(editor, 8 + 63, 68); // "<" of Finish wraps to the last one
        editor.keyPressed(257, 0, 0); // Enter
        assertNull(host.client.screen);
        ExhibitSignBlockEntity wall = sign(host, WALL);
        assertEquals("Ox", wall.title());
        assertEquals("!", wall.line1());
        assertEquals(1, wall.shape());
        // Stepping back from finish 0 wraps to the last index, FINISHES.length - 1.
        assertEquals(SignStyles.FINISHES.length - 1, wall.finish());
        assertEquals("Ox", clientSign(WALL).title());
        // A second sign, edited from out of reach, stays as it was.
        editor = edit(HUNG);
        editor.charTyped('Z', 0);
        // The player moves to 40 1 40, far from HUNG at 4 1 0, before Enter sends the edit, so the
        // server leaves that sign alone.
        host.player.moveTo(40, 1, 40, 0, 0);
        editor.keyPressed(257, 0, 0);
        assertEquals("", sign(host, HUNG).title());
        assertEquals("Ox", sign(host, WALL).title());
    }

    @Test
    void anEditResetsWhatItLeavesOutAndKeepsALivingCreature() {
        host = StandInHost.start(dir);
        placeThree(new ItemStack(Zoo.EXHIBIT_SIGN_ITEM.get(), 3));
        ExhibitSignBlockEntity wall = sign(host, WALL);
        CompoundTag mob = new CompoundTag();
        mob.putString("id", "minecraft:pig");
        wall.setMob(mob);
        assertTrue(wall.mob().size() > 1); // an id alone is sampled
        wall.setBackdrop("minecraft:stone");
        CompoundTag edit = new CompoundTag();
        edit.putString("Title", "Pigs");
        // A size of 99 is clamped to the last SIZES index and a finish of -5 to 0.
        edit.putInt("Size", 99);
        edit.putInt("Finish", -5);
        edit.putInt("Outline", 0);
        CompoundTag item = new CompoundTag();
        // minecraft:item is not a living creature, so the pig stays.
        item.putString("id", "minecraft:item");
        edit.put("Mob", item);
        // Keys the edit leaves out go back to defaults: the backdrop to plain:sky and the styles
        // to {0, ITALIC, 0}.
        wall.applyEdit(edit);
        assertEquals("minecraft:pig", wall.mob().getString("id")); // not living: the creature stays
        assertEquals(ExhibitSignBlockEntity.SIZES.length - 1, wall.size());
        assertEquals(0, wall.finish());
        assertEquals(0, wall.outline());
        assertEquals("plain:sky", wall.backdrop());
        assertArrayEquals(new int[] {0, ExhibitSignBlockEntity.ITALIC, 0}, wall.styles());
        // With no Outline key the outline resets to 1.
        edit.remove("Outline");
        // A chicken id is living, so it replaces the pig and is filled out like any id-only
        // creature.
        edit.put("Mob", new CompoundTag());
        edit.getCompound("Mob").putString("id", "minecraft:chicken");
        wall.applyEdit(edit);
        assertEquals(1, wall.outline());
        assertTrue(wall.mob().size() > 1);
        assertEquals("Pigs", clientSign(WALL).shownTitle());
        assertEquals("minecraft:chicken", clientSign(WALL).mob().getString("id"));
    }

    /** Puts a sign's saved tag back into the world as a loading chunk does: block, then its loaded block entity. */
    ExhibitSignBlockEntity load(BlockPos pos, CompoundTag saved) {
        BlockState state = Zoo.EXHIBIT_SIGN.get().defaultBlockState();
        host.level.setBlockAndUpdate(pos, state);
        ExhibitSignBlockEntity be = new ExhibitSignBlockEntity(pos, state);
        be.loadWithComponents(saved, host.level.registryAccess());
        host.level.setBlockEntity(be);
        return be;
    }

    @Test
    void signsSaveAndLoadAndAnIdOnlyCreatureFillsInOnLoad() {
        host = StandInHost.start(dir);
        placeThree(new ItemStack(Zoo.EXHIBIT_SIGN_ITEM.get(), 3));
        ExhibitSignBlockEntity wall = sign(host, WALL);
        CompoundTag look = wall.saveLook();
        look.putString("Line2", "Baa");
        // Outline 0, three text colours and stand 1 all have to survive the save and load below.
        look.putInt("Outline", 0);
        look.putIntArray("TextColours", new int[] {3, 4, 5});
        look.putInt("Stand", 1);
        wall.applyEdit(look);
        assertArrayEquals(new int[] {3, 4, 5}, clientSign(WALL).colours()); // the update reached the client
        CompoundTag saved = new CompoundTag(), old = new CompoundTag();
        // saveAdditional writes the sign's full tag, which load later reads back into a new block
        // entity.
        wall.saveAdditional(saved, host.level.registryAccess());
        // A hand-built tag holding only a sheep id and a title stands for a sign saved with a bare
        // creature.
        old.put("Mob", new CompoundTag());
        old.getCompound("Mob").putString("id", "minecraft:sheep");
        old.putString("Title", "Flock");

        // The second host reads only the two tags, with no world state carried over from the
        // first.
        host = StandInHost.start(dir.resolve("again"));
        ExhibitSignBlockEntity back = load(WALL, saved), flock = load(HUNG, old);
        assertEquals("Baa", back.line2());
        assertEquals(0, back.outline());
        assertEquals(1, back.stand());
        assertArrayEquals(new int[] {3, 4, 5}, back.colours());
        assertEquals(1, flock.mob().size()); // sampled once the server runs its queued work
        // One server tick runs the queued work that samples the sheep and sends it to the client.
        host.tick();
        assertTrue(flock.mob().size() > 1);
        assertEquals(flock.mob(), clientSign(HUNG).mob());
        assertEquals("Flock", clientSign(HUNG).shownTitle());
    }

    /** Vertices one client frame draws into the render types of the named texture. */
    int frame(String texture) {
        // drawn counts vertices per render type across the whole run; copying it before the frame
        // and subtracting gives only this frame's count, summed over every type whose name
        // contains the texture.
        Map<RenderType, Integer> drawn = host.client.renderBuffers().bufferSource().drawn, before = new HashMap<>(drawn);
        host.renderFrame();
        return drawn.entrySet().stream().filter(e -> e.getKey().toString().contains(texture))
            .mapToInt(e -> e.getValue() - before.getOrDefault(e.getKey(), 0)).sum();
    }

    @Test
    void signsAreDrawnWithTheirBoardTrimAndPicture() throws Exception {
        host = StandInHost.start(dir);
        placeThree(new ItemStack(Zoo.EXHIBIT_SIGN_ITEM.get(), 3));
        String atlas = InventoryMenu.BLOCK_ATLAS.toString();
        int plain = frame(atlas);
        // At least 24 vertices on the block atlas for each of the three boards.
        assertTrue(plain >= 3 * 24, "a board each");
        CompoundTag look = sign(host, STANDING).saveLook();
        look.putInt("Trim", 1);
        sign(host, STANDING).applyEdit(look);
        // Trim adds four bars, each at least 24 vertices.
        assertTrue(frame(atlas) >= plain + 4 * 24); // four trim bars
        // A creature is drawn into a texture of its own; a photo once its file has come from the server.
        hold(new ItemStack(Items.PIG_SPAWN_EGG));
        host.useItemOn(STANDING, Direction.NORTH, MAIN);
        // The pig is drawn into its own creature texture as one quad of 4 vertices.
        assertEquals(4, frame("zoosigns:sign/creature_"));
        String id = Photos.store(host.server, new NativeImage(16, 8, true).asByteArray());
        hold(Photos.photo(id, Photos.PHOTO_KIND, 16, 8, "", "Steve"));
        host.useItemOn(WALL, Direction.NORTH, MAIN);
        // The first frame only asks the server for the photo file and draws nothing; by the next
        // the answer has arrived and the photo is one quad.
        assertEquals(0, frame("zoosigns:photo/"));
        assertEquals(4, frame("zoosigns:photo/"));
    }

    @Test
    void zooSignsListsTheSignAndCameraInItsOwnTab() {
        host = StandInHost.start(dir);
        assertFalse(Zoo.IN_WORKSHOP);
        List<Item> items = Zoo.TAB.get().getDisplayItems().stream().map(ItemStack::getItem).toList();
        // The tab lists exactly these two items, in this order.
        assertEquals(List.of(Zoo.EXHIBIT_SIGN_ITEM.get(), Zoo.CAMERA.get()), items);
    }
}
