package com.torlevik.zoosigns;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block entity behind an exhibit sign: one creature, three text lines and many style indices.
 * Every index is clamped on read, so lookups into the tables below stay in range whatever a tag
 * holds.
 */
public class ExhibitSignBlockEntity extends BlockEntity
{
    /** Sizes, in blocks: width and height. */
    public static final int[][] SIZES =
        { {1, 1}, {2, 1}, {2, 2}, {3, 2} };
    /** The available turn angles. */
    public static final int[] TURNS =
        { 205, 155, 250, 110, 180 };
    /** Number of outline styles. */
    public static final int OUTLINES = 4;
    /**
     * Title and both text lines are cut to this many characters whenever they are read or taken
     * from an item.
     */
    public static final int MAX_TEXT = 48;

    /** Text colours as ARGB values; each line's colour indexes into this. */
    public static final int[] TEXT_COLOURS = {
        0, -1, -793152, -1523110, -3617580,
        -14804454, -10864094, -4179669, -1671646, -932849,
        -12677567, -15024996, -10637854, -13738072, -7453523,
        -1470027
    };

    public static final String[] STATUSES =
        { "", "LC", "NT", "VU", "EN", "CR", "EW", "EX" };

    /**
     * A tag holding only "id" is a placeholder that the server fills with a sampled creature.
     */
    private CompoundTag mob = new CompoundTag();
    private String title = "";
    private String line1 = "";
    private String line2 = "";
    private int finish;
    /**
     * Starts at 1, and read keeps 1 when a tag has no "Outline" key; a stored 0 is kept as 0.
     */
    private int outline = 1;
    private int turn;
    private int size;
    private int status;
    private String finishBlock = "";
    private int shape;
    private int trim;
    private int stand;
    private int font;
    private int words;
    /** Colour index of each of the three text lines. */
    private int[] colours = new int[3];
    private int divider, zoom, align, picture;
    /** A photo hung here, shown at its true shape. */
    private String photo = "";
    /**
     * Zero until a size is known; photoAspect then falls back to 1.
     */
    private int photoKind, photoW, photoH;
    private boolean usePhoto;
    /**
     * Per-line style bits: bold, italic, underline, strike and
     * obfuscated.
     */
    public static final int BOLD = 1, ITALIC = 2, UNDERLINE = 4,
            STRIKE = 8, OBFUSCATED = 16;
    /**
     * The middle line starts italic, and read uses the same default for any missing entry.
     */
    private int[] styles = { 0, 2, 0 };
    private String backdrop = "plain:sky";

    public ExhibitSignBlockEntity(BlockPos pos, BlockState state)
    {
        super(Zoo.EXHIBIT_SIGN_ENTITY.get(), pos, state);
    }

    public CompoundTag mob()
    {
        return mob;
    }

    public String title()
    {
        return title;
    }

    public String line1()
    {
        return line1;
    }

    public String line2()
    {
        return line2;
    }

    public int finish()
    {
        return finish;
    }

    public String finishBlock()
    {
        return finishBlock;
    }

    public int outline()
    {
        return outline;
    }

    public int turn()
    {
        return turn;
    }

    public int size()
    {
        return size;
    }

    public String backdrop()
    {
        return backdrop;
    }

    /** Colour index of one text line. */
    public int colour(int line)
    {
        // The line must be 0 to 2, or this throws.
        return colours[line];
    }

    /** The three colour indices, one per text line. */
    public int[] colours()
    {
        // A copy, so callers cannot change the sign's colours behind its back.
        return colours.clone();
    }

    /** Style bits of one text line. */
    public int style(int line)
    {
        return styles[line];
    }

    /** The style bits of all three lines. */
    public int[] styles()
    {
        return styles.clone();
    }

    public int status()
    {
        return status;
    }

    public int shape()
    {
        return shape;
    }

    public int trim()
    {
        return trim;
    }

    public int stand()
    {
        return stand;
    }

    public int font()
    {
        return font;
    }

    public int words()
    {
        return words;
    }

    public int divider()
    {
        return divider;
    }

    public int zoom()
    {
        return zoom;
    }

    public int align()
    {
        return align;
    }

    public int picture()
    {
        return picture;
    }

    public String photo()
    {
        return photo;
    }

    public int photoKind()
    {
        return photoKind;
    }

    /** Whether a valid photo is set to be shown. */
    public boolean showsPhoto()
    {
        // The flag alone is not enough; the id must also match the uuid pattern.
        return usePhoto && Photos.validId(photo);
    }

    /** How wide the photo is next to how tall. */
    public float photoAspect()
    {
        // For example, 384 by 256 gives 1.5; a zero side gives 1 rather than dividing by zero.
        return photoW > 0 && photoH > 0
            ? (float)photoW / (float)photoH : 1;
    }

