package cn.uc.gamesdk.callback;

/**
 * 游戏自己的登录，由游戏实现后传给UCGameSdk.login。
 */
public interface IGameUserLogin {
}
