// Stand-in for Minecraft's SynchedEntityData: an entity's synched values, one DataItem per accessor id.
// The host copies the server twin's changed values to the client twin with copyFrom.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();
    private final SyncedDataHolder entity;
    private final DataItem<?>[] itemsById;

    private SynchedEntityData(SyncedDataHolder entity, DataItem<?>[] itemsById) {
        this.entity = entity;
        this.itemsById = itemsById;
    }

    /** Ids follow on from those of the owner's superclasses. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> owner, EntityDataSerializer<T> serializer) {
        int id = lastId(owner) + 1;
        LAST_ID.put(owner, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    private static synchronized int lastId(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            Integer last = LAST_ID.get(c);
            if (last != null) return last;
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> accessor) {
        return (DataItem<T>) itemsById[accessor.id()];
    }

    public <T> T get(EntityDataAccessor<T> accessor) {
        return item(accessor).value;
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        DataItem<T> item = item(accessor);
        if (!Objects.equals(value, item.value)) {
            item.value = value;
            entity.onSyncedDataUpdated(accessor);
        }
    }

    /** The server twin's values as last taken: like the game, only values the server changed since are sent. */
    private Object[] taken;

    /** Takes every value of the server twin that changed since the last copy (all on the first), telling this entity of each (the host's sync). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void copyFrom(SynchedEntityData server) {
        boolean first = taken == null;
        if (first) taken = new Object[itemsById.length];
        for (int i = 0; i < itemsById.length && i < server.itemsById.length; i++) {
            DataItem item = itemsById[i];
            Object sent = server.itemsById[i].value;
            if (!first && Objects.equals(taken[i], sent)) continue;
            taken[i] = sent;
            if (!Objects.equals(item.value, sent)) {
                item.value = sent;
                entity.onSyncedDataUpdated(item.accessor);
            }
        }
    }

    public static class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        T value;

        public DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.value = value;
        }

        public EntityDataAccessor<T> getAccessor() {
            return accessor;
        }

        public T getValue() {
            return value;
        }
    }

    /** Collects each accessor's first value while the entity defines its data. */
    public static class Builder {
        private final SyncedDataHolder entity;
        private final DataItem<?>[] items;

        public Builder(SyncedDataHolder entity) {
            this.entity = entity;
            this.items = new DataItem<?>[lastId(entity.getClass()) + 1];
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (items[accessor.id()] != null) throw new IllegalArgumentException("Duplicate id value for " + accessor.id());
            items[accessor.id()] = new DataItem<>(accessor, value);
            return this;
        }

        public SynchedEntityData build() {
            for (int i = 0; i < items.length; i++)
                if (items[i] == null) throw new IllegalStateException("Entity " + entity.getClass() + " has not defined synched data value " + i);
            return new SynchedEntityData(entity, items);
        }
    }
}
