/*
 * The orientation set on GameParamInfo; LANDSCAPE is its only value.
 */
package cn.uc.gamesdk.open;

public enum UCOrientation {
    LANDSCAPE
}
