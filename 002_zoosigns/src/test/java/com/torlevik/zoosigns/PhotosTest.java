/*
 * Plays the camera and its prints through the host: switching modes, taking photos and portraits,
 * viewing prints on screen and in item frames, resizing the viewer and putting another camera
 * mod's picture on signs. Each test builds its host with start, which puts a camera in slot 0 and
 * paper in slot 1, and then snap holds and releases the camera to print. prints, slot and stored
 * find the printed stacks and read their picture files back from the server with Photos.read.
 * Several checks need two frames or two opens, because the client first asks the server for a
 * picture and shows it only once the answer has come back.
 */
package com.torlevik.zoosigns;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.torlevik.zoosigns.client.PhotoCache;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.fml.loading.StandInHost;

/** The camera and its photos, from the player's clicks on the stand-in host. */
class PhotosTest {
    static final InteractionHand MAIN = InteractionHand.MAIN_HAND;

    /**
     * The host's game folder: photos are read from saves/world under it and screen sizes are saved
     * to zoosigns/gui_sizes.properties.
     */
    @TempDir
    Path dir;

    /** A game whose player holds a camera in slot 0 and the given paper in slot 1. */
    StandInHost start(int paper) {
        StandInHost host = StandInHost.start(dir);
        host.player.getInventory().setItem(0, new ItemStack(Zoo.CAMERA.get()));
        host.player.getInventory().setItem(1, new ItemStack(Items.PAPER, paper));
        return host;
    }

    /** Holds the camera up for ticks, then lets go. */
    static void snap(StandInHost host, int ticks) {
        // Selecting slot 0 makes the main hand hold the camera that start put there.
        host.player.getInventory().selected = 0;
        host.useItem(MAIN);
        // The hold length decides whether anything prints: a 3-tick hold prints nothing and a
        // 4-tick hold prints.
        host.releaseUsing(MAIN, ticks);
    }

    static List<ItemStack> prints(StandInHost host) {
        // Scans slots 0 to 35 and returns the photo stacks in slot order.
        List<ItemStack> out = new ArrayList<>();
        for (int i = 0; i < 36; i++)
            if (host.player.getInventory().getItem(i).is(Zoo.PHOTO.get())) out.add(host.player.getInventory().getItem(i));
        return out;
    }

    static int slot(StandInHost host, ItemStack stack) {
        // Compares with ==, so it finds that very stack object, as returned by prints, and gives
        // its slot index.
        for (int i = 0; ; i++) if (host.player.getInventory().getItem(i) == stack) return i;
    }

    static BufferedImage stored(StandInHost host, ItemStack print) throws Exception {
        // The print's Photo id names the file the server holds; its bytes are decoded as an image.
        return ImageIO.read(new ByteArrayInputStream(Photos.read(host.server, Zoo.data(print).getString("Photo"))));
    }

    /** Uses the print in slot, as the player does, and draws the screen that opens once. */
    static GuiGraphics look(StandInHost host, int slot) {
        host.player.getInventory().selected = slot;
        host.useItem(MAIN);
        GuiGraphics gfx = new GuiGraphics(host.client, host.client.renderBuffers().bufferSource());
        // Renders once at mouse (0, 0) with partial tick 0; the caller reads the texts the
        // graphics recorded.
        host.client.screen.render(gfx, 0, 0, 0);
        return gfx;
    }

    @Test
    void sneakUseSwitchesTheCameraMode() {
        StandInHost host = start(0);
        host.player.setShiftKeyDown(true);
        host.useItem(MAIN);
        assertEquals("Camera: portraits", host.player.lastActionBar.getString());
        // The mode is checked on the client's copy of the held item, so the change has reached the
        // client.
        assertTrue(CameraItem.portrait(host.localPlayer().getMainHandItem()));
        host.useItem(MAIN);
        assertEquals("Camera: photos", host.player.lastActionBar.getString());
        assertFalse(CameraItem.portrait(host.player.getMainHandItem()));
    }

