/*
 * A watchdog for the app-wide socket. Each checker thread sleeps 18 seconds, then looks at
 * socketIsConnected: if it is true, the flag is reset to false and the wait repeats; if it is
 * false, the checker reconnects. Reconnecting replaces the shared socket, reader and writer. After
 * 200 ms a timer task clears allOrder, sends a "hello" message carrying the waiter sid, and starts
 * a new checker thread.
 */
package com.calterex.braecowaiter.Model;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SocketConnectionChecker implements Runnable {

    /**
     * Milliseconds between checks.
     */
    private static final int WAIT_TIME = 18000;

    /**
     * Each checker thread runs this same instance, and the constructor starts the first one.
     */
    public SocketConnectionChecker() {
        initiate();
    }

    @Override
    public void run() {
        // Checks once every 18 seconds, until a reconnect hands over to a new checker thread.
        while (!Thread.currentThread().isInterrupted()) {
            holdTime(WAIT_TIME);
        }
    }

    /**
     * An InterruptedException clears the interrupt status, so after it the check still runs and
     * the loop in run continues.
     */
    private void holdTime(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (!CalterexWaiterApplication.socketIsConnected) {
            handle();
        } else {
            // Resets the flag so the next round needs a fresh true to count the link as alive.
            CalterexWaiterApplication.socketIsConnected = false;
        }
    }

    private void handle() {
        try {
            // The interrupt at the end stops the loop in run, so this thread ends here.
            // Monitoring continues on the thread started by initiate().
            CalterexWaiterApplication.socket.close();
            CalterexWaiterApplication.socket = new Socket(Waiter.getInstance().getUrl(), Waiter.getInstance().getPort());
            CalterexWaiterApplication.bufferedReaderIn = new BufferedReader(new InputStreamReader(CalterexWaiterApplication.socket.getInputStream()));
            CalterexWaiterApplication.printWriterOut = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
                    CalterexWaiterApplication.socket.getOutputStream())), true);
            // Runs the hello step 200 ms after the new streams are set up.
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            // Spins until the new socket is open and connected. A
                            // NullPointerException from a null field is caught below, and the
                            // outer loop tries again.
                            while (CalterexWaiterApplication.socket.isClosed() || !CalterexWaiterApplication.socket.isConnected() || CalterexWaiterApplication.socket == null) {
                            }
                            // The order list is replaced with an empty one before the hello is
                            // sent.
                            CalterexWaiterApplication.allOrder = new ArrayList<>();
                            CalterexWaiterApplication.printWriterOut.print(CalterexWaiterUtils.getInstance().newString("hello", "" + '\"' + Waiter.getInstance().getSid() + '\"'));
                            CalterexWaiterApplication.printWriterOut.flush();
                            CalterexWaiterApplication.socketIsConnected = false;
                            break;
                        } catch (NullPointerException e) {}
                    }
                    timer.cancel();
                    // The next checker thread starts only after the hello has been sent;
                    // timer.cancel ends the timer's own thread.
                    initiate();
                }
            };
            timer.schedule(task, 200);
        } catch (Exception e) {
           // If closing, connecting or opening the streams throws, a fresh checker thread starts
           // and retries after its own wait. This thread still interrupts itself below.
           initiate();
        }
        Thread.currentThread().interrupt();
    }

    private void initiate() {
        Thread connectCheckerThread = new Thread(this);
        connectCheckerThread.start();
    }
}