    /**
     * Put a finished photo on the sign.
     *
     * @param printed The photo item's tag
     */
    public void setPhoto(CompoundTag printed)
    {
        // A tag without a valid id leaves the sign untouched and sends no update.
        if (!Photos.validId(printed.getString("Photo")))
        {
            return;
        }

        photo = printed.getString("Photo");
        // Any kind other than portrait is stored as a plain photo.
        photoKind = printed.getInt("Kind") == Photos.PORTRAIT_KIND
            ? Photos.PORTRAIT_KIND : Photos.PHOTO_KIND;
        // The lower bound is 1 here, while read allows 0; either way photoAspect stays finite.
        photoW = Mth.clamp(printed.getInt("W"), 1, 4096);
        photoH = Mth.clamp(printed.getInt("H"), 1, 4096);
        usePhoto = true;
        changed();
    }

    public int width()
    {
        // size is clamped on read, so for example size 3 gives 3 wide and 2 tall.
        return SIZES[size][0];
    }

    public int height()
    {
        return SIZES[size][1];
    }

    /** What the board calls itself: the title, else the creature. */
    public String shownTitle()
    {
        if (!title.isEmpty())
        {
            return title;
        }

        // A missing or unknown id gives an empty title.
        return EntityType.byString(mob.getString("id"))
            .map(type -> type.getDescription().getString())
            .orElse("");
    }

    /**
     * Put a creature on the board; a creature given by id alone is
     * filled in with a sampled one.
     */
    public void setMob(CompoundTag mob)
    {
        // Copied, so later changes to the caller's tag do not reach the sign.
        this.mob = mob.copy();
        hatch();
        changed();
    }

    /**
     * On the server, replace a mob tag holding at most its id with
     * a freshly sampled creature of that type.
     */
    private void hatch()
    {
        // A full creature tag is kept as it is, and the client never samples.
        if (mob.size() > 1 || !(level instanceof ServerLevel server))
        {
            return;
        }

        EntityType.byString(mob.getString("id")).ifPresent(type ->
        {
            CompoundTag rolled = Zoo.sample(server, type, worldPosition);
            // If sampling gives nothing, the id-only tag stays and can be filled later.
            if (rolled != null)
            {
                mob = rolled;
            }
        });
    }

    /**
     * A mob saved with only its id is filled in once the server
     * gets to it.
     */
    @Override
    public void onLoad()
    {
        super.onLoad();
        // Sampling is queued on the server thread instead of running inside onLoad. The check
        // repeats there, because the block may be removed or the mob replaced in between.
        if (mob.size() == 1 && level instanceof ServerLevel server)
        {
            server.getServer().execute(() ->
            {
                if (isRemoved() || mob.size() != 1)
                {
                    return;
                }
                hatch();
                // An update is sent only when sampling really filled the tag.
                if (mob.size() > 1)
                {
                    changed();
                }
            });
        }
    }

    /** Set the backdrop key. */
    public void setBackdrop(String backdrop)
    {
        this.backdrop = clip(backdrop, 128);
        changed();
    }

    /**
     * Apply an edit to the sign; its creature is only replaced by a
     * living one.
     */
    public void applyEdit(CompoundTag edit)
    {
        // Taken before the copy. A missing or non-living creature keeps the current one, so the
        // rest of the edit still applies.
        CompoundTag mob = edit.getCompound("Mob");
        // Copied so the caller's tag is not changed by the put below.
        edit = edit.copy();
        edit.put("Mob",
            mob.isEmpty() || !living(mob) ? this.mob : mob);
        read(edit);

        // Only a newly given living creature is sampled, and hatch leaves one with more than its
        // id alone.
        if (!mob.isEmpty() && living(mob))
        {
            hatch();
        }
        changed();
    }

    /** The sign's full saved state. */
    public CompoundTag saveLook()
    {
        CompoundTag tag = new CompoundTag();
        write(tag);
        return tag;
    }

    public void loadLook(CompoundTag tag)
    {
        read(tag);
    }

    /**
     * Take the creature and title from an item's data.
     *
     * @param look The item's save tag
     */
    void fromItem(CompoundTag look)
    {
        // Only keys present in the item's tag are applied; every other setting stays.
        if (look.contains("Mob"))
        {
            mob = look.getCompound("Mob");
        }

        if (look.contains("Title"))
        {
            title = clip(look.getString("Title"), MAX_TEXT);
        }

        changed();
    }

    private static boolean living(CompoundTag mob)
    {
        // A creature counts as living when its type has default attributes; an unknown id does
        // not.
        return EntityType.byString(mob.getString("id"))
            .map(DefaultAttributes::hasSupplier).orElse(false);
    }

    /** Trim, but never throw. */
    private static String clip(String s, int max)
    {
        // Null becomes empty; for example, a 50-character title with a limit of 48 keeps its first
        // 48 characters.
        s = s == null ? "" : s;
        return s.length() > max ? s.substring(0, max) : s;
    }

    private void changed()
    {
        setChanged();
        if (level != null)
        {
            // UPDATE_ALL joins a neighbour update with a client update, so players receive the
            // new state.
            level.sendBlockUpdated(worldPosition, getBlockState(),
                getBlockState(), Block.UPDATE_ALL);
        }
    }