    @Test
    void eachReleasePrintsTheViewUntilThePaperRunsOut() throws Exception {
        StandInHost host = start(2);
        // What the renderer drew last: noise, so the PNG needs several upload chunks.
        RenderTarget view = host.client.getMainRenderTarget();
        // Seeded, so the noise is the same on every run.
        Random noise = new Random(3);
        for (int y = 0; y < view.height; y++) for (int x = 0; x < view.width; x++) view.setPixel(x, y, noise.nextInt());
        snap(host, 3); // too short a hold
        assertTrue(prints(host).isEmpty());
        snap(host, 4);
        // Two prints use both sheets of paper.
        snap(host, 10);
        List<ItemStack> prints = prints(host);
        assertEquals(2, prints.size());
        assertEquals(0, host.player.getInventory().countItem(Items.PAPER));
        // Each print gets its own picture id.
        assertNotEquals(Zoo.data(prints.get(0)).getString("Photo"), Zoo.data(prints.get(1)).getString("Photo"));
        byte[] png = Photos.read(host.server, Zoo.data(prints.get(0)).getString("Photo"));
        assertTrue(png.length > 2 * Photos.CHUNK, "a picture of several chunks");
        BufferedImage photo = stored(host, prints.get(0));
        assertEquals(Photos.PHOTO_W, photo.getWidth());
        assertEquals(Photos.PHOTO_H, photo.getHeight());
        // The middle of the 854 x 480 view, scaled by 1.875, made opaque; ARGB there, ABGR on the target.
        int abgr = view.pixel(67 + (int) (100 * 1.875), (int) (50 * 1.875)) | 0xFF000000;
        // The mask keeps alpha and green, moves the low byte up to bits 16 to 23 and brings bits
        // 16 to 23 down to the low byte, turning the target's ABGR into the ARGB that getRGB
        // returns.
        assertEquals(abgr & 0xFF00FF00 | (abgr & 0xFF) << 16 | abgr >> 16 & 0xFF, photo.getRGB(100, 50));
        assertEquals(Photos.PHOTO_W, Zoo.data(prints.get(0)).getInt("W"));

        snap(host, 10); // no paper: told so, nothing printed
        assertEquals("You need paper to print a photo", host.player.lastActionBar.getString());
        assertEquals(2, prints(host).size());
        host.player.getAbilities().instabuild = true; // creative prints for free
        snap(host, 10);
        assertEquals(3, prints(host).size());
    }

    @Test
    void portraitShowsTheLookedAtCreatureAndIsNamedAfterIt() throws Exception {
        StandInHost host = start(1);
        CompoundTag mode = new CompoundTag();
        mode.putBoolean("Portrait", true);
        // Portrait mode is set directly in the camera's data instead of by a sneak-use.
        Zoo.setData(host.player.getInventory().getItem(0), mode);
        Pig pig = EntityType.PIG.create(host.level);
        pig.moveTo(2, 0, 0, 0, 0);
        host.level.addFreshEntity(pig);
        host.tick();
        // The client's hit result is set to host.twin(pig), as if the player were looking at the
        // pig.
        host.client.hitResult = new EntityHitResult(host.twin(pig), host.twin(pig).position());
        snap(host, 5);
        ItemStack print = prints(host).get(0);
        CompoundTag data = Zoo.data(print);
        // A portrait records its kind and the creature's id on the print.
        assertEquals(Photos.PORTRAIT_KIND, data.getInt("Kind"));
        assertEquals("minecraft:pig", data.getString("Mob"));
        BufferedImage portrait = stored(host, print);
        assertEquals(Photos.PORTRAIT, portrait.getWidth());
        assertEquals(0xFFFFFFFF, portrait.getRGB(128, 128)); // the creature, drawn white here
        assertEquals(0, portrait.getRGB(2, 2) >>> 24); // around it, nothing
        assertEquals("Portrait of " + EntityType.PIG.getDescription().getString(), print.getHoverName().getString());
        // A plain photo, or a portrait of an unknown creature, keeps the item's name.
        String id = data.getString("Photo");
        assertEquals("Photo", Photos.photo(id, Photos.PHOTO_KIND, 8, 8, "minecraft:pig", null).getHoverName().getString());
        // An id with no registered creature type gives no portrait name.
        assertEquals("Photo", Photos.photo(id, Photos.PORTRAIT_KIND, 8, 8, "minecraft:dragon", null).getHoverName().getString());
    }

