/*
 * Parameters that a game hands to ISdk.init: numeric cp, game and server ids, two feature switches
 * and a screen orientation. The class has setters only, and each stores its argument as given,
 * with no range or null checks.
 */
package cn.uc.gamesdk.open;

/**
 * 初始化SDK时游戏传入的参数。
 */
public class GameParamInfo {

    private int cpId;

    private int gameId;

    private int serverId;

    private boolean enablePayHistory;

    private boolean enableUserChange;

    private UCOrientation orientation;

    public void setCpId(int cpId) {
        this.cpId = cpId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setEnablePayHistory(boolean enablePayHistory) {
        this.enablePayHistory = enablePayHistory;
    }

    public void setEnableUserChange(boolean enableUserChange) {
        this.enableUserChange = enableUserChange;
    }

    public void setOrientation(UCOrientation orientation) {
        this.orientation = orientation;
    }
}
