/*
 * Maps command names to command handlers and categories. Each constant pairs one handler object
 * with a CommandCategory. The three static lookups scan the constants for an exact, case-sensitive
 * match between the given string and the constant's name. A caller can resolve an incoming name to
 * the constant itself, to its handler object, or to its category name as a string. An unmatched or
 * null name yields null in all three lookups rather than an exception, so every caller has to
 * handle null.
 */
package br.com.ralvalio.connectemm.manager.commands;

import br.com.ralvalio.connectemm.manager.commands.implementation.CommandAddAccountGP;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandAddAccountRestrictionGP;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandAddCertificate;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandAddKioskConfiguration;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandAddMediaContent;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandAddSystemUpdateConfiguration;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandAddTimeFence;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandAddWifiConfiguration;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandAdditionalFields;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandApplicationPermission;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandApplicationVersion;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandCustomApp;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandCustomKioskConfiguration;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandDisableInstance;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandDisableOk;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandDisablePassword;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandEnterKioskMode;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandFeedback;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandFindBYSound;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandGetLanguage;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandHide;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandHidePackage;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandInstallExternalApp;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandInstallation;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandInventory;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandLeaveKioskMode;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandLocation;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandLock;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandMessage;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandPackageMonitor;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandPassword;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandPermissionPolicy;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandRemoveAccountGP;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandRemoveCertificate;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandRemoveExternalApp;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandRemoveKioskConfiguration;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandRemoveMediaContent;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandRemoveSystemUpdateConfiguration;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandRemoveTimeFence;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandRemoveWifiConfiguration;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandRequiredFields;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandRestrictions;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandSendLogs;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandSendRefreshToken;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandSetPassword;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandSetRequiredFieldsContent;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandSetValueFrequency;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandShared;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandSyncCatalogExternalApp;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandSyncCatalogPublicApp;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandUnLock;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandUninstallBlocked;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandUninstallExternalApp;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandUpdateAppExternal;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandWipeCorp;

public enum CommandEnum {

    /**
     * Every handler is constructed once, when the enum class is first initialized. Each lookup of
     * the same name therefore returns that same object, and any state it keeps in fields carries
     * over from one use to the next. The constant names are the lookup keys themselves, so
     * renaming a constant changes which incoming string resolves to it.
     */
    ADD_ACCOUNT_GOOGLE_PLAY(new CommandAddAccountGP(), CommandCategory.ACCOUNT_GOOGLE_PLAY),
    /**
     * The restriction handler sits in DEFAULT, unlike the add and remove account handlers, which
     * share ACCOUNT_GOOGLE_PLAY.
     */
    ADD_ACCOUNT_RESTRICTION_GOOGLE_PLAY(new CommandAddAccountRestrictionGP(), CommandCategory.DEFAULT),
    ADD_CERTIFICATE(new CommandAddCertificate(), CommandCategory.DEFAULT),
    ADD_KIOSK_CONFIGURATION(new CommandAddKioskConfiguration(), CommandCategory.KIOSK),
    ADD_MEDIA_CONTENT(new CommandAddMediaContent(), CommandCategory.DEFAULT),
    /**
     * This is the only constant in the RESTRICTION category, and its handler class name differs
     * from the constant name.
     */
    ADD_RESTRICTION_CONFIGURATION(new CommandRestrictions(), CommandCategory.RESTRICTION),
    ADD_SYSTEM_UPDATE_CONFIGURATION(new CommandAddSystemUpdateConfiguration(), CommandCategory.DEFAULT),
    ADD_TIME_FENCE(new CommandAddTimeFence(), CommandCategory.TIME_FENCE),
    ADD_WIFI_CONFIGURATION(new CommandAddWifiConfiguration(), CommandCategory.WIFI),
    APPLICATION_PERMISSION(new CommandApplicationPermission(), CommandCategory.DEFAULT),
    APPLICATION_VERSION(new CommandApplicationVersion(), CommandCategory.DEFAULT),
    COMMAND_FEEDBACK(new CommandFeedback(), CommandCategory.DEFAULT),
    CORPORATE_WIPE(new CommandWipeCorp(), CommandCategory.DEFAULT),
    CUSTOM_APP(new CommandCustomApp(), CommandCategory.DEFAULT),
    /**
     * Although this entry concerns kiosk configuration, it is in DEFAULT. Only the add, remove,
     * enter and leave kiosk entries belong to KIOSK.
     */
    CUSTOM_KIOSK_CONFIGURATION(new CommandCustomKioskConfiguration(), CommandCategory.DEFAULT),
    DISABLE_INSTANCE(new CommandDisableInstance(), CommandCategory.DEFAULT),
    DISABLE_OK(new CommandDisableOk(), CommandCategory.DEFAULT),
    DISABLE_PASSWORD(new CommandDisablePassword(), CommandCategory.PASSWORD),
    ENTER_KIOSK_MODE(new CommandEnterKioskMode(), CommandCategory.KIOSK),
    FIND_BY_SOUND(new CommandFindBYSound(), CommandCategory.DEFAULT),
    GEOLOCATION(new CommandLocation(), CommandCategory.DEFAULT),
    GET_LANGUAGE(new CommandGetLanguage(), CommandCategory.DEFAULT),
    HIDE(new CommandHide(), CommandCategory.DEFAULT),
    HIDE_PACKAGE(new CommandHidePackage(), CommandCategory.DEFAULT),
    INSTALL_EXTERNAL_APP(new CommandInstallExternalApp(), CommandCategory.DEFAULT),
    INSTALLATION(new CommandInstallation(), CommandCategory.DEFAULT),
    INVENTORY(new CommandInventory(), CommandCategory.DEFAULT),
    LEAVE_KIOSK_MODE(new CommandLeaveKioskMode(), CommandCategory.KIOSK),
    LOCK(new CommandLock(), CommandCategory.DEFAULT),
    MESSAGE(new CommandMessage(), CommandCategory.DEFAULT),
    PACKAGE_MONITOR(new CommandPackageMonitor(), CommandCategory.DEFAULT),
    PASSWORD(new CommandPassword(), CommandCategory.PASSWORD),
    PERMISSION_POLICY(new CommandPermissionPolicy(), CommandCategory.DEFAULT),
    REMOVE_ACCOUNT_GOOGLE_PLAY(new CommandRemoveAccountGP(), CommandCategory.ACCOUNT_GOOGLE_PLAY),
    REMOVE_CERTIFICATE(new CommandRemoveCertificate(), CommandCategory.DEFAULT),
    REMOVE_EXTERNAL_APP(new CommandRemoveExternalApp(), CommandCategory.DEFAULT),
    REMOVE_KIOSK_CONFIGURATION(new CommandRemoveKioskConfiguration(), CommandCategory.KIOSK),
    REMOVE_MEDIA_CONTENT(new CommandRemoveMediaContent(), CommandCategory.DEFAULT),
    REMOVE_SYSTEM_UPDATE_CONFIGURATION(new CommandRemoveSystemUpdateConfiguration(), CommandCategory.DEFAULT),
    REMOVE_TIME_FENCE(new CommandRemoveTimeFence(), CommandCategory.TIME_FENCE),
    REMOVE_WIFI_CONFIGURATION(new CommandRemoveWifiConfiguration(), CommandCategory.WIFI),
    REQUIRED_FIELDS(new CommandRequiredFields(), CommandCategory.DEFAULT),
    SEND_LOGS(new CommandSendLogs(), CommandCategory.DEFAULT),
    SEND_REFRESH_TOKEN(new CommandSendRefreshToken(), CommandCategory.DEFAULT),
    SET_PASSWORD(new CommandSetPassword(), CommandCategory.PASSWORD),
    SET_REQUIRED_FIELDS_CONTENT(new CommandSetRequiredFieldsContent(), CommandCategory.DEFAULT),
    SET_VALUE_FREQUENCY(new CommandSetValueFrequency(), CommandCategory.DEFAULT),
    SHARED(new CommandShared(), CommandCategory.DEFAULT),
    SYNC_CATALOG_EXTERNAL_APP(new CommandSyncCatalogExternalApp(), CommandCategory.DEFAULT),
    SYNC_CATALOG_PUBLIC_APP(new CommandSyncCatalogPublicApp(), CommandCategory.DEFAULT),
    UNINSTALL_BLOCKED(new CommandUninstallBlocked(), CommandCategory.DEFAULT),
    UNINSTALL_EXTERNAL_APP(new CommandUninstallExternalApp(), CommandCategory.DEFAULT),
    /**
     * This entry is backed by the same class as UNINSTALL_BLOCKED but through a separate instance,
     * so the two names resolve to different objects that share no field state.
     */
    UNINSTALL_UNBLOCKED_FOR_DELETE_APP(new CommandUninstallBlocked(), CommandCategory.DEFAULT),
    UNLOCK(new CommandUnLock(), CommandCategory.DEFAULT),
    UPDATE_CUSTOM_FIELDS(new CommandAdditionalFields(), CommandCategory.DEFAULT),
    UPDATE_EXTERNAL_APP(new CommandUpdateAppExternal(), CommandCategory.DEFAULT);

