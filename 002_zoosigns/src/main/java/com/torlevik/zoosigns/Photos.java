package com.torlevik.zoosigns;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.LevelResource;

import org.jetbrains.annotations.Nullable;

/**
 * Photos are stored as PNG files in the world folder, named by
 * uuid, and put together from chunked camera uploads.
 *
 * The item's tag records the mob, the kind and the size.
 */
public final class Photos
{
    public static final int PHOTO_W = 384, PHOTO_H = 256;

    public static final int PORTRAIT = 256;

    private Photos() {}

    /**
     * Lower-case hex only, as UUID.toString gives. With no separators, an id can only name a file
     * directly inside the photo folder.
     */
    private static final Pattern ID =
        Pattern.compile("[0-9a-f]{8}-[0-9a-f]{4}-"
        + "[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}");

    public static boolean validId(String id)
    {
        return id != null && ID.matcher(id).matches();
    }

    /** Largest accepted PNG, in bytes. */
    public static final int MAX_BYTES = 600_000;

    /**
     * A camera upload being put together, with one slot per expected chunk.
     */
    private static final class Upload
    {
        final int id;
        final int kind;
        final String mob;
        final byte[][] parts;
        int arrived;

        Upload(int id, int count, int kind, String mob)
        {
            this.id = id;
            this.kind = kind;
            this.mob = mob;
            parts = new byte[count][];
        }
    }

    /**
     * One pending upload per player; a new upload id drops the older one's chunks.
     */
    private static final Map<UUID, Upload> UPLOADS = new HashMap<>();

    private static Path dir(MinecraftServer server)
    {
        return server.getWorldPath(LevelResource.ROOT)
            .resolve("zoosigns_photos");
    }

    /** The older photo folder, still read as a fallback. */
    private static Path oldDir(MinecraftServer server)
    {
        return server.getWorldPath(LevelResource.ROOT)
            .resolve("terrariums_photos");
    }

    @Nullable
    public static byte[] read(MinecraftServer server, String id)
    {
        if (!validId(id))
        {
            return null;
        }

        try
        {
            // The current folder is tried first, and the older one only when the file is not
            // there.
            Path file = dir(server).resolve(id + ".png");
            if (!Files.exists(file))
            {
                file = oldDir(server).resolve(id + ".png");
            }
            return Files.exists(file)
                ? Files.readAllBytes(file) : null;
        }
        catch (Exception unreadable)
        {
            // Any read error gives null, the same as a missing file.
            return null;
        }
    }

    @Nullable
    public static String store(MinecraftServer server, byte[] png)
    {
        // Checked before an id exists, so rejected bytes never make a file.
        int[] size = size(png);

        if (size == null)
        {
            return null;
        }

        // A random uuid always matches the id pattern, so read and validId accept it.
        String id = UUID.randomUUID().toString();
        try
        {
            Files.createDirectories(dir(server));
            Files.write(dir(server).resolve(id + ".png"),
                png);
            return id;
        }
        catch (Exception unwritable)
        {
            return null;
        }
    }

    /** Width and height, when the bytes are a real, modest picture. */
    @Nullable
    public static int[] size(byte[] png)
    {
        // Empty input, or more than 600,000 bytes, is rejected without decoding.
        if (png == null || png.length == 0 || png.length > MAX_BYTES)
        {
            return null;
        }

        try (ImageInputStream in = ImageIO
            .createImageInputStream(new ByteArrayInputStream(png)))
        {
            // The header's sides are checked before the pixels are decoded, so a small file that
            // declares a huge picture is refused without filling memory.
            ImageReader reader = ImageIO.getImageReaders(in).next();
            reader.setInput(in);
            if (reader.getWidth(0) > 1024 || reader.getHeight(0) > 1024)
            {
                return null;
            }
            BufferedImage image = reader.read(0);
            // Each side must be 8 to 1024 pixels; 384 by 256 passes, 2000 by 100 does not, and
            // undecodable bytes give null.
            return image == null
                || image.getWidth() < 8 || image.getHeight() < 8
                || image.getWidth() > 1024 || image.getHeight() > 1024
                ? null : new int[] { image.getWidth(), image.getHeight() };
        }
        catch (Exception notAPicture)
        {
            return null;
        }
    }

