/*
 * The log level passed to ISdk.init; DEBUG is its only value.
 */
package cn.uc.gamesdk.open;

public enum UCLogLevel {
    DEBUG
}
