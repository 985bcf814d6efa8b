package com.torlevik.natureworkshop.traiteditor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.syncher.SynchedEntityData;

import org.jetbrains.annotations.Nullable;

/** Every data item an entity syncs, read from the items array SynchedEntityData keeps by id. */
public final class SynchedData {

  private SynchedData() {}

  /** The array field of SynchedEntityData, found once by its type. */
  private static Field byId;

  private static SynchedEntityData.DataItem<?>[] array(SynchedEntityData data) {
    try {
      if (byId == null) {
        for (Field f : SynchedEntityData.class.getDeclaredFields()) {
          if (f.getType() == SynchedEntityData.DataItem[].class) {
            f.setAccessible(true);
            byId = f;
          }
        }
      }
      return byId == null ? new SynchedEntityData.DataItem<?>[0] : (SynchedEntityData.DataItem<?>[]) byId.get(data);
    } catch (ReflectiveOperationException | RuntimeException e) {
      return new SynchedEntityData.DataItem<?>[0];
    }
  }

  /** The item with this data id, or null if the entity has none. */
  public static @Nullable SynchedEntityData.DataItem<?> item(SynchedEntityData data, int dataId) {
    SynchedEntityData.DataItem<?>[] all = array(data);
    return dataId >= 0 && dataId < all.length ? all[dataId] : null;
  }

  public static List<SynchedEntityData.DataItem<?>> items(SynchedEntityData data) {
    List<SynchedEntityData.DataItem<?>> out = new ArrayList<>();
    for (SynchedEntityData.DataItem<?> item : array(data)) {
      if (item != null) out.add(item);
    }
    return out;
  }
}
