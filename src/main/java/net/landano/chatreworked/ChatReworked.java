/*
 * Holds the mod's id and shared logger, plus two separate setup entry points. init loads the
 * common config from the given path before registering commands and events. initNetworking sets up
 * the packet definitions and then registers them, in that fixed order.
 */
package net.landano.chatreworked;

import java.nio.file.Path;

import net.landano.chatreworked.common.comand.ModCommands;
import net.landano.chatreworked.common.event.ModEvents;
import net.landano.chatreworked.common.network.ModPacketRegistration;
import net.landano.chatreworked.common.network.ModPackets;
import net.landano.chatreworked.config.ModConfigs;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ChatReworked {
    public static final String MOD_ID = "chatreworked";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public static void init(Path configPath) {
        ModConfigs.initCommon(configPath);
        ModCommands.register();
        ModEvents.init();
    }

    public static void initNetworking() {
        ModPackets.init();
        ModPacketRegistration.registerPackets();
    }
}