    /**
     * Reassemble a client's camera upload: the chunks arrive one by
     * one, and the photo prints once all of them are in.
     */
    public static void receive(ServerPlayer player, int upload,
            int index, int count, int kind, String mob, byte[] data)
    {
        // At most 600,000 / 30,000 + 1 = 21 chunks of up to 30,000 bytes each. That can reach
        // 630,000 bytes, which size later rejects.
        if (count <= 0 || count > MAX_BYTES / CHUNK + 1
            || index < 0 || index >= count
            || data.length > CHUNK)
        {
            return;
        }

        Upload pending = UPLOADS.get(player.getUUID());
        // A different upload id starts over and discards the chunks received so far.
        if (pending == null || pending.id != upload)
        {
            pending = new Upload(upload, count,
                kind == Photos.PORTRAIT_KIND
                    ? Photos.PORTRAIT_KIND : Photos.PHOTO_KIND,
                mob == null ? "" : mob);
            UPLOADS.put(player.getUUID(), pending);
        }

        // A count that differs from the started upload, or a repeated index, is ignored. Each
        // index counts once, so all parts are filled when arrived reaches count.
        if (pending.parts.length != count
            || pending.parts[index] != null)
        {
            return;
        }

        pending.parts[index] = data;
        if (++pending.arrived < count)
        {
            return;
        }

        // Removed before assembly, so the next chunk from this player starts a fresh upload.
        UPLOADS.remove(player.getUUID());
        // At most 21 chunks of 30,000 bytes, so the total cannot overflow.
        int total = 0;
        for (byte[] part : pending.parts)
        {
            total += part.length;
        }

        byte[] png = new byte[total];
        int at = 0;
        for (byte[] part : pending.parts)
        {
            System.arraycopy(part, 0, png, at, part.length);
            at += part.length;
        }

        print(player, png, pending.kind, pending.mob);
    }

    /**
     * Store the picture and give the player a photo; this costs a
     * sheet of paper unless the player can build instantly.
     */
    private static void print(ServerPlayer player, byte[] png,
            int kind, String mob)
    {
        // The joined bytes are checked again; a bad picture prints nothing and costs no paper.
        int[] size = size(png);
        if (size == null)
        {
            return;
        }

        // Players who can build instantly print without paper.
        boolean free = player.getAbilities().instabuild;
        if (!free
            && player.getInventory().countItem(Items.PAPER) <= 0)
        {
            Notices.tell(player,
                Component.translatable("message.zoosigns.camera.no_paper"),
                true);
            return;
        }

        // Paper is taken only after the file is stored, so a failed write costs nothing.
        String id = store(player.server, png);
        if (id == null)
        {
            return;
        }

        if (!free)
        {
            // Removes exactly one paper, also looking in the inventory crafting grid.
            player.getInventory().clearOrCountMatchingItems(
                stack -> stack.is(Items.PAPER), 1,
                player.inventoryMenu.getCraftSlots());
        }

        ItemStack photo = photo(id, kind,
            size[0], size[1], mob, player.getGameProfile().getName());
        // With a full inventory the photo is dropped at the player's feet.
        if (!player.getInventory().add(photo))
        {
            player.drop(photo, false);
        }
    }

    /** A photo item bearing a picture already on the server. */
    public static ItemStack photo(String id,
            int kind, int w, int h, String mob, String by)
    {
        ItemStack stack =
            new ItemStack(Zoo.PHOTO.get());
        CompoundTag tag =
            new CompoundTag();
        tag.putString("Photo", id);
        tag.putInt("Kind", kind);
        tag.putInt("W", w);
        tag.putInt("H", h);
        // "Mob" is written only when non-empty, and "By" only when non-null.
        if (mob != null && !mob.isEmpty())
        {
            tag.putString("Mob", mob);
        }
        if (by != null)
        {
            tag.putString("By", by);
        }
        Zoo.setData(stack, tag);
        return stack;
    }


    /**
     * Readers above treat any kind other than PORTRAIT_KIND as PHOTO_KIND.
     */
    public static final int PHOTO_KIND = 0, PORTRAIT_KIND = 1;

    /** Largest chunk of a camera upload, in bytes. */
    public static final int CHUNK = 30_000;
}
