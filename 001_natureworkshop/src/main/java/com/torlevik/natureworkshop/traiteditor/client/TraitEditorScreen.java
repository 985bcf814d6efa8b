/*
 * Builds an editor on the client for one living mob's traits. The trait list comes from TraitCache
 * for the mob and its saved tag, or from detect when the cache has none. Each trait's current
 * value is read into now and copied into chosen. Clicks step chosen values and write synched ones
 * straight onto the mob's entity data as a preview, keeping each touched id's first value in
 * before. Apply sends the differing values and any new scale to the server, then closes. Closing
 * by any route writes before back onto the mob and sends Close.
 */
package com.torlevik.natureworkshop.traiteditor.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.torlevik.natureworkshop.traiteditor.SynchedData;
import com.torlevik.natureworkshop.traiteditor.TraitEditorPackets;
import com.torlevik.natureworkshop.traiteditor.TraitRules;
import com.torlevik.zoosigns.client.FittedScreen;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.Registry;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Trait Editor: the mob's editable traits, each with its value, a live picture of the mob
 * showing the values as they are chosen, its scale, and apply. The left half of a row steps a value
 * back, the right half forward. Closing puts the preview back; the server sends what it applied.
 */
public final class TraitEditorScreen extends FittedScreen {

    /**
     * The list takes the left LIST_W pixels of the window, with rows ROW pixels tall starting TOP
     * pixels down and PAGE trait rows to a page.
     */
    private static final int INK = 0xFF202030, ROW = 14, TOP = 24, PAGE = 10, LIST_W = 200;
    /** Rows after the page of traits. */
    static final int PAGER = PAGE, SCALE = PAGE + 1, APPLY = PAGE + 2;

    private final LivingEntity mob;
    /**
     * Every trait found for this mob, in detection order; visible draws only those that have a
     * current value and whose requirement holds.
     */
    final List<TraitSpec> specs;
    /** What each trait holds now on the mob, and what the player chose. */
    private final Map<TraitSpec, JsonElement> now = new HashMap<>(), chosen = new HashMap<>();
    /** The mob's synched values before the preview touched them. */
    private final Map<Integer, Object> before = new HashMap<>();
    /**
     * The base scale when the screen opened; apply sends a scale only when scale differs from it.
     */
    private final float scaleWas;
    private float scale;
    /**
     * Index from 0 of the page of visible traits being shown.
     */
    private int page;

    private TraitEditorScreen(LivingEntity mob) {
        // With these sizes the window is LIST_W + 110 = 310 wide and TOP + ROW * 13 + 8 = 214
        // tall: ten trait rows plus the pager, scale and apply rows.
        super(Component.translatable("item.natureworkshop.trait_editor"), LIST_W + 110, TOP + ROW * (APPLY + 1) + 8, "trait_editor");
        this.mob = mob;
        CompoundTag saved = mob.saveWithoutId(new CompoundTag());
        // A stored list for this mob and saved tag is reused, and the traits are detected and
        // stored only when there is none.
        List<TraitSpec> known = TraitCache.find(mob, saved);
        if (known == null) {
            known = detect(mob, saved);
            TraitCache.store(mob, saved, known);
        }
        this.specs = known;
        // A trait whose value can't be read gets no entry in now, and so none in chosen either;
        // visible never shows it and changes skips it.
        for (TraitSpec s : specs) {
            JsonElement v = current(s, saved);
            if (v != null) now.put(s, v);
        }
        chosen.putAll(now);
        AttributeInstance size = mob.getAttribute(Attributes.SCALE);
        // A mob without a scale attribute counts as size 1. Scale and scaleWas start equal, so an
        // untouched scale is never sent.
        this.scale = this.scaleWas = size == null ? 1F : (float) size.getBaseValue();
    }

    public static void open(LivingEntity mob) {
        Minecraft.getInstance().setScreen(new TraitEditorScreen(mob));
    }

    // ----- finding the traits -----

