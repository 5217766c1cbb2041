/*
 * Lists ad states. The wrappers send only NOT_READY, and they send it by ordinal, so reordering
 * the entries changes the number JS receives.
 */
package com.evdero.admob.enums

enum class AdmobAdState {
    UNDEFINED,
    READY,
    NOT_READY,
    DELIVERED,
    COMPLETED,
    ON_LOAD,
    ON_SHOW,
    BLOCKED,
    NO_FILL,
    MEDIATION_NO_FILL,
    APP_ID_MISSING,
    INTERNAL_ERROR,
    INVALID_REQUEST,
    NETWORK_UNAVAILABLE,
    SKIPPED,
    REWARD_EARNED,
    PLAY_SERVICES_UNAVAILABLE,
    PLAYING;
}
