// Stand-in for Architectury API 13 dev.architectury.utils.Env (host library, not its code): only the members mo_mana calls.
package dev.architectury.utils;

public enum Env {
    CLIENT,
    SERVER
}
