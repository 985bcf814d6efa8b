/*
 * Turns a picture item from another camera mod into this mod's own photo tag, on the server. copy
 * saves the stack to NBT and searches it for the picture id: the Exposure identifier for Exposure
 * items, otherwise the first UUID anywhere. It then reads the image from that mod's world folder,
 * or through reflective calls for Exposure, scales it with fit, encodes it as PNG and stores it
 * through Photos. The static COPIED map links each item/id pair to the stored photo's id, so later
 * copies reuse the stored image for as long as Photos.read still returns it.
 */
package com.torlevik.zoosigns;

import com.mojang.logging.LogUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Borrowing pictures: server-side readers for other camera mods'
 * photo items. Finds the picture id on a stack, reads that mod's
 * image, scales it down and stores it as one of this mod's photos.
 */
public final class CameraMods {
    private CameraMods() {
    }

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Registry names of the handled items; copy sends any name but the first two to the Exposure
     * reader, so callers should check isPhoto first.
     */
    private static final Set<String> PHOTOS = Set.of(
            "camera:image", "camerapture:picture",
            "exposure:photograph", "exposure:aged_photograph");

    /** A UUID written as text. */
    private static final Pattern UUID_TEXT = Pattern.compile(
            "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");

    /** The longest edge of a borrowed picture, in our pixels. */
    private static final int MOST = 512;

    /** Pictures already copied once: item/picture-id ->
     *  our own copied photo's id, so reading one camera's picture
     *  onto many signs stores the image once. */
    private static final Map<String, String> COPIED = new HashMap<>();