    private void write(CompoundTag tag)
    {
        tag.put("Mob", mob);
        tag.putString("Title", title);
        tag.putString("Line1", line1);
        tag.putString("Line2", line2);
        tag.putInt("Finish", finish);
        tag.putString("FinishBlock", finishBlock);
        tag.putInt("Outline", outline);
        tag.putInt("Turn", turn);
        tag.putInt("Size", size);
        tag.putString("Backdrop", backdrop);
        tag.putIntArray("TextColours", colours);
        tag.putIntArray("TextStyles", styles);
        tag.putInt("Status", status);
        tag.putInt("Shape", shape);
        tag.putInt("Trim", trim);
        tag.putInt("Stand", stand);
        tag.putInt("Font", font);
        tag.putInt("Words", words);
        tag.putInt("Divider", divider);
        tag.putInt("Zoom", zoom);
        tag.putInt("Align", align);
        tag.putInt("Picture", picture);
        tag.putString("Photo", photo);
        tag.putInt("PhotoKind", photoKind);
        tag.putInt("PhotoW", photoW);
        tag.putInt("PhotoH", photoH);
        tag.putBoolean("UsePhoto", usePhoto);
    }

    private void read(CompoundTag tag)
    {
        mob = tag.getCompound("Mob");
        title = clip(tag.getString("Title"), MAX_TEXT);
        line1 = clip(tag.getString("Line1"), MAX_TEXT);
        line2 = clip(tag.getString("Line2"), MAX_TEXT);
        finish = SignStyles.clamp(tag.getInt("Finish"),
            SignStyles.FINISHES.length);
        finishBlock = clip(tag.getString("FinishBlock"), 128);
        // A missing key means 1; a present one is clamped to 0 to 3.
        outline = tag.contains("Outline")
            ? Mth.clamp(tag.getInt("Outline"), 0, OUTLINES - 1) : 1;
        turn = Mth.clamp(tag.getInt("Turn"), 0, TURNS.length - 1);
        size = Mth.clamp(tag.getInt("Size"), 0, SIZES.length - 1);
        backdrop = tag.contains("Backdrop")
            ? clip(tag.getString("Backdrop"), 128) : "plain:sky";
        /* Without per-line colours, a single shared colour is used. */
        int[] kept = tag.getIntArray("TextColours");
        // For example, an array of length 1 sets line 0 from it and lines 1 and 2 from
        // "TextColour", which is 0 when absent.
        int all = tag.getInt("TextColour");
        for (int i = 0; i < 3; i++)
        {
            colours[i] = Mth.clamp(kept.length > i ? kept[i] : all,
                0, TEXT_COLOURS.length - 1);
        }

        int[] styled = tag.getIntArray("TextStyles");
        for (int i = 0; i < 3; i++)
        {
            // Masked to the five style bits, 0x1F. Missing entries make line 1 italic and the
            // others plain.
            styles[i] = styled.length > i
                ? styled[i] & 0x1F : i == 1 ? ITALIC : 0;
        }

        status = Mth.clamp(tag.getInt("Status"), 0, STATUSES.length - 1);
        shape = SignStyles.clamp(tag.getInt("Shape"),
            SignStyles.SHAPES.length);
        trim = SignStyles.clamp(tag.getInt("Trim"),
            SignStyles.TRIMS.length);
        stand = SignStyles.clamp(tag.getInt("Stand"),
            SignStyles.STANDS.length);
        font = SignStyles.clamp(tag.getInt("Font"),
            SignStyles.FONTS.length);
        words = SignStyles.clamp(tag.getInt("Words"),
            SignStyles.WORDS.length);
        divider = SignStyles.clamp(tag.getInt("Divider"),
            SignStyles.DIVIDERS.length);
        zoom = SignStyles.clamp(tag.getInt("Zoom"), SignStyles.ZOOMS.length);
        align = SignStyles.clamp(tag.getInt("Align"),
            SignStyles.ALIGNS.length);
        picture = SignStyles.clamp(tag.getInt("Picture"),
            SignStyles.PICTURES.length);
        // An id failing the pattern is dropped, which also turns usePhoto off below.
        photo = Photos.validId(tag.getString("Photo"))
            ? tag.getString("Photo") : "";
        photoKind = tag.getInt("PhotoKind") == Photos.PORTRAIT_KIND
            ? Photos.PORTRAIT_KIND : Photos.PHOTO_KIND;
        // Zero is allowed here, unlike in setPhoto; photoAspect treats it as square.
        photoW = Mth.clamp(tag.getInt("PhotoW"), 0, 4096);
        photoH = Mth.clamp(tag.getInt("PhotoH"), 0, 4096);
        usePhoto = tag.getBoolean("UsePhoto") && !photo.isEmpty();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries)
    {
        super.saveAdditional(tag, registries);
        write(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries)
    {
        super.loadAdditional(tag, registries);
        read(tag);
    }

    /** Sends the sign's full state to clients. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries)
    {
        // Carries the full saved state, so the client's default load runs read on the same keys.
        CompoundTag tag = super.getUpdateTag(registries);
        write(tag);
        return tag;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket()
    {
        // The packet is built from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
