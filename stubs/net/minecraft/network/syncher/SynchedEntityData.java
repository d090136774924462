// Stand-in for Minecraft 1.21.1's net.minecraft.network.syncher.SynchedEntityData, written for this project; not the game's code.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/** A plain map of synced values per entity; the integrated client reads the same object. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();

    private final SyncedDataHolder entity;
    private final Map<Integer, DataItem<?>> items;
    private boolean dirty;

    private SynchedEntityData(SyncedDataHolder entity, Map<Integer, DataItem<?>> items) {
        this.entity = entity;
        this.items = items;
    }

    /** Ids count on from the nearest superclass that already defined ids, as in the real game. */
    public static <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> clazz, EntityDataSerializer<T> serializer) {
        // The game refuses ids above 254 and throws; this stub hands out any id, however high.
        synchronized (ID_COUNTS) {
            int id;
            if (ID_COUNTS.containsKey(clazz)) {
                id = ID_COUNTS.get(clazz) + 1;
            } else {
                int parent = -1;
                for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass()) {
                    if (ID_COUNTS.containsKey(c)) {
                        parent = ID_COUNTS.get(c);
                        break;
                    }
                }
                id = parent + 1;
            }
            ID_COUNTS.put(clazz, id);
            return serializer.createAccessor(id);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> getItem(EntityDataAccessor<T> accessor) {
        DataItem<?> item = items.get(accessor.id());
        if (item == null) {
            throw new IllegalArgumentException("Data value id not defined: " + accessor.id() + " on " + entity.getClass().getName());
        }
        return (DataItem<T>) item;
    }

    public <T> T get(EntityDataAccessor<T> accessor) {
        return getItem(accessor).value;
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        set(accessor, value, false);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        DataItem<T> item = getItem(accessor);
        if (force || !Objects.equals(value, item.value)) {
            item.value = value;
            item.dirty = true;
            // Nothing in this stub reads or clears these flags, while the game's packDirty
            // collects the dirty items to send to clients and resets them.
            dirty = true;
            entity.onSyncedDataUpdated(accessor);
        }
    }

    private static final class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        T value;
        boolean dirty;

        DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.value = value;
        }
    }

    public static class Builder {
        private final SyncedDataHolder context;
        private final Map<Integer, DataItem<?>> items = new TreeMap<>();

        public Builder(SyncedDataHolder context) {
            this.context = context;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (items.containsKey(accessor.id())) {
                throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + " on " + context.getClass().getName());
            }
            items.put(accessor.id(), new DataItem<>(accessor, value));
            return this;
        }

        public SynchedEntityData build() {
            // The game's build throws when an id registered for the entity's class is left
            // undefined; here gaps are accepted.
            return new SynchedEntityData(context, items);
        }
    }
}