    @Test
    void photoScreenFetchesThePictureFromTheServer() throws Exception {
        StandInHost host = start(3);
        snap(host, 5);
        snap(host, 5);
        snap(host, 5);
        List<ItemStack> prints = prints(host);
        String first = Zoo.data(prints.get(0)).getString("Photo"), lost = Zoo.data(prints.get(2)).getString("Photo");
        // Deleting the third print's file leaves the server nothing to send for it.
        Files.delete(dir.resolve("saves/world/zoosigns_photos/" + lost + ".png"));
        int slot = slot(host, prints.get(0));
        // The first open only sends the request, so the screen still shows its waiting text.
        assertTrue(look(host, slot).texts.contains("Developing..."));
        List<String> texts = look(host, slot).texts; // the answer came in between
        assertFalse(texts.contains("Developing..."));
        // The print names who took it, the host's player.
        assertTrue(texts.contains("Taken by Player1"));
        PhotoCache.Shown shown = PhotoCache.get(first, 0), second = PhotoCache.get(Zoo.data(prints.get(1)).getString("Photo"), 0);
        // get returns null until a picture has arrived; the first call for an id sends the
        // request.
        assertNull(second); // not asked for yet: asked now
        second = PhotoCache.get(Zoo.data(prints.get(1)).getString("Photo"), 0);
        assertNotEquals(shown.texture(), second.texture());
        assertEquals(Photos.PHOTO_W, shown.width());
        assertNull(PhotoCache.get(lost, 0)); // asked, answered with no bytes: nothing to show
        assertNull(PhotoCache.get(lost, 0));
        // Leaving the world: the next client tick lets the textures go.
        assertNotNull(host.client.getTextureManager().getTexture(shown.texture()));
        host.client.level = null;
        host.client.tick();
        assertNull(host.client.getTextureManager().getTexture(shown.texture()));
    }

    @Test
    void framedPhotoIsDrawnAndTurnsWithTheFrame() {
        StandInHost host = start(1);
        snap(host, 5);
        // A frame is added and the print put in it by interacting with the frame while the print
        // is selected.
        ItemFrame frame = EntityType.ITEM_FRAME.create(host.level);
        host.level.addFreshEntity(frame);
        host.player.getInventory().selected = slot(host, prints(host).get(0));
        host.interact(frame, MAIN);
        RenderTarget view = host.client.getMainRenderTarget();
        host.renderFrame(); // asks for the picture
        host.renderFrame();
        float[] upright = whiteBox(view);
        // Width over height of the white box is 1.5, the 3:2 picture upright.
        assertEquals(1.5f, upright[0] / upright[1], 0.05f, "the 3:2 picture, level");
        host.interact(frame, MAIN); // turned once: a photo turns by a quarter
        // Clearing the view keeps the previous frame's white pixels out of the second box.
        view.clear(false);
        host.renderFrame();
        float[] turned = whiteBox(view);
        assertEquals(1.5f, turned[1] / turned[0], 0.05f, "stood on its side");
    }

    /** Width and height of the white (picture) pixels drawn on the view, in the view's -1 to 1 units. */
    static float[] whiteBox(RenderTarget view) {
        // The box starts empty, with the minimums at the far edges and the maximums at -1, and
        // widens over every pixel equal to -1, opaque white.
        int x0 = view.width, y0 = view.height, x1 = -1, y1 = -1;
        for (int y = 0; y < view.height; y++) for (int x = 0; x < view.width; x++)
            if (view.pixel(x, y) == -1) {
                x0 = Math.min(x0, x); x1 = Math.max(x1, x); y0 = Math.min(y0, y); y1 = Math.max(y1, y);
            }
        // Pixel spans become fractions of 2, so 427 white columns in an 854-wide view give 1.0.
        return new float[] {(x1 - x0 + 1) * 2f / view.width, (y1 - y0 + 1) * 2f / view.height};
    }

    @Test
    void draggedGripResizesThePhotoScreenAndADoubleClickResetsIt() throws Exception {
        StandInHost host = start(1);
        snap(host, 5);
        look(host, 1);
        var screen = host.client.screen;
        // 427 x 240 gui pixels: the 300 x 236 screen fits at 0.98, its grip near (356, 231).
        assertTrue(screen.mouseClicked(356, 231, 0));
        // Dragging the grip by (-56, -31) to (300, 200) brings the saved scale down to 0.7.
        screen.mouseDragged(300, 200, 0, -56, -31);
        screen.mouseReleased(300, 200, 0);
        Path sizes = dir.resolve("zoosigns/gui_sizes.properties");
        assertTrue(Files.readString(sizes).contains("photo=0.7"));
        screen.onClose();
        look(host, 1);
        screen = host.client.screen;
        assertTrue(screen.mouseClicked(315, 198, 0)); // the grip, at 0.7 after reopening
        assertTrue(screen.mouseClicked(315, 198, 0)); // double-click: back to the fit
        // Resetting removes the photo entry from the sizes file.
        assertFalse(Files.readString(sizes).contains("photo="));
        screen.mouseReleased(315, 198, 0);
        screen.mouseClicked(315, 198, 0); // no grip there now: a click on the print closes it
        assertNull(host.client.screen);
    }

