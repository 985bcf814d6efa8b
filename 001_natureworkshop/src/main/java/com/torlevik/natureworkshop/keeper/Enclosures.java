/*
 * Stores the fenced areas of a server level, each a map from a packed column key to its walkable
 * surface height, together with display names, display numbers and a map from merged ids to the
 * ids that absorbed them. Painting runs from the screen handler edit through groundAt, which looks
 * up heights, to paint, which grows, creates or merges areas; erase shaves columns off and removes
 * areas left empty. A mob is tied by storing an area id in its persistent data. onTick and keep
 * then push it back inside each server tick, while beforeMove redirects steering that leads
 * outside. screen and near build the tags sent to the player's screen.
 */
package com.torlevik.natureworkshop.keeper;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.jetbrains.annotations.Nullable;

/** Saved enclosures of a level: each is a set of ground columns with their surface height.
 *  Older data stored as an outline of pegs is rasterised on load. */
@EventBusSubscriber(modid = "natureworkshop")
public class Enclosures extends SavedData {

    /**
     * One area: ground maps col(x, z) keys to surface heights and is changed in place by paint and
     * erase, so every holder of the record sees those edits.
     */
    public record Enclosure(int id, Long2IntOpenHashMap ground) {
        public boolean contains(double x, double z) {
            // Both coordinates are floored first, so x = -0.3 falls in column -1 rather than
            // column 0.
            return ground.containsKey(col(Mth.floor(x), Mth.floor(z)));
        }

        /** Centre of the nearest column inside, searched in square rings out to 12 blocks before
         *  falling back to every column. */
        public double[] nearestInside(double x, double z) {
            // Returns the first ring, counted by Chebyshev distance from the floored point, that
            // holds any column; within that ring the column whose centre is closest wins.
            int px = Mth.floor(x), pz = Mth.floor(z);
            for (int r = 0; r <= 12; r++) {
                double best = Double.MAX_VALUE;
                long near = Long.MIN_VALUE;
                for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
                    // Only cells on the perimeter of ring r are tested, so r = 0 checks just the
                    // point's own column and r = 1 checks its 8 neighbours.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    long c = col(px + dx, pz + dz);
                    if (!ground.containsKey(c)) continue;
                    double d = dist(c, x, z);
                    if (d < best) { best = d; near = c; }
                }
                // Long.MIN_VALUE marks that nothing was found in this ring; otherwise the result
                // is the centre of the chosen column, such as (4.5, -2.5) for column (4, -3).
                if (near != Long.MIN_VALUE) return new double[]{colX(near) + 0.5, colZ(near) + 0.5};
            }
            // No column lies within 12 rings, so every column is scanned and the one with the
            // smallest squared distance to its centre is chosen.
            double best = Double.MAX_VALUE;
            long near = 0;
            for (long c : ground.keySet()) {
                double d = dist(c, x, z);
                if (d < best) { best = d; near = c; }
            }
            return new double[]{colX(near) + 0.5, colZ(near) + 0.5};
        }

