/*
 * Sends the message given at construction over the application's shared socket on a background
 * thread. It prints through the shared printWriterOut and flushes so the text goes out at once.
 * Nothing is written unless the socket exists, is open and is connected, and any exception is only
 * printed.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterApplication;

public class SocketReadAsyncTask extends AsyncTask<String, Void, String> {

    private String message;

    public SocketReadAsyncTask(String message) {
        this.message = message;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            if (CalterexWaiterApplication.socket != null && !CalterexWaiterApplication.socket.isClosed() && CalterexWaiterApplication.socket.isConnected()) {
                CalterexWaiterApplication.printWriterOut.print(message);
                CalterexWaiterApplication.printWriterOut.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result is always empty, so onPostExecute has no data to act on.
        return "";
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }
}
