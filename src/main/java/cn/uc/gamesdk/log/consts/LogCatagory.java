/*
 * Log categories: four severity levels, followed by STAT and ANAL.
 */
package cn.uc.gamesdk.log.consts;

public enum LogCatagory {
    DEBUG, INFO, WARN, ERROR, STAT, ANAL
}
