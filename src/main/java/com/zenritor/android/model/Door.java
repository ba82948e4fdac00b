/*
 * Fixed set of named door constants with no attached values or behaviour.
 */
package com.zenritor.android.model;

public enum Door {
    UPGRADES,
    SIGNUP,
    SIGNUP_VIP,
    NOT_GOING,
    SIT_WITH_FRIENDS,
    MEMBER,
    MEMBER_VIP,
    PASSES,
    PASSES_SELECT,
    PASSES_OFFER_FIRST,
    FAN_HQ,
    MEMORIES,
    SPONSORSHIP
}
