/*
 * Declares the NeoForge config for MDFix and exposes it through static accessors. The static block
 * builds three categories: per-ship block limits with a limit message, per-player ship limits with
 * the owner-only disassembly and admin bypass settings, and the propeller launch fix with its
 * grace period. Getters read the current value of each setting. The setters and save() change a
 * value in memory and write the file only when SPEC reports it is loaded.
 */
package com.zalmetra.mdfix.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Конфигурационный файл MDFix.
 */
public final class MDFixConfig {

    /**
     * Assigned last in the static block, after every value has been defined and every category
     * popped.
     */
    public static final ModConfigSpec SPEC;

    // ---- Значения конфига ----
    private static final ModConfigSpec.IntValue     MAX_BLOCKS_PER_SHIP;
    /**
     * Has no setter here, so it changes only through the config file.
     */
    private static final ModConfigSpec.ConfigValue<String> BLOCK_LIMIT_MESSAGE;

    private static final ModConfigSpec.IntValue     MAX_SHIPS_PER_PLAYER;

    private static final ModConfigSpec.BooleanValue ALLOW_ONLY_OWNER_DISASSEMBLE;
    private static final ModConfigSpec.IntValue     BYPASS_ADMIN_LEVEL;

    private static final ModConfigSpec.BooleanValue FIX_PROPELLER_LAUNCH_GLITCH;
    private static final ModConfigSpec.IntValue     PROPELLER_GRACE_TICKS;

    static {
        // Each push below is matched by a pop, so every value is stored under its own category key
        // rather than nested inside the previous one.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // ================================================================
        // Категория: Лимиты блоков
        // ================================================================
        b.comment("Лимиты конструкций Sable / Aeronautics").push("blockLimits");

        // Default 2048 blocks, allowed range 0 to 1,000,000; per its own comment, 0 turns the
        // check off.
        MAX_BLOCKS_PER_SHIP = b
                .comment(
                        "Максимальное количество блоков на одном физическом корабле (SubLevel).",
                        "Блокирует обход лимита сборщика при достраивании блоков на уже летающую конструкцию.",
                        "0 = отключить проверку."
                )
                .defineInRange("maxBlocksPerShip", 2048, 0, 1_000_000);

        BLOCK_LIMIT_MESSAGE = b
                .comment("Сообщение при превышении лимита блоков")
                .define("blockLimitMessage", "Превышен максимальный лимит блоков конструкции!");

        b.pop();

        // ================================================================
        // Категория: Лимиты количества кораблей на игрока
        // ================================================================
        b.comment("Лимиты количества кораблей на игрока").push("shipCountLimits");

        // Default 3 ships, range 0 to 1000; 0 removes the limit.
        MAX_SHIPS_PER_PLAYER = b
                .comment(
                        "Максимальное количество одновременно активных физических конструкций на одного игрока.",
                        "0 = отключить ограничение."
                )
                .defineInRange("maxShipsPerPlayer", 3, 0, 1000);

        ALLOW_ONLY_OWNER_DISASSEMBLE = b
                .comment("Разрешать разбирать физическую конструкцию рычагом только её владельцу или администрации.")
                .define("allowOnlyOwnerDisassemble", true);

        // Default 7, range 1 to 10, and no setter here, so only the file changes it.
        BYPASS_ADMIN_LEVEL = b
                .comment("Минимальный уровень админки для обхода лимита конструкций (по умолчанию 7).")
                .defineInRange("bypassAdminLevel", 7, 1, 10);

        b.pop();

        // ================================================================
        // Категория: Исправление полёта в космос при сборке пропеллеров
        // ================================================================
        b.comment("Фикс вылета судов в космос при сборке пропеллеров").push("propellerFixes");

        FIX_PROPELLER_LAUNCH_GLITCH = b
                .comment(
                        "Предотвращать катапультирование судна на скорости света при сборке конструкции с работающими пропеллерами.",
                        "Глушит тягу в период инициализации физики и проверяет валидность координат."
                )
                .define("fixPropellerLaunchGlitch", true);

        // Default 40 ticks, which is 2 seconds at 20 ticks per second; the maximum of 1200 ticks
        // is 60 seconds.
        PROPELLER_GRACE_TICKS = b
                .comment(
                        "Количество тиков после сборки корабля (grace period), в течение которых тяга пропеллеров подавляется для стабилизации координат (20 тиков = 1 сек).")
                .defineInRange("propellerGraceTicks", 40, 0, 1200);

        b.pop();

        // Called only after the last pop, so the builder is back at the top level when the spec is
        // built.
        SPEC = b.build();
    }

    private MDFixConfig() {}

    // =========================================================================
    // Методы доступа (Getters)
    // =========================================================================

    public static int getMaxBlocksPerShip()      { return MAX_BLOCKS_PER_SHIP.getAsInt(); }
    public static String getBlockLimitMessage()  { return BLOCK_LIMIT_MESSAGE.get(); }
    public static int getMaxShipsPerPlayer()     { return MAX_SHIPS_PER_PLAYER.getAsInt(); }
    public static boolean allowOnlyOwnerDisassemble() { return ALLOW_ONLY_OWNER_DISASSEMBLE.getAsBoolean(); }
    public static int getBypassAdminLevel()      { return BYPASS_ADMIN_LEVEL.getAsInt(); }
    public static boolean fixPropellerLaunchGlitch()  { return FIX_PROPELLER_LAUNCH_GLITCH.getAsBoolean(); }
    public static int getPropellerGraceTicks()   { return PROPELLER_GRACE_TICKS.getAsInt(); }

    // =========================================================================
    // Методы изменения (Setters)
    // =========================================================================
    public static void setMaxBlocksPerShip(int val) {
        // Each setter follows the same pattern: it sets the in-memory value, then writes the file
        // only if the spec is loaded. A call made before loading changes the value but writes
        // nothing to disk.
        MAX_BLOCKS_PER_SHIP.set(val);
        if (SPEC.isLoaded()) SPEC.save();
    }

    public static void setMaxShipsPerPlayer(int val) {
        MAX_SHIPS_PER_PLAYER.set(val);
        if (SPEC.isLoaded()) SPEC.save();
    }

    public static void setAllowOnlyOwnerDisassemble(boolean val) {
        ALLOW_ONLY_OWNER_DISASSEMBLE.set(val);
        if (SPEC.isLoaded()) SPEC.save();
    }

    public static void setFixPropellerLaunchGlitch(boolean val) {
        FIX_PROPELLER_LAUNCH_GLITCH.set(val);
        if (SPEC.isLoaded()) SPEC.save();
    }

    public static void setPropellerGraceTicks(int val) {
        PROPELLER_GRACE_TICKS.set(val);
        if (SPEC.isLoaded()) SPEC.save();
    }

    /**
     * Writes the current values to the file without changing any of them, and does nothing if the
     * spec is not loaded yet.
     */
    public static void save() {
        if (SPEC.isLoaded()) SPEC.save();
    }
}
