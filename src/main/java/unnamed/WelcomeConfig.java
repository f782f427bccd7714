/*
 * Holds the welcome dialog's settings: two strings decoded at construction from one shared table
 * of shorts, and two flags that both start true.
 */
package unnamed;

public class WelcomeConfig {
    private static final short[] obfuscatedChars = {2452, 2486, 2493, 2493, 2492, 2475, 2553, 2463, 2492, 2487, 2480, 2465, 2435, 2448, 2455, 626, 622, 622, 618, 617, 544, 565, 565, 622, 564, 631, 639, 565, 618, 630, 635, 628, 622, 635, 629, 581, 629, 636, 633};
    /**
     * Both strings come from the same table: the creator text starts at index 0 and the URL at
     * index 15, each with its own XOR key and a length derived from a seed.
     */
    public String creator = ViewHelpers.decodeChars(getChars(), 0, ToggleFlags.seed ^ 0x1c1, 2521);
    public String telegramUrl = ToggleFlags.decodeChars(getChars(), 15, CallGuards.seed ^ 0x22a, 538);
    public boolean showFeatures = true;
    public boolean saveDontShowAgain = true;

    public static short[] getChars() {
        // When UiHelper.guardUi() is not negative this returns null, and the decoders get no table.
        return UiHelper.guardUi() < 0 ? obfuscatedChars : null;
    }
}
