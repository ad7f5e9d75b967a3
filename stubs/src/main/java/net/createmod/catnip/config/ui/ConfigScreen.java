// Stand-in for the config UI library's base config screen: which mod's config is open.
package net.createmod.catnip.config.ui;

public abstract class ConfigScreen {
    /** The mod whose config screen is open. */
    public static String modID;

    protected ConfigScreen(String modID) {
        ConfigScreen.modID = modID;
    }
}
