package com.torlevik.natureworkshop.keeper.client;

import com.torlevik.natureworkshop.zoo.ZooPackets;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.network.PacketDistributor;

/** The keeper's books and tools, client side. */
public final class KeeperClient {

    private KeeperClient() {}

    /** Opens or updates whatever the server's message asks for, by its Kind. */
    public static void opened(CompoundTag data) {
        Minecraft mc = Minecraft.getInstance();
        // A Kind not listed here is ignored.
        switch (data.getString("Kind")) {
            case "clip" -> mc.setScreen(new WingClipperScreen(
                    data.getInt("Entity"), data.getBoolean("Free"), data.getInt("Y"), data.getInt("Ground")));
            case "netted" -> NetView.netted(data);
            case "breeding" -> mc.setScreen(new BreedingChartScreen(
                    data.getInt("Entity"), data.getBoolean("Breeds"), data.getBoolean("Lays")));
            case "fence" -> {
                // An open fence screen is updated in place, not reopened, so it keeps its state.
                if (mc.screen instanceof FenceScreen open) open.read(data);
                else mc.setScreen(new FenceScreen(data));
            }
            case "enclosures" -> FenceView.enclosures(data);
            default -> {}
        }
    }

    /** Tell the server the keeper's screen has been let go. */
    public static void release() {
        // This goes out from BreedingChartScreen.removed(), once per close.
        CompoundTag data = new CompoundTag();
        data.putString("Kind", "release");
        send(data);
    }

    public static void send(CompoundTag data) {
        PacketDistributor.sendToServer(new ZooPackets.KeeperEdit(data));
    }
}
