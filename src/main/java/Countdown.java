/**
 * Level timer of game 0. It counts frames of GameCanvas.frameDelay ms, not the clock, and only
 * while it runs.
 */
public final class Countdown {
    public long durationMs;
    private long elapsedMs = 0L;
    private boolean paused;

    public Countdown(int seconds, boolean running) {
        durationMs = seconds * 1000L;
        paused = !running;
    }

    public void resume() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public boolean isPaused() {
        return paused;
    }

    public void update() {
        if (!paused) {
            elapsedMs += GameCanvas.frameDelay;
        }
    }

    public int elapsedSeconds() {
        return (int) (elapsedMs / 1000L);
    }

    public boolean isExpired() {
        return elapsedMs >= durationMs;
    }
}
