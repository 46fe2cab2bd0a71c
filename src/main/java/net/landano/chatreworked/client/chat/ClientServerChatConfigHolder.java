/*
 * Static holder for chat settings sent by the server; the format starts null and the @everyone
 * permission starts at NOBODY.
 */
package net.landano.chatreworked.client.chat;

import net.landano.chatreworked.config.CommonConfig;

public class ClientServerChatConfigHolder {
    public static String playerMessageFormat = null;
    public static CommonConfig.AtEveryonePermission atEveryonePermission = CommonConfig.AtEveryonePermission.NOBODY;

}
