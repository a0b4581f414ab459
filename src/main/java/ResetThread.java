/**
 * Tears down a level on its own thread. It refreshes highlights for a quick start while gameLogic
 * still exists, stops and closes the level data, drops gameLogic and its pacer, and requests
 * garbage collection. It then optionally shows the title dialog and moves to screen state 70
 * (bottom bar 13) when awaiting a skill, or to 71 (bottom bar 0) when awaiting a pick, with busy
 * cleared and nothing selected. Finally it clears the restart and save flags and restarts playback
 * for a quick start.
 */
final class ResetThread extends Thread {
    private final GameView game;

    ResetThread(GameView game) {
        this.game = game;
    }

    public final void run() {
        if (GameView.isQuickStart(this.game)) {
            GameBootstrap.gameLogic.refreshHighlights();
        }

        GameView.getLevelData(this.game).stop();
        GameView.getLevelData(this.game).close();
        GameBootstrap.gameLogic.pacer = null;
        GameBootstrap.gameLogic = null;
        GameView.setLevelData(this.game, null);
        System.gc();
        if (GameView.isSkipIntro(this.game))
        {
            this.game.showTitleDialog();
        }

        nextScreen: {
            if (GameView.isAwaitingSkill(this.game)) {
                this.game.screenState = 70;
                GameView.setBusy(this.game, false);
                this.game.setBottomBar(13);
                this.game.returnItem = 1;
                this.game.selectedItem = -1;
                if (!GameBootstrap.exceptionGuard) {
                    break nextScreen;
                }
            }

            if (GameView.isAwaitingPick(this.game)) {
                this.game.screenState = 71;
                GameView.setBusy(this.game, false);
                this.game.setBottomBar(0);
                this.game.returnItem = 1;
                this.game.selectedItem = -1;
            }
        }

        GameView.setRestarting(this.game, false);
        GameView.setPendingSave(this.game, false);
        GameBootstrap.isVisible = false;
        if (GameView.isQuickStart(this.game))
        {
            this.game.startPlayback(true);
        }
    }
}
