// Stand-in for Minecraft's Minecraft: the client's state (level, player, open screen, hit result) and its managers; no window, no GL.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;

/**
 * Built once by the host, the constructor makes itself the instance getInstance returns and binds
 * the main render target for writing.
 */
public class Minecraft {
    /**
     * Fixed at false here, whereas Minecraft sets it from the running operating system.
     */
    public static final boolean ON_OSX = false;
    private static Minecraft instance;

    public final File gameDirectory;
    public final Font font = new Font();
    public final Options options = new Options();
    @Nullable
    public ClientLevel level;
    @Nullable
    public LocalPlayer player;
    @Nullable
    public Screen screen;
    @Nullable
    public HitResult hitResult;

    private final Window window = new Window(854, 480, 2);
    private final RenderTarget mainTarget = new RenderTarget(854, 480);
    private final Map<ResourceLocation, TextureAtlas> atlases = new HashMap<>();
    private final TextureManager textures = new TextureManager();
    private final BlockColors blockColors = new BlockColors();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher(atlas(InventoryMenu.BLOCK_ATLAS));
    private final EntityRenderDispatcher entityRenderer = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderer = new BlockEntityRenderDispatcher(font);
    private final RenderBuffers buffers = new RenderBuffers();
    private final SoundManager sounds = new SoundManager();
    private final ResourceManager resources = new ResourceManager("assets");

    /** Made by the host; the newest one is the instance. */
    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
        mainTarget.bindWrite(true);
    }

    public static Minecraft getInstance() { return instance; }

    /** Closes the open screen (removed) and opens the new one at the window's gui-scaled size. */
    public void setScreen(@Nullable Screen next) {
        // Null leaves no screen open here; Minecraft instead opens its title screen when no level
        // is loaded.
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** One client tick: the tick events around the open screen's tick. */
    public void tick() {
        // Only the screen ticks here; Minecraft's tick also runs the level, the player and much
        // more.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public RenderTarget getMainRenderTarget() { return mainTarget; }

    public TextureManager getTextureManager() { return textures; }

    private TextureAtlas atlas(ResourceLocation id) { return atlases.computeIfAbsent(id, k -> new TextureAtlas()); }

    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) { return atlas(atlas); }

    public BlockColors getBlockColors() { return blockColors; }

    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }

    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderer; }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderer; }

    public RenderBuffers renderBuffers() { return buffers; }

    public SoundManager getSoundManager() { return sounds; }

    public ResourceManager getResourceManager() { return resources; }
}
