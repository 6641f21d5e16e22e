/*
 * Where a log is stored: INTERNAL or SDCARD.
 */
package cn.uc.gamesdk.log.consts;

public enum LogLocation {
    INTERNAL, SDCARD
}