    /** The traits of a mob no saved answer covers: its editable synched fields and saved look keys, and a new identity. */
    static List<TraitSpec> detect(LivingEntity mob, CompoundTag saved) {
        List<TraitSpec> out = new ArrayList<>();
        // Maps synched ids to the mob class's accessor fields, so each editable item has a field
        // name to build its label from.
        Map<Integer, Field> fields = TraitRules.accessorFields(mob.getClass(), false);
        for (SynchedEntityData.DataItem<?> item : SynchedData.items(mob.getEntityData())) {
            int id = item.getAccessor().id();
            // Items that TraitRules.editable rejects for this mob get no row.
            if (!TraitRules.editable(mob, id)) continue;
            String name = TraitRules.fieldName(fields.get(id));
            Object v = item.getValue();
            TraitSpec.Type type = TraitSpec.typeOf(v);
            // A name holding one of the words in TraitRules.AMOUNT marks a count, which gets a
            // slider instead of a list of choices.
            boolean amount = TraitRules.has(TraitRules.words(name), TraitRules.AMOUNT);
            List<JsonElement> values = new ArrayList<>();
            List<String> names = new ArrayList<>();
            String registry = null;
            int size = 0;
            switch (type) {
                case BOOL -> {
                    values.add(new JsonPrimitive(false));
                    values.add(new JsonPrimitive(true));
                    names.add("\u2717");
                    names.add("\u2714");
                }
                case INT, BYTE -> {
                    if (amount) {
                        // An amount slides from 0 to twice its value, with the top never below 16:
                        // a value of 5 gives 0 to 16, and a value of 30 gives 0 to 60.
                        out.add(new TraitSpec(label(name), TraitSpec.Kind.SYNCHED, id, null, -1, type, null, 0,
                                values, names, true, 0, Math.max(16, ((Number) v).intValue() * 2)));
                        continue;
                    }
                    // Other numbers cycle from 0 up to the larger of 15 and the current value: 20
                    // gives 21 choices, 0 to 20, and a negative value gives 0 to 15.
                    for (int i = 0; i <= Math.max(15, ((Number) v).intValue()); i++) {
                        values.add(new JsonPrimitive(i));
                        names.add(String.valueOf(i));
                    }
                }
                case FLOAT -> {
                    // A float always slides, from 0 up to twice its value or at least 1: 0.3 gives
                    // 0 to 1, and 2.5 gives 0 to 5.
                    out.add(new TraitSpec(label(name), TraitSpec.Kind.SYNCHED, id, null, -1, type, null, 0,
                            values, names, true, 0, Math.max(1F, (Float) v * 2F)));
                    continue;
                }
                case HOLDER, OBJECT -> {
                    registry = TraitSpec.registryOf(v);
                    // A throwaway spec, used only to reach the live registry for this value; when
                    // there is no registry the item is skipped.
                    TraitSpec probe = new TraitSpec("", TraitSpec.Kind.SYNCHED, id, null, -1, type, registry, 0,
                            values, names, false, 0, 0);
                    Registry<?> reg = probe.liveRegistry();
                    if (reg == null) continue;
                    // size keeps the registry's full count, even though at most 256 of its keys
                    // become choices.
                    size = reg.size();
                    for (ResourceLocation key : reg.keySet()) {
                        if (values.size() >= 256) break;
                        values.add(new JsonPrimitive(key.toString()));
                        names.add(key.getPath());
                    }
                }
                // Types not handled above are not editable and get no row.
                default -> {
                    continue;
                }
            }
            out.add(new TraitSpec(label(name), TraitSpec.Kind.SYNCHED, id, null, -1, type, registry, size,
                    values, names, false, 0, 0));
        }
        for (String key : saved.getAllKeys()) {
            Tag tag = saved.get(key);
            // A saved key becomes a row only when TraitRules allows it and it holds an int or byte
            // tag.
            if (!TraitRules.editableKey(key) || !(tag instanceof IntTag || tag instanceof ByteTag)) continue;
            List<JsonElement> values = new ArrayList<>();
            List<String> names = new ArrayList<>();
            // The 16 choices, 0 to 15, are each written as the text of a tag of the key's own
            // type.
            for (int i = 0; i < 16; i++) {
                values.add(new JsonPrimitive((tag instanceof IntTag ? IntTag.valueOf(i) : ByteTag.valueOf((byte) i)).toString()));
                names.add(String.valueOf(i));
            }
            out.add(new TraitSpec(label(key), TraitSpec.Kind.SAVED, -1, key, -1, TraitSpec.Type.TAG, null, 0,
                    values, names, false, 0, 0));
        }
        // Each list ends with one identity row: its first choice leaves the mob as it is, and its
        // second asks for a new UUID on apply.
        out.add(new TraitSpec(Component.translatable("screen.natureworkshop.trait_editor.identity").getString(),
                TraitSpec.Kind.IDENTITY, -1, "UUID", -1, TraitSpec.Type.STRING, null, 0,
                List.of(new JsonPrimitive(""), new JsonPrimitive("new")), List.of("-", "\u2714"), false, 0, 0));
        return out;
    }

