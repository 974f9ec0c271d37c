// Stand-in for Minecraft's ProfileComponent (intermediary class_9296): a game profile.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public record class_9296(GameProfile profile) {}