    /**
     * True only for a non-empty stack whose registry name is in PHOTOS.
     */
    public static boolean isPhoto(ItemStack stack) {
        return !stack.isEmpty()
                && PHOTOS.contains(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
    }

    /**
     * The photo tag for a borrowed picture, or null if the stack
     * holds no reachable picture.
     */
    @Nullable
    public static CompoundTag copy(MinecraftServer server, ItemStack stack) {
        String item = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        CompoundTag all = itemTag(server, stack);
        // The item name picks both the id search and, further down, the reader.
        String key = item.startsWith("exposure:") ? exposureId(all) : uuid(all);
        if (key == null) {
            LOGGER.warn("Exhibit signs: no picture id found on {}", all);
            return null;
        }
        // A cached id is used only while Photos.read still returns bytes for it; on null, the
        // picture is read again from its source and the entry is replaced.
        String ours = COPIED.get(item + "/" + key);
        byte[] png = ours == null ? null : Photos.read(server, ours);
        if (png == null) {
            BufferedImage picture = switch (item) {
                case "camera:image" -> cameraMod(server, key);
                case "camerapture:picture" -> camerapture(server, key);
                // Both Exposure items land here.
                default -> exposure(server, key);
            };
            if (picture == null) {
                LOGGER.warn("Exhibit signs: {} picture {} not found or unreadable", item, key);
                return null;
            }
            png = encode(fit(picture));
            if (png == null) {
                LOGGER.warn("Exhibit signs: {} picture {} could not be made into a photo", item, key);
                return null;
            }
            // A null from Photos.store ends the copy without a log line here.
            ours = Photos.store(server, png);
            if (ours == null) {
                return null;
            }
            // Remembered only after storing succeeds, so failed reads are retried next time.
            COPIED.put(item + "/" + key, ours);
        }
        // The size comes from the PNG bytes, whether they were just made or came from the cache.
        int[] size = Photos.size(png);
        if (size == null) {
            return null;
        }
        // The returned tag names the stored photo and its pixel size, with Kind set to 0 for every
        // borrowed picture.
        CompoundTag printed = new CompoundTag();
        printed.putString("Photo", ours);
        printed.putInt("Kind", 0);
        printed.putInt("W", size[0]);
        printed.putInt("H", size[1]);
        return printed;
    }

    private static CompoundTag itemTag(MinecraftServer server, ItemStack stack) {
        // The saved form holds the item id and all stack data, so the id searches see everything;
        // a non-compound result becomes an empty tag, which holds no id, and copy returns null.
        Tag saved = stack.save(server.registryAccess());
        return saved instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    /** The first UUID found anywhere among the stack's tags, as an
     *  int array, as text, or as a most/least pair of longs. */
    @Nullable
    private static String uuid(Tag tag) {
        // Checks run in order: an int array of exactly four ints, pattern-matching text, a
        // most/least long pair, then a depth-first search through compound entries and list
        // elements. The first hit wins, so key iteration order decides between several UUIDs.
        if (tag instanceof IntArrayTag ints && ints.getAsIntArray().length == 4) {
            return UUIDUtil.uuidFromIntArray(ints.getAsIntArray()).toString();
        }
        if (tag instanceof StringTag text && UUID_TEXT.matcher(text.getAsString()).matches()) {
            // Lowercased so the same UUID written in either case gives one cache key.
            return text.getAsString().toLowerCase();
        }
        if (tag instanceof CompoundTag compound) {
            if (compound.contains("image_id_most") && compound.contains("image_id_least")) {
                return new UUID(compound.getLong("image_id_most"),
                        compound.getLong("image_id_least")).toString();
            }
            for (String k : compound.getAllKeys()) {
                if (k.equals("id") && compound.get(k) instanceof StringTag) {
                    continue; // A registry name holding UUID-shaped text is not the picture's
                }
                String found = uuid(compound.get(k));
                if (found != null) {
                    return found;
                }
            }
        }
        if (tag instanceof ListTag list) {
            for (Tag t : list) {
                String found = uuid(t);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** An Exposure photo keeps its id under the identifier tag,
     *  either as text or as a compound with an id entry. */
    @Nullable
    private static String exposureId(Tag tag) {
        if (tag instanceof CompoundTag compound) {
            Tag identifier = compound.get("identifier");
            // An empty identifier, in either form, does not count, and the search goes on into the
            // nested tags.
            if (identifier instanceof StringTag text && !text.getAsString().isEmpty()) {
                return text.getAsString();
            }
            if (identifier instanceof CompoundTag full && !full.getString("id").isEmpty()) {
                return full.getString("id");
            }
            for (String k : compound.getAllKeys()) {
                String found = exposureId(compound.get(k));
                if (found != null) {
                    return found;
                }
            }
        }
        if (tag instanceof ListTag list) {
            for (Tag t : list) {
                String found = exposureId(t);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The camera mod's world images: .jpg or .png files named by
     *  the picture's id. */
    @Nullable
    private static BufferedImage cameraMod(MinecraftServer server, String id) {
        // Looks in <world>/camera_images; if both files exist, the .jpg wins.
        Path folder = server.getWorldPath(LevelResource.ROOT).resolve("camera_images");
        for (String ext : new String[]{".jpg", ".png"}) {
            BufferedImage image = file(folder.resolve(id + ext));
            if (image != null) {
                return image;
            }
        }
        return null;
    }

    /** Camerapture pictures: .webp files in the world folder, decoded
     *  reflectively through webp4j. */
    @Nullable
    private static BufferedImage camerapture(MinecraftServer server, String id) {
        // Any failure, including a missing webp4j class (which Throwable also catches), is logged
        // and gives null. A missing file returns null before the class lookup, without a log line
        // here.
        try {
            Path file = server.getWorldPath(LevelResource.ROOT).resolve("camerapture")
                    .resolve(id + ".webp");
            if (!Files.exists(file)) {
                return null;
            }
            // The codec is looked up by name at run time, so this class loads without the library
            // present.
            Class<?> codec = Class.forName("dev.matrixlab.webp4j.WebPCodec");
            return (BufferedImage) codec.getMethod("decodeImage", byte[].class)
                    .invoke(null, (Object) Files.readAllBytes(file));
        } catch (Throwable unreadable) {
            LOGGER.warn("Exhibit signs: Camerapture picture {} unreadable", id, unreadable);
            return null;
        }
    }

    /** Exposure photographs, by their image-data id, loaded through
     *  the mod's repository and painted with its colour palette.
     *  Everything is reflective: the mod is optional. */
    @Nullable
    private static BufferedImage exposure(MinecraftServer server, String id) {
        try {
            // Reflective chain: repository, load(id), getData as an Optional, then width, height,
            // palette-indexed pixel bytes and palette id, then the palette's colours.
            Object repository = Class.forName(
                            "io.github.mortuusars.exposure.ExposureServer")
                    .getMethod("exposureRepository").invoke(null);
            Object requested = repository.getClass().getMethod("load", String.class)
                    .invoke(repository, id);
            Object optional = requested.getClass().getMethod("getData").invoke(requested);
            if (!(optional instanceof Optional<?> present) || present.isEmpty()) {
                return null;
            }
            Object data = present.get();
            int w = (Integer) data.getClass().getMethod("getWidth").invoke(data);
            int h = (Integer) data.getClass().getMethod("getHeight").invoke(data);
            byte[] pixels = (byte[]) data.getClass().getMethod("getPixels").invoke(data);
            ResourceLocation paletteId =
                    (ResourceLocation) data.getClass().getMethod("getPaletteId").invoke(data);
            Object holder = Class.forName("io.github.mortuusars.exposure.data.ColorPalettes")
                    .getMethod("get", RegistryAccess.class, ResourceLocation.class)
                    .invoke(null, server.registryAccess(), paletteId);
            Object palette = ((Holder<?>) holder).value();
            int[] colours = (int[]) palette.getClass().getMethod("colors").invoke(palette);
            // Pixels must cover the full w by h grid; a shorter array gives null rather than a
            // partial image.
            if (w <= 0 || h <= 0 || pixels.length < w * h) {
                return null;
            }
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Each byte is an unsigned palette index, so & 255 maps a stored -1 to 255. An
                    // index past the colour array throws and is caught below as null.
                    image.setRGB(x, y, colours[pixels[x + y * w] & 255]);
                }
            }
            return image;
        } catch (Throwable unreadable) {
            return null; // An unloadable Exposure frame reads as nothing
        }
    }

    @Nullable
    private static BufferedImage file(Path file) {
        try {
            // ImageIO.read also returns null when no reader knows the format, so a missing file
            // and an unknown format both give null.
            return Files.exists(file) ? ImageIO.read(file.toFile()) : null;
        } catch (Exception unreadable) {
            LOGGER.warn("Exhibit signs: {} unreadable", file, unreadable);
            return null;
        }
    }

    /** Scales a picture down by averaging square blocks of pixels,
     *  so its longest edge is at most {@link #MOST}. */
    private static BufferedImage fit(BufferedImage image) {
        int w = image.getWidth();
        int h = image.getHeight();
        // The block edge is ceil(longest / 512), at least 1. For 1920x1080, ceil(3.75) = 4 gives
        // 480x270; for 300x200 it is 1, and the size is kept.
        int by = Math.max(1, (int) Math.ceil(Math.max(w, h) / (double) MOST));
        // Integer division drops leftover rows and columns. The floor of 1 keeps thin pictures
        // visible: 2000x3 has by = 4, so the height 3 / 4 = 0 becomes 1.
        int nw = Math.max(1, w / by);
        int nh = Math.max(1, h / by);
        BufferedImage out = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < nh; y++) {
            for (int x = 0; x < nw; x++) {
                long a = 0, r = 0, g = 0, b = 0;
                for (int dy = 0; dy < by; dy++) {
                    for (int dx = 0; dx < by; dx++) {
                        // The clamps repeat the last row or column only where a block runs past
                        // the edge, as in the thin-picture case.
                        int p = image.getRGB(Math.min(w - 1, x * by + dx), Math.min(h - 1, y * by + dy));
                        // Alpha uses >>> so it stays unsigned; each channel is summed in a long.
                        a += p >>> 24;
                        r += (p >> 16) & 255;
                        g += (p >> 8) & 255;
                        b += p & 255;
                    }
                }
                // Each sum is divided by the full block count, with integer division rounding
                // down.
                int n = by * by;
                out.setRGB(x, y, (int) (a / n) << 24 | (int) (r / n) << 16
                        | (int) (g / n) << 8 | (int) (b / n));
            }
        }
        return out;
    }

    @Nullable
    private static byte[] encode(BufferedImage image) {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // write returns false when no PNG writer exists, which gives null.
            return ImageIO.write(image, "png", out) ? out.toByteArray() : null;
        } catch (Exception unwritable) {
            LOGGER.warn("Exhibit signs: a borrowed picture could not be written", unwritable);
            return null;
        }
    }
}