    /**
     * These fields are assigned only by the constructor, and nothing here changes them afterwards,
     * so a constant's handler and category stay fixed while the enum is loaded.
     */
    private CommandBase command;
    private CommandCategory category;

    CommandEnum(CommandBase command, CommandCategory category) {
        this.command = command;
        this.category = category;
    }

    /**
     * The method scans all constants and compares name() to desc with equals, so the match is
     * exact and case-sensitive. For example, "LOCK" returns LOCK, while "lock", " LOCK" and null
     * all return null. Unlike valueOf, an unknown name does not throw.
     */
    public static CommandEnum getByDesc(String desc) {
        for (CommandEnum commandEnum : CommandEnum.values()) {
            if (commandEnum.name().equals(desc)) {
                return commandEnum;
            }
        }
        return null;
    }

    /**
     * This uses the same scan as getByDesc but returns the stored handler. For example,
     * "INVENTORY" hands back the single CommandInventory created at class initialization. A null
     * result means no constant matched.
     */
    public static CommandBase getCommandByDesc(String desc) {
        for (CommandEnum commandEnum : CommandEnum.values()) {
            if (commandEnum.name().equals(desc)) {
                return commandEnum.command;
            }
        }
        return null;
    }

    /**
     * The method returns the category's name as a string. For example, "ENTER_KIOSK_MODE" gives
     * "KIOSK", "CUSTOM_KIOSK_CONFIGURATION" gives "DEFAULT", and an unknown name gives null.
     */
    public static String getCategoryByDesc(String desc) {
        for (CommandEnum commandEnum : CommandEnum.values()) {
            if (commandEnum.name().equals(desc)) {
                return commandEnum.category.name();
            }
        }
        return null;
    }

    /**
     * DEFAULT holds every command without a more specific group. Each of the other six values is
     * used by between one and four constants above: KIOSK by four, PASSWORD by three, RESTRICTION
     * by one, and the rest by two each.
     */
    public enum CommandCategory {
        DEFAULT,
        KIOSK,
        PASSWORD,
        ACCOUNT_GOOGLE_PLAY,
        RESTRICTION,
        TIME_FENCE,
        WIFI;
    }
}
