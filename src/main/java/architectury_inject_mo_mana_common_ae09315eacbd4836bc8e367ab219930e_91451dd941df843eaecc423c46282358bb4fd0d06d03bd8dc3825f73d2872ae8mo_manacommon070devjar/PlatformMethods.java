/*
 * Reports a fixed platform target string, "neoforge", to callers asking which loader is current.
 */
package architectury_inject_mo_mana_common_ae09315eacbd4836bc8e367ab219930e_91451dd941df843eaecc423c46282358bb4fd0d06d03bd8dc3825f73d2872ae8mo_manacommon070devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "neoforge";
    }
}
