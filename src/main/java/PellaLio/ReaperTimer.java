package PellaLio;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs in the background and closes the pools' idle and expired connections.
 */
public class ReaperTimer {
    private Timer timer;

    public void start(long delay, long period) {
        timer = new Timer("ConnectionPoolReaper", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                for (ConnectionPool pool : ConnectionPoolManager.allPools()) {
                    pool.reap();
                }
            }
        }, delay, period);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