        /**
         * Squared distance from the point to the column centre, used only for comparisons, so the
         * square root is skipped.
         */
        private static double dist(long c, double x, double z) {
            double dx = colX(c) + 0.5 - x, dz = colZ(c) + 0.5 - z;
            return dx * dx + dz * dz;
        }

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putInt("Id", id);
            // Columns and heights are saved as parallel arrays, with index i pairing a key with
            // its height, in the map's own iteration order.
            long[] cols = new long[ground.size()];
            int[] ys = new int[cols.length];
            int i = 0;
            for (var e : ground.long2IntEntrySet()) {
                cols[i] = e.getLongKey();
                ys[i++] = e.getIntValue();
            }
            tag.putLongArray("Cols", cols);
            tag.putIntArray("Ys", ys);
            return tag;
        }

        public static Enclosure load(CompoundTag tag) {
            Long2IntOpenHashMap ground = new Long2IntOpenHashMap();
            // The column arrays take precedence; peg data is read only when no "Cols" entry
            // exists.
            if (tag.contains("Cols")) {
                long[] cols = tag.getLongArray("Cols");
                int[] ys = tag.getIntArray("Ys");
                // A height missing because "Ys" is shorter than "Cols" defaults to 0.
                for (int i = 0; i < cols.length; i++) ground.put(cols[i], i < ys.length ? ys[i] : 0);
            } else if (tag.contains("Pegs")) {
                // Older saves stored an outline of pegs; rasterise it into columns.
                List<double[]> pegs = new ArrayList<>();
                ListTag list = tag.getList("Pegs", Tag.TAG_COMPOUND);
                for (int i = 0; i < list.size(); i++) {
                    CompoundTag t = list.getCompound(i);
                    // Each peg is held as {x, z, y}, so index 1 is z and index 2 is height,
                    // matching what fill reads.
                    pegs.add(new double[]{t.getDouble("X"), t.getDouble("Z"), t.getDouble("Y")});
                }
                fill(pegs, ground);
            }
            return new Enclosure(tag.getInt("Id"), ground);
        }

        /** Rasterise a peg outline: every column whose centre sits inside, at the average height
         *  of the pegs, up to MAX columns. */
        private static void fill(List<double[]> pegs, Long2IntOpenHashMap ground) {
            // Fewer than three pegs form no polygon, so ground stays empty, and Enclosures.load
            // then drops the area.
            if (pegs.size() < 3) return;
            double x0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, z0 = Double.MAX_VALUE, z1 = -Double.MAX_VALUE, y = 0;
            for (double[] p : pegs) {
                x0 = Math.min(x0, p[0]); x1 = Math.max(x1, p[0]);
                z0 = Math.min(z0, p[1]); z1 = Math.max(z1, p[1]);
                // Running average of peg heights: pegs at 64, 64 and 65 give 64.33, which rounds
                // to 64 when columns are stored.
                y += p[2] / pegs.size();
            }
            // Only columns inside the floored bounding box of the pegs are tested.
            for (int x = Mth.floor(x0); x <= Mth.floor(x1); x++) for (int z = Mth.floor(z0); z <= Mth.floor(z1); z++) {
                boolean in = false;
                double px = x + 0.5, pz = z + 0.5;
                // Even-odd ray test: j trails i, so each edge (j, i) is visited once, including
                // the closing edge from the last peg back to the first.
                for (int i = 0, j = pegs.size() - 1; i < pegs.size(); j = i++) {
                    double[] a = pegs.get(i), b = pegs.get(j);
                    // The edge toggles the state when it straddles the row through the column
                    // centre and crosses that row to the right of the centre; straddling
                    // guarantees a[1] != b[1], so the division is never by zero.
                    if ((a[1] > pz) != (b[1] > pz) && px < (b[0] - a[0]) * (pz - a[1]) / (b[1] - a[1]) + a[0]) in = !in;
                }
                // Once MAX columns are stored, further inside columns are skipped.
                if (in && ground.size() < MAX) ground.put(col(x, z), (int) Math.round(y));
            }
        }
    }

    /**
     * Live areas by id; only ids in this map count as live for saving names and numbers and for
     * choosing free numbers.
     */
    private final Map<Integer, Enclosure> all = new HashMap<>();
    /** Display names and numbers of areas, keyed by id. */
    private final Map<Integer, String> names = new HashMap<>();
    /**
     * Display numbers by id; entries whose id is no longer live are ignored when picking new
     * numbers and are not saved.
     */
    private final Map<Integer, Integer> numbers = new HashMap<>();
    /**
     * Next id to hand out; it only grows and is saved, so ids are not reused, and load keeps it at
     * least 1 so 0 can mean untied.
     */
    private int next = 1;
    /** Merged ids, old to current, so collared animals follow the surviving area. */
    private final Map<Integer, Integer> joined = new HashMap<>();
    /**
     * Key in an entity's persistent data holding the id of the area it is tied to.
     */
    private static final String TIED = "terrariums:enclosure";
    /**
     * Column cap per area, applied by peg rasterising and by paint when adding new columns.
     */
    public static final int MAX = 16384;


    public static long col(int x, int z) {
        // Packs x into the high 32 bits and z into the low 32; the mask stops a negative z from
        // sign-extending over x. Example: col(1, -1) is 0x00000001FFFFFFFF.
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    public static int colX(long c) {
        // Arithmetic shift restores x with its sign: 0x00000001FFFFFFFF gives 1.
        return (int) (c >> 32);
    }

    public static int colZ(long c) {
        // Truncating to int keeps the low 32 bits, so 0x00000001FFFFFFFF gives -1.
        return (int) c;
    }

    public static final String NAME = "terrariums_enclosures";

    public static Enclosures get(ServerLevel level) {
        // Loads the saved data under NAME, or creates an empty instance the first time the level
        // asks for it.
        return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(Enclosures::new, Enclosures::load, null), NAME);
    }

    public static Enclosures load(CompoundTag tag, HolderLookup.Provider registries) {
        Enclosures e = new Enclosures();
        // A missing "Next" reads as 0 and is raised to 1.
        e.next = Math.max(1, tag.getInt("Next"));
        ListTag list = tag.getList("All", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            Enclosure one = Enclosure.load(list.getCompound(i));
            // Areas that load with no columns, such as peg outlines with fewer than three pegs,
            // are discarded.
            if (!one.ground().isEmpty()) e.all.put(one.id(), one);
        }
        CompoundTag names = tag.getCompound("Names");
        for (String k : names.getAllKeys()) {
            // Map keys are decimal ids; keys that do not parse are skipped.
            try { e.names.put(Integer.parseInt(k), names.getString(k)); } catch (NumberFormatException ignored) {}
        }
        CompoundTag numbers = tag.getCompound("Numbers");
        for (String k : numbers.getAllKeys()) {
            try { e.numbers.put(Integer.parseInt(k), numbers.getInt(k)); } catch (NumberFormatException ignored) {}
        }
        CompoundTag joined = tag.getCompound("Joined");
        for (String k : joined.getAllKeys()) {
            try { e.joined.put(Integer.parseInt(k), joined.getInt(k)); } catch (NumberFormatException ignored) {}
        }
        return e;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("Next", next);
        CompoundTag names = new CompoundTag();
        // Names and numbers are written only for live areas, so entries for merged, erased or
        // deleted ids disappear after a reload.
        for (var e : this.names.entrySet()) if (all.containsKey(e.getKey())) names.putString(String.valueOf(e.getKey()), e.getValue());
        tag.put("Names", names);
        CompoundTag numbers = new CompoundTag();
        for (var e : this.numbers.entrySet()) if (all.containsKey(e.getKey())) numbers.putInt(String.valueOf(e.getKey()), e.getValue());
        tag.put("Numbers", numbers);
        ListTag list = new ListTag();
        for (Enclosure e : all.values()) list.add(e.save());
        tag.put("All", list);
        CompoundTag joined = new CompoundTag();
        // Merge links are all kept, even when their target is gone, so old ids on tied mobs can
        // still be followed.
        for (var e : this.joined.entrySet()) joined.putInt(String.valueOf(e.getKey()), e.getValue());
        tag.put("Joined", joined);
        return tag;
    }

    public Collection<Enclosure> all() {
        return all.values();
    }

    @Nullable
    public Enclosure get(int id) {
        // Follows merge links until a live id is reached, for at most 64 hops so a cycle cannot
        // spin forever. Example: with 5→3 and 3→2, and 2 live, get(5) returns area 2.
        for (int hops = 0; hops < 64 && !all.containsKey(id) && joined.containsKey(id); hops++) id = joined.get(id);
        return all.get(id);
    }

    @Nullable
    public Enclosure at(double x, double z) {
        // Returns the first area holding the column, in hash-map order.
        for (Enclosure e : all.values()) if (e.contains(x, z)) return e;
        return null;
    }

    /** Grow or create. Cells touching several areas merge them into the one with the lowest id. */
    @Nullable
    public Enclosure paint(Map<Long, Integer> cells) {
        // A sorted set, so first() is the lowest touching id, which survives the merge.
        java.util.TreeSet<Integer> touching = new java.util.TreeSet<>();
        for (long c : cells.keySet()) {
            int x = colX(c), z = colZ(c);
            // A cell touches an area when its own column or one of its four edge neighbours is in
            // it; diagonal contact does not count.
            for (Enclosure e : all.values()) if (touching.contains(e.id())) continue;
            else if (e.ground().containsKey(c) || e.ground().containsKey(col(x + 1, z)) || e.ground().containsKey(col(x - 1, z)) || e.ground().containsKey(col(x, z + 1)) || e.ground().containsKey(col(x, z - 1))) touching.add(e.id());
        }
        Enclosure into;
        if (touching.isEmpty()) {
            // No area touched: a new one gets the next id and a display number straight away.
            into = new Enclosure(next++, new Long2IntOpenHashMap());
            all.put(into.id(), into);
            number(into.id());
        } else {
            into = all.get(touching.first());
            // Every touching id except the lowest is folded into it, and the old id is recorded in
            // joined so get and onTick move tied mobs to the survivor.
            for (int other : touching.tailSet(touching.first(), false)) {
                Enclosure e = all.remove(other);
                numbers.remove(other);
                if (e == null) continue;
                into.ground().putAll(e.ground());
                joined.put(other, into.id());
            }
        }
        // New columns beyond MAX are dropped.
        for (var c : cells.entrySet()) {
            // When the area already holds MAX columns, the first new column ends the loop, so
            // later cells, even ones already present, are not updated.
            if (into.ground().size() >= MAX && !into.ground().containsKey((long) c.getKey())) break;
            into.ground().put((long) c.getKey(), (int) c.getValue());
        }
        setDirty();
        return into;
    }

    /** The display number of an area: on first request, the smallest one not held by another
     *  live area. */
    public int number(int id) {
        // A number, once given, stays with the id until the area is merged away, erased or
        // deleted.
        Integer known = numbers.get(id);
        if (known != null) return known;
        Set<Integer> used = new HashSet<>();
        // Only numbers of live areas are taken, so a freed number is reused: with 1 and 3 in use,
        // the next area gets 2.
        for (var e : numbers.entrySet()) if (all.containsKey(e.getKey())) used.add(e.getValue());
        int n = 1;
        while (used.contains(n)) n++;
        // The number is stored and saved so it stays stable across later calls.
        numbers.put(id, n);
        setDirty();
        return n;
    }

    public String name(int id) {
        return names.getOrDefault(id, "");
    }

    public void rename(int id, String name) {
        // Surrounding whitespace is stripped and the name is cut to 32 characters; a blank name
        // removes the entry, and name() then returns "".
        String n = name.strip();
        if (n.length() > 32) n = n.substring(0, 32);
        if (n.isEmpty()) names.remove(id); else names.put(id, n);
        setDirty();
    }

    public void delete(int id) {
        // Resolves through merge links, so deleting by an old merged id removes the area that
        // absorbed it.
        Enclosure e = get(id);
        if (e == null) return;
        all.remove(e.id());
        names.remove(e.id());
        numbers.remove(e.id());
        setDirty();
    }

    /** Columns shaved off by an eraser: an area reduced to nothing is simply gone. */
    public void erase(Collection<Long> cols) {
        List<Integer> empty = new ArrayList<>();
        for (Enclosure e : all.values()) {
            // The columns are removed from every area, not just one.
            for (long c : cols) e.ground().remove(c);
            if (e.ground().isEmpty()) empty.add(e.id());
        }
        // Emptied areas are removed after the loop, since all is being iterated above.
        for (int id : empty) { all.remove(id); numbers.remove(id); }
        setDirty();
    }

    public static int tiedTo(Entity e) {
        // getInt yields 0 for a missing key, so 0 means untied.
        return e.getPersistentData().getInt(TIED);
    }

    public static void tie(Entity e, int id) {
        // Any id of 0 or less clears the tie instead of storing it.
        if (id <= 0) e.getPersistentData().remove(TIED);
        else e.getPersistentData().putInt(TIED, id);
    }

    // -- holding them in --------------------------------------------------------------------

    @SubscribeEvent
    public static void onTick(EntityTickEvent.Post event) {
        var entity = event.getEntity();
        // Runs only on the server, and only for mobs that are neither riding nor leashed.
        if (entity.level().isClientSide || !(entity instanceof Mob mob) || mob.isPassenger() || mob.isLeashed()) return;
        int id = tiedTo(mob);
        if (id <= 0) return;
        // get resolves merge links, so a mob tied to a merged id gets the surviving area here.
        Enclosure e = get((ServerLevel) mob.level()).get(id);
        if (e == null) {
            // Its area is gone: untie it.
            tie(mob, 0);
            return;
        }
        // Rewrites the stored id so later ticks skip the merge lookup.
        if (e.id() != id) tie(mob, e.id()); // joined: follow the surviving area
        keep(mob, e);
    }

    /** How many times in a row a mob has steered outside its area, and the inside point it is
     *  sent to for 60 ticks after pressing too long. */
    private static final Map<Mob, Integer> PRESSING = new java.util.WeakHashMap<>();
    /**
     * An inside point a mob is steered to until game time reaches until.
     */
    private record Detour(double x, double z, long until) {}
    /**
     * Weak keys, as with the press counter, so removed mobs do not stay reachable through these
     * static maps, which are shared by every level.
     */
    private static final Map<Mob, Detour> DETOURS = new java.util.WeakHashMap<>();

    /** Runs before the move control steers: a wanted position outside the mob's area is
     *  redirected to a point inside. */
    public static void beforeMove(Mob mob) {
        // Same server-side, passenger and leash checks as onTick, so both paths act on the same
        // mobs.
        if (mob.level().isClientSide || mob.isPassenger() || mob.isLeashed()) return;
        int id = tiedTo(mob);
        if (id <= 0) return;
        Enclosure e = get((ServerLevel) mob.level()).get(id);
        // Acts only while the mob stands inside; a mob already outside is handled by keep.
        if (e == null || !e.contains(mob.getX(), mob.getZ())) return;
        var move = mob.getMoveControl();
        // The wanted position of a pathfinding mob is only the next node; check the final
        // target of the path as well.
        BlockPos target = mob.getNavigation().getTargetPos();
        // Steering counts as off when the wanted position is outside, or when an unfinished path
        // ends outside.
        boolean off = (move.hasWanted() && !e.contains(move.getWantedX(), move.getWantedZ()))
            || (target != null && !mob.getNavigation().isDone()
                && !e.contains(target.getX() + 0.5, target.getZ() + 0.5));
        if (!off) {
            // The counter resets only while the mob is actively moving inside; an idle mob keeps
            // its count.
            if (move.hasWanted() || !mob.getNavigation().isDone()) PRESSING.remove(mob);
            return;
        }
        long now = mob.level().getGameTime();
        // Counts consecutive off-steering calls: calls 1 to 10 pass, and the 11th exceeds 10 and
        // forces a detour.
        if (PRESSING.merge(mob, 1, Integer::sum) > 10) {
            PRESSING.remove(mob);
            // Pressing too long: stop the running move goals and the path.
            mob.goalSelector.getAvailableGoals().stream()
                .filter(g -> g.isRunning() && g.getFlags().contains(Goal.Flag.MOVE))
                .toList().forEach(WrappedGoal::stop);
            mob.getNavigation().stop();
            // Of a few sampled columns inside, head for the farthest one.
            long[] cols = e.ground().keySet().toLongArray();
            // Seven random columns are sampled, the first plus six tries, and the one farthest
            // from the mob is kept.
            long pick = cols[mob.getRandom().nextInt(cols.length)];
            for (int tries = 0; tries < 6; tries++) {
                long c = cols[mob.getRandom().nextInt(cols.length)];
                double dx = colX(c) + 0.5 - mob.getX(), dz = colZ(c) + 0.5 - mob.getZ();
                double px = colX(pick) + 0.5 - mob.getX(), pz = colZ(pick) + 0.5 - mob.getZ();
                if (dx * dx + dz * dz > px * px + pz * pz) pick = c;
            }
            // The detour stays valid for 60 game ticks.
            DETOURS.put(mob, new Detour(colX(pick) + 0.5, colZ(pick) + 0.5, now + 60));
        }
        // Only a wanted position that lies outside is replaced; a wanted position inside is left
        // alone.
        if (move.hasWanted() && !e.contains(move.getWantedX(), move.getWantedZ())) {
            Detour d = DETOURS.get(mob);
            // The detour is used while unexpired and still inside, since erasing may have removed
            // its column; otherwise the nearest inside column is used.
            if (d != null && d.until() > now && e.contains(d.x(), d.z()))
                move.setWantedPosition(d.x(), move.getWantedY(), d.z(), move.getSpeedModifier());
            else {
                double[] in = e.nearestInside(move.getWantedX(), move.getWantedZ());
                move.setWantedPosition(in[0], move.getWantedY(), in[1], move.getSpeedModifier());
            }
        }
    }

    /**
     * Called every tick from onTick for a tied mob, after its area has been resolved.
     */
    static void keep(Mob mob, Enclosure e) {
        double x = mob.getX(), z = mob.getZ();
        var v = mob.getDeltaMovement();
        if (e.contains(x, z)) {
            // Inside but moving out: drop the component of the motion that crosses the edge, so
            // the animal slides along the fence.
            double vx = v.x, vz = v.z;
            // Looks three ticks of motion ahead on each axis: at x = 10.5 with vx = 0.2 and the
            // edge at x = 11, 10.5 + 0.6 = 11.1 lies outside, so vx drops to 0.
            if (!e.contains(x + vx * 3, z)) vx = 0;
            if (!e.contains(x, z + vz * 3)) vz = 0;
            // Both axes stay in on their own but the combined step leaves, so one component is
            // dropped.
            if (vx != 0 && vz != 0 && !e.contains(x + vx * 3, z + vz * 3)) {
                // Only the diagonal leaves: drop the smaller component.
                if (Math.abs(vx) < Math.abs(vz)) vx = 0; else vz = 0;
            }
            // Velocity is written back only when a component was actually cleared.
            if (vx != v.x || vz != v.z) mob.setDeltaMovement(vx, v.y, vz);
            return;
        }
        // Outside: move back when far, otherwise push toward the nearest column inside.
        double[] in = e.nearestInside(x, z);
        double dx = in[0] - x, dz = in[1] - z;
        double d = Math.sqrt(dx * dx + dz * dz);
        mob.getNavigation().stop();
        // Farther than 3 blocks the mob is moved straight to the nearest inside centre; closer, it
        // gets 0.18 blocks per tick toward it. A distance under 1e-4 is skipped to avoid dividing
        // by nearly zero.
        if (d > 3.0) {
            mob.moveTo(in[0], mob.getY(), in[1], mob.getYRot(), mob.getXRot());
        } else if (d > 1.0e-4) {
            mob.setDeltaMovement(dx / d * 0.18, v.y, dz / d * 0.18);
        }
    }

    // -- painting --------------------------------------------------------------------------

    /** The walkable surface of a column near a known height, or null where there is nothing solid
     *  from 6 blocks above to 24 blocks below it. */
    @Nullable
    public static Integer groundAt(Level level, int x, int z, int near) {
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        // Scans 31 blocks top-down, from near + 6 to near - 24, so the highest surface in that
        // window wins.
        for (int y = near + 6; y >= near - 24; y--) {
            at.set(x, y, z);
            BlockState here = level.getBlockState(at);
            if (here.isAir()) continue;
            // Non-air blocks with no collision and no fluid, such as plants, are passed over.
            if (!here.getCollisionShape(level, at).isEmpty() || !here.getFluidState().isEmpty()) {
                // Solid blocks and fluids both count as a surface when open space is above.
                BlockState over = level.getBlockState(at.above());
                // The stored height is the first open block, one above the solid or fluid block.
                if (over.getCollisionShape(level, at.above()).isEmpty()) return y + 1;
            }
        }
        return null;
    }

    /** Flood fill of walkable columns from a start column, within reach of it and up to limit
     *  columns. */
    public static Map<Long, Integer> fill(Level level, int x0, int z0, int near, int limit, int reach) {
        // Breadth-first fill from the start column; the size limit is checked only when a column
        // is dequeued, so the result can exceed limit by up to three.
        Map<Long, Integer> out = new HashMap<>();
        Integer g0 = groundAt(level, x0, z0, near);
        if (g0 == null) return out;
        ArrayDeque<long[]> queue = new ArrayDeque<>();
        // Queue entries are {x, z, surface height}, so each neighbour is searched near its
        // parent's height.
        queue.add(new long[]{x0, z0, g0});
        out.put(col(x0, z0), g0);
        while (!queue.isEmpty() && out.size() < limit) {
            long[] c = queue.poll();
            for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                int nx = (int) c[0] + d[0], nz = (int) c[1] + d[1];
                // Reach is a square of half-width reach around the start; columns already taken
                // are not revisited.
                if (Math.abs(nx - x0) > reach || Math.abs(nz - z0) > reach || out.containsKey(col(nx, nz))) continue;
                // Searching near the parent's height lets the fill follow slopes, since the
                // 31-block window moves with the ground.
                Integer g = groundAt(level, nx, nz, (int) c[2]);
                // At most one block of rise or fall per step.
                if (g == null || Math.abs(g - (int) c[2]) > 1) continue;
                // Skip columns standing on blocks taller than a full block, such as fences and walls.
                BlockPos under = new BlockPos(nx, g - 1, nz);
                var shape = level.getBlockState(under).getCollisionShape(level, under);
                // A collision top above 1 marks a tall block, such as a fence at 1.5, and the
                // column is skipped.
                if (!shape.isEmpty() && shape.max(Direction.Axis.Y) > 1) continue;
                out.put(col(nx, nz), g);
                queue.add(new long[]{nx, nz, g});
            }
        }
        return out;
    }

    /** The fence screen: nearby areas with their names, numbers, tied mobs and a count of untied
     *  animals inside, plus the held item's settings. */
    static CompoundTag screen(ServerPlayer player) {
        // Starts from the nearby-areas tag and adds names, numbers and mobs to each listed area.
        CompoundTag data = near(player);
        data.putString("Kind", "fence");
        var held = InvisibleFenceItem.held(player);
        // Brush and mode read 0 when no fence item is held.
        data.putInt("Brush", held.isEmpty() ? 0 : InvisibleFenceItem.brush(held));
        data.putInt("Mode", held.isEmpty() ? 0 : InvisibleFenceItem.mode(held));
        Enclosures enclosures = get(player.serverLevel());
        var all = data.getList("All", Tag.TAG_COMPOUND);
        for (int i = 0; i < all.size(); i++) {
            CompoundTag a = all.getCompound(i);
            int id = a.getInt("Id");
            a.putString("Name", enclosures.name(id));
            // number assigns and saves a number for an area that has none yet.
            a.putInt("Number", enclosures.number(id));
            // Mobs within 96 blocks tied to this area, and untied animals standing in it.
            Enclosure e = enclosures.get(id);
            ListTag tied = new ListTag();
            int loose = 0;
            // Mobs are searched in a box inflated by 96 around the player; tied mobs are listed
            // wherever they stand, while untied mobs are counted only if Keepers.animal accepts
            // them and they stand in the area.
            if (e != null) for (var m : player.serverLevel().getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(96))) {
                if (tiedTo(m) == id) {
                    CompoundTag t = new CompoundTag();
                    t.putInt("Id", m.getId());
                    t.putString("Name", m.getDisplayName().getString());
                    // Position sent as a packed column key, the same format as the area data.
                    t.putLong("At", col(m.getBlockX(), m.getBlockZ()));
                    tied.add(t);
                } else if (tiedTo(m) <= 0 && Keepers.animal(m) && e.contains(m.getX(), m.getZ())) {
                    loose++;
                }
            }
            a.put("Tied", tied);
            a.putInt("Loose", loose);
        }
        return data;
    }

    /**
     * Dispatches on "Op", then always reopens the screen with freshly built data, even for unknown
     * ops.
     */
    static void edit(ServerPlayer player, CompoundTag data) {
        ServerLevel level = player.serverLevel();
        Enclosures all = get(level);
        switch (data.getString("Op")) {
            case "paint", "erase" -> {
                // Heights are looked up here rather than trusted; only columns within 64 blocks
                // of the player are taken, at most 1024 of them.
                Map<Long, Integer> cells = new HashMap<>();
                List<Long> cols = new ArrayList<>();
                boolean paint = data.getString("Op").equals("paint");
                for (long c : data.getLongArray("Cols")) {
                    // Columns more than 64 blocks from the player on either axis are dropped.
                    if (Math.abs(colX(c) - player.getBlockX()) > 64 || Math.abs(colZ(c) - player.getBlockZ()) > 64) continue;
                    if (paint) {
                        // Heights are searched near the player's block Y, so only ground within
                        // the groundAt window around that level can be painted.
                        Integer g = groundAt(level, colX(c), colZ(c), player.getBlockY());
                        if (g != null) cells.put(c, g);
                        // The 1024 cap counts only columns with ground for painting, but every
                        // in-range column for erasing.
                        if (cells.size() >= 1024) break;
                    } else {
                        cols.add(c);
                        if (cols.size() >= 1024) break;
                    }
                }
                if (paint) {
                    // A paint with no usable columns is skipped, so no empty area is created.
                    if (!cells.isEmpty()) all.paint(cells);
                } else all.erase(cols);
            }
            case "name" -> all.rename(data.getInt("Id"), data.getString("Name"));
            case "delete" -> all.delete(data.getInt("Id"));
            case "untie" -> {
                Entity e = level.getEntity(data.getInt("Entity"));
                // Untying requires the entity to be within 128 blocks (squared distance under 128
                // * 128).
                if (e != null && e.distanceToSqr(player) < 128 * 128) tie(e, 0);
            }
            case "tieall" -> {
                Enclosure e = all.get(data.getInt("Id"));
                if (e != null) for (var m : level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(96))) {
                    // Ties untied mobs that Keepers.animal accepts and that stand in the area,
                    // within a 96-block box around the player.
                    if (tiedTo(m) <= 0 && Keepers.animal(m) && e.contains(m.getX(), m.getZ())) {
                        tie(m, e.id());
                        InvisibleFenceItem.collar(level, m);
                    }
                }
            }
            case "settings" -> {
                var held = InvisibleFenceItem.held(player);
                if (!held.isEmpty()) InvisibleFenceItem.settings(held, data.getInt("Brush"), data.getInt("Mode"));
            }
            default -> {}
        }
        Keepers.open(player, screen(player));
    }

    /** Areas with a column within 128 blocks of the player, and the ids of tied mobs within 64. */
    static CompoundTag near(ServerPlayer player) {
        CompoundTag data = new CompoundTag();
        data.putString("Kind", "enclosures");
        ListTag list = new ListTag();
        int px = player.getBlockX(), pz = player.getBlockZ();
        for (Enclosure e : get(player.serverLevel()).all()) {
            // One column within 128 blocks on both axes is enough to send the whole area's saved
            // tag, once, because of the break.
            for (long c : e.ground().keySet()) if (Math.abs(colX(c) - px) <= 128 && Math.abs(colZ(c) - pz) <= 128) {
                list.add(e.save());
                break;
            }
        }
        data.put("All", list);
        List<Integer> tied = new ArrayList<>();
        // Ids of tied mobs within a 64-block box around the player.
        for (var m : player.serverLevel().getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(64), m -> tiedTo(m) > 0)) tied.add(m.getId());
        data.putIntArray("Tied", tied);
        return data;
    }
}
