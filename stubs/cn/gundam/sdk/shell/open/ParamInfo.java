// Stand-in for the UC game SDK's game parameters. It shows no screen, so the orientation is not
// kept.
package cn.gundam.sdk.shell.open;

public class ParamInfo {

    private int gameId;

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getGameId() {
        return gameId;
    }

    public void setOrientation(UCOrientation orientation) {
    }
}