    @Test
    void otherCameraModPictureGoesOnASign() throws Exception {
        StandInHost host = start(0);
        ResourceLocation imageId = ResourceLocation.fromNamespaceAndPath("camera", "image");
        // camera:image is reused if already registered, otherwise a plain item is registered under
        // it.
        Item image = BuiltInRegistries.ITEM.containsKey(imageId) ? BuiltInRegistries.ITEM.get(imageId)
                : Registry.register(BuiltInRegistries.ITEM, imageId, new Item(new Item.Properties()));
        // That mod's print: the picture's id on the stack, its file in the world folder.
        java.util.UUID picture = java.util.UUID.randomUUID();
        ItemStack held = new ItemStack(image);
        CompoundTag tag = new CompoundTag();
        // The UUID is stored as four ints, the form UUIDUtil.uuidToIntArray gives.
        tag.put("image_id", new IntArrayTag(UUIDUtil.uuidToIntArray(picture)));
        Zoo.setData(held, tag);
        BufferedImage big = new BufferedImage(1024, 600, BufferedImage.TYPE_INT_ARGB);
        // Left half one colour and right half another, so pixels near opposite corners show the
        // whole picture survived the scaling.
        for (int y = 0; y < 600; y++) for (int x = 0; x < 1024; x++) big.setRGB(x, y, x < 512 ? 0xFF204080 : 0xFFE0C000);
        Path folder = Files.createDirectories(dir.resolve("saves/world/camera_images"));
        // The file is named after the UUID, under camera_images in the world folder.
        ImageIO.write(big, "png", folder.resolve(picture + ".png").toFile());
        host.player.getInventory().setItem(0, held);
        BlockPos a = new BlockPos(0, 1, 2), b = new BlockPos(1, 1, 2), c = new BlockPos(2, 1, 2);
        // Three bare signs placed directly as blocks, with no item use.
        for (BlockPos pos : new BlockPos[] {a, b, c}) host.level.setBlockAndUpdate(pos, Zoo.EXHIBIT_SIGN.get().defaultBlockState());
        host.useItemOn(a, Direction.NORTH, MAIN);
        host.useItemOn(b, Direction.NORTH, MAIN);
        ExhibitSignBlockEntity signA = (ExhibitSignBlockEntity) host.level.getBlockEntity(a);
        ExhibitSignBlockEntity signB = (ExhibitSignBlockEntity) host.level.getBlockEntity(b);
        assertTrue(signA.showsPhoto());
        assertEquals(signA.photo(), signB.photo()); // copied once, shown twice
        assertEquals(signA.photo(), ((ExhibitSignBlockEntity) host.clientLevel().getBlockEntity(a)).photo());
        BufferedImage copy = ImageIO.read(new ByteArrayInputStream(Photos.read(host.server, signA.photo())));
        assertEquals(512, copy.getWidth()); // halved to fit 512
        assertEquals(300, copy.getHeight());
        // Sampled at (10, 10) and (500, 290), well inside each half, so the scaled edges do not
        // matter.
        assertEquals(0xFF204080, copy.getRGB(10, 10));
        assertEquals(0xFFE0C000, copy.getRGB(500, 290));
        // 1024 / 600 is about 1.7067, the source's aspect, which survives the halving to 512 by
        // 300.
        assertEquals(1.7066f, signA.photoAspect(), 0.001f);
        // Its file gone: the player is told, the sign keeps what it showed.
        Files.delete(folder.resolve(picture + ".png"));
        // The stack is given a fresh UUID that has no file behind it.
        tag.put("image_id", new IntArrayTag(UUIDUtil.uuidToIntArray(java.util.UUID.randomUUID())));
        Zoo.setData(host.player.getInventory().getItem(0), tag);
        host.useItemOn(c, Direction.NORTH, MAIN);
        assertEquals("That picture can't be read", host.player.lastActionBar.getString());
        // The third sign, never given a picture, still shows no photo.
        assertFalse(((ExhibitSignBlockEntity) host.level.getBlockEntity(c)).showsPhoto());
    }
}
