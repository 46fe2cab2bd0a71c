/*
 * Returns a fixed string naming the loader this build targets, with no other logic.
 */
package architectury_inject_chatreworked_common_94ed4301ca784885a448391f8144bbb3_16a50396cb22b7081a63f50140e92f976a7bb154c90f1262d6c46c97c63ade6dChatReworkedcommon122devjar;

public final class PlatformMethods {
   public static String getCurrentTarget() {
      return "neoforge";
   }
}
