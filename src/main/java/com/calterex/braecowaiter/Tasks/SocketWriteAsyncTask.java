/*
 * Writes the message given at construction to the application's shared socket from a background
 * thread, using the shared printWriterOut and flushing right after printing. The write is skipped
 * when the socket is null, closed or not connected, and any exception is only printed.
 */
package com.calterex.braecowaiter.Tasks;

import android.os.AsyncTask;

import com.calterex.braecowaiter.CalterexWaiterApplication;

public class SocketWriteAsyncTask extends AsyncTask<String, Void, String> {

    private String message;

    public SocketWriteAsyncTask(String message) {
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
        // The empty string returned here is all onPostExecute ever receives.
        return "";
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }
}
