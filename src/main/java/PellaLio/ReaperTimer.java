package PellaLio;

import java.util.Timer;
import java.util.TimerTask;

/** Closes the pools' idle and expired connections in the background. */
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