    /** DATA_VARIANT_ID reads "Variant id". */
    private static String label(String name) {
        // Only the first DATA word is removed; a name made only of DATA falls back to the name
        // itself.
        List<String> words = new ArrayList<>(TraitRules.words(name));
        words.remove("DATA");
        String s = String.join(" ", words).toLowerCase(Locale.ROOT);
        return s.isEmpty() ? name : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private JsonElement current(TraitSpec s, CompoundTag saved) {
        return switch (s.kind) {
            case SYNCHED -> {
                SynchedEntityData.DataItem<?> item = SynchedData.item(mob.getEntityData(), s.dataId);
                yield item == null ? null : TraitSpec.encode(item.getValue());
            }
            // A saved key missing from the tag gives null, which hides that row.
            case SAVED -> saved.contains(s.key) ? TraitSpec.encode(saved.get(s.key)) : null;
            // Identity always reads as the empty first choice, so it counts as changed only after
            // being stepped to the second.
            case IDENTITY -> new JsonPrimitive("");
        };
    }

    /** A trait that needs another trait's value shows only while that value is held. */
    private boolean shown(TraitSpec s) {
        Object need = s.requiredValue();
        SynchedEntityData.DataItem<?> other = need == null ? null : SynchedData.item(mob.getEntityData(), s.requiresId);
        // With no required value the trait always shows. Otherwise the item at requiresId must
        // exist and hold exactly that value, so previewing the other trait shows or hides this one
        // at once.
        return need == null || other != null && need.equals(other.getValue());
    }

    private List<TraitSpec> visible() {
        // Rebuilt on each draw and click, so the rows follow the mob's previewed values.
        return specs.stream().filter(s -> now.containsKey(s) && shown(s)).toList();
    }

    // ----- choosing -----

    /** Steps a trait's chosen value, and shows it on the mob. */
    void step(TraitSpec s, int dir) {
        JsonElement v = chosen.get(s);
        JsonElement next;
        if (s.slider) {
            // A float moves by a twentieth of its range per click and an int by 1, and the result
            // is clamped to min..max; a float slider from 0 to 1 moves 0.05 a click.
            double d = s.type == TraitSpec.Type.FLOAT ? (s.max - s.min) / 20 : 1;
            double x = Math.max(s.min, Math.min(s.max, v.getAsDouble() + dir * d));
            next = s.type == TraitSpec.Type.FLOAT ? new JsonPrimitive((float) x) : new JsonPrimitive((int) x);
        } else {
            if (s.values.isEmpty()) return;
            // A value not in the list has index -1, so stepping forward lands on the first choice;
            // floorMod wraps both ends, so stepping back from the first choice gives the last.
            next = s.values.get(Math.floorMod(s.values.indexOf(v) + dir, s.values.size()));
        }
        chosen.put(s, next);
        if (s.kind == TraitSpec.Kind.SYNCHED) preview(s.dataId, s.decode(next));
        // A twin id takes the same decoded value as the trait's own id.
        if (s.twinId >= 0) preview(s.twinId, s.decode(next));
    }

    private void preview(int dataId, Object value) {
        SynchedEntityData.DataItem<?> item = SynchedData.item(mob.getEntityData(), dataId);
        // An item that is missing or a value that decodes to null is left untouched.
        if (item == null || value == null) return;
        // Only the first value seen for an id is kept, so closing restores the value from before
        // any preview, however many steps were taken.
        before.putIfAbsent(dataId, item.getValue());
        set(mob.getEntityData(), item.getAccessor(), value);
    }

    @SuppressWarnings("unchecked")
    private static <T> void set(SynchedEntityData data, EntityDataAccessor<T> accessor, Object value) {
        // The cast is unchecked, so value must already be of the accessor's type.
        data.set(accessor, (T) value);
    }

    /** The chosen values that differ from the mob's, as changes for the server. */
    List<TraitEditorPackets.Change> changes() {
        List<TraitEditorPackets.Change> out = new ArrayList<>();
        for (TraitSpec s : specs) {
            JsonElement v = chosen.get(s);
            // Only traits whose chosen value differs from the value read at opening are sent.
            if (v == null || v.equals(now.get(s))) continue;
            if (s.kind == TraitSpec.Kind.IDENTITY) {
                // Identity sends a freshly made random UUID rather than the chosen text.
                out.add(new TraitEditorPackets.Change(TraitEditorPackets.IDENTITY, -1, UUID.randomUUID().toString(), "", 0));
            } else if (s.kind == TraitSpec.Kind.SAVED) {
                out.add(new TraitEditorPackets.Change(TraitEditorPackets.SAVED, -1, s.key, v.getAsString(), 0));
            } else {
                // A synched trait with a twin sends the same change under both ids.
                for (int id : s.twinId >= 0 ? new int[] {s.dataId, s.twinId} : new int[] {s.dataId}) {
                    out.add(switch (s.type) {
                        case INT -> new TraitEditorPackets.Change(TraitEditorPackets.INT, id, "", "", v.getAsInt());
                        case BYTE -> new TraitEditorPackets.Change(TraitEditorPackets.BYTE, id, "", "", v.getAsInt());
                        case BOOL -> new TraitEditorPackets.Change(TraitEditorPackets.BOOL, id, "", "", v.getAsBoolean() ? 1 : 0);
                        case FLOAT -> new TraitEditorPackets.Change(TraitEditorPackets.FLOAT, id, "", "", v.getAsFloat());
                        case HOLDER, OBJECT -> new TraitEditorPackets.Change(TraitEditorPackets.REGISTRY, id, v.getAsString(), "", 0);
                        // Any other synched type goes as a string change.
                        default -> new TraitEditorPackets.Change(TraitEditorPackets.STRING, id, v.getAsString(), "", 0);
                    });
                }
            }
        }
        return out;
    }

    void apply() {
        PacketDistributor.sendToServer(new TraitEditorPackets.Apply(mob.getId(), changes(),
                scale == scaleWas ? Float.NaN : scale));
        // Closing runs removed, which puts the preview back and sends Close after the Apply
        // packet.
        onClose();
    }

    // ----- drawing and clicks -----

    private String value(TraitSpec s) {
        JsonElement v = chosen.get(s);
        // Sliders show floats with two decimals and ints as plain numbers.
        if (s.slider) return s.type == TraitSpec.Type.FLOAT ? String.format(Locale.ROOT, "%.2f", v.getAsFloat()) : v.getAsString();
        int i = s.values.indexOf(v);
        // A value with no matching name shows as its JSON text.
        return i >= 0 && i < s.names.size() ? s.names.get(i) : v.toString();
    }

    @Override
    protected void draw(GuiGraphics g, int mouseX, int mouseY, float pt) {
        g.fill(0, 0, W, H, 0xFFE6E2F0);
        centered(g, mob.getDisplayName().getString(), W / 2, 8, INK);
        List<TraitSpec> rows = visible();
        // Draws every row from 0 to APPLY: the PAGE trait rows, then the pager, scale and apply
        // rows.
        for (int i = 0; i <= APPLY; i++) {
            int y = TOP + i * ROW, k = page * PAGE + i;
            // Shades the row under the mouse while the mouse is over the list.
            if (mouseX < LIST_W && mouseY >= y && mouseY < y + ROW) g.fill(4, y, LIST_W, y + ROW, 0x20000000);
            // Trait row i shows visible entry page * PAGE + i. Pages are (n - 1) / PAGE + 1, so 23
            // traits make 3 pages and no traits still make 1.
            String text = i < PAGE ? (k < rows.size() ? rows.get(k).label + ":  < " + value(rows.get(k)) + " >" : "")
                    : i == PAGER ? "< " + (page + 1) + " / " + ((rows.size() - 1) / PAGE + 1) + " >"
                    : i == SCALE ? Component.translatable("screen.natureworkshop.trait_editor.scale",
                            String.format(Locale.ROOT, "%.2f", scale)).getString()
                    : Component.translatable("screen.natureworkshop.trait_editor.apply").getString();
            text(g, text, 10, y + 3, INK);
        }
        g.fill(LIST_W + 4, TOP, W - 6, H - 8, 0xFFB8C8D8);
        // The picture scales with the chosen scale against the opening one, so going from 1 to 2
        // draws at 80 instead of 40; a starting scale under 0.5 counts as 0.5, which caps the
        // enlargement.
        LookProbe.drawMob(g, mob, LIST_W + 55, H / 2F + 10, 40 * scale / Math.max(0.5F, scaleWas), 200 + (age + pt) * 0.8F, pt);
    }

    @Override
    protected boolean clicked(double mx, double my, int button) {
        // A click at my 30 falls in row floor(6 / 14) = 0; clicks right of the list or outside
        // rows 0 to APPLY are not taken.
        int i = (int) Math.floor((my - TOP) / ROW);
        if (mx >= LIST_W || i < 0 || i > APPLY) return false;
        // Clicks in the right half of the list step forward, and clicks in the left half step
        // back.
        int dir = mx >= LIST_W / 2.0 ? 1 : -1;
        List<TraitSpec> rows = visible();
        if (i < PAGE) {
            // A blank trait row on the last page takes no click.
            if (page * PAGE + i >= rows.size()) return false;
            step(rows.get(page * PAGE + i), dir);
        } else if (i == PAGER) {
            page = Math.floorMod(page + dir, (rows.size() - 1) / PAGE + 1);
        } else if (i == SCALE) {
            // Scale moves 0.05 a click, is rounded to hundredths and stays within 0.0625 to 16:
            // 1.00 goes to 1.05, and 0.10 stepped down becomes 0.0625.
            scale = Math.max(0.0625F, Math.min(16F, Math.round((scale + dir * 0.05F) * 100F) / 100F));
        } else {
            apply();
        }
        return true;
    }

    @Override
    public void removed() {
        // The preview's values are put back; applied ones come back from the server, refused ones don't.
        new HashMap<>(before).forEach(this::preview);
        // The server is told the editor closed, whether or not apply ran.
        PacketDistributor.sendToServer(new TraitEditorPackets.Close());
        super.removed();
    }
}
