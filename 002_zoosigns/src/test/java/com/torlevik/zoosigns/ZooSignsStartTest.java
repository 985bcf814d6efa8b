package com.torlevik.zoosigns;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.StandInHost;

/** Zoo Signs starts on the host: loaded, registered under its ids and the old terrariums ones, and talking. */
class ZooSignsStartTest {
    /**
     * JUnit gives each test method a fresh folder, so the two host starts do not share files.
     */
    @TempDir
    Path dir;

    @Test
    void registersItsContentUnderItsIdsAndTheOldOnes() {
        StandInHost host = StandInHost.start(dir);
        assertEquals(List.of("zoosigns"), host.mods()); // this module's classpath holds no other mod
        ResourceLocation sign = ZooSigns.id("exhibit_sign");
        assertEquals(sign, BuiltInRegistries.BLOCK.getKey(Zoo.EXHIBIT_SIGN.get()));
        assertEquals(sign, BuiltInRegistries.ITEM.getKey(Zoo.EXHIBIT_SIGN_ITEM.get()));
        assertEquals(sign, BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(Zoo.EXHIBIT_SIGN_ENTITY.get()));
        assertEquals(ZooSigns.id("camera"), BuiltInRegistries.ITEM.getKey(Zoo.CAMERA.get()));
        assertEquals(ZooSigns.id("photo"), BuiltInRegistries.ITEM.getKey(Zoo.PHOTO.get()));
        assertSame(Zoo.PHOTO.get(), BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("terrariums", "photo")));
        assertSame(Zoo.EXHIBIT_SIGN.get(), BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("terrariums", "exhibit_sign")));
    }

    @Test
    void noticesReachThePlayerUnlessMessagesAreDisabled() {
        StandInHost host = StandInHost.start(dir);
        Notices.tell(host.player, Component.literal("hello"), true);
        assertEquals("hello", host.player.lastActionBar.getString());
        ZooSignsConfig.DISABLE_MESSAGES.set(true);
        // The flag is static config shared by every test; the finally block resets it so a failed
        // assertion cannot leave messages off for later tests.
        try {
            Notices.tell(host.player, Component.literal("hush"), false);
            assertNull(host.player.lastChat);
        } finally {
            ZooSignsConfig.DISABLE_MESSAGES.set(false);
        }
    }
}
