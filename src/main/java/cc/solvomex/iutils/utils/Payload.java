/*
 * A fixed set of constants in groups: punishments, their reversals, user, rank and server updates,
 * grant changes, staff chat and presence, reports and requests, freeze and panic, and chat
 * controls.
 */
package cc.solvomex.iutils.utils;

public enum Payload
{

    BAN,
    MUTE,
    BLACKLIST,
    WARN,
    STRIKE,
    KICK,

    UNBAN,
    UNMUTE,
    UNBLACKLIST,

    USER_UPDATE,
    RANK_UPDATE,
    RANK_DELETE,
    SERVER_UPDATE,

    GRANT_ADD,
    GRANT_REMOVE,
    GRANT_EXPIRE,

    STAFF_CHAT,
    ADMIN_CHAT,
    STAFF_JOIN,
    STAFF_SWITCH,
    STAFF_LEAVE,

    REPORT,
    REQUEST,

    FREEZE,
    FREEZE_ALL,
    PANIC,

    MUTECHAT,
    SLOWCHAT,
    CLEARCHAT

}
