/*
 * Shows the guests' service calls and handles the "已处理" action. The adapter is stored in
 * CalterexWaiterApplication so other code can refresh it. deal removes the call from
 * CalterexWaiterApplication.services and sends its id over the socket on a pool thread. It then
 * refreshes the list and, when hosted in a MessageFragment, its count.
 */
package com.calterex.braecowaiter.Controllers.Message.Service;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Controllers.Message.MessageFragment;
import com.calterex.braecowaiter.Model.Service;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.Tasks.SocketWriteAsyncTask;

/**
 * 服务: the guests' service calls. Marking one handled removes it and tells the server on the
 * push socket.
 */
public class MessageServiceFragment extends Fragment implements MessageServiceFragmentRecyclerViewAdapter.OnServiceDealListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_service, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A new adapter replaces the shared one each time the view is made. Later notifications
        // reach the list now on screen.
        CalterexWaiterApplication.messageServiceFragmentRecyclerViewAdapter = new MessageServiceFragmentRecyclerViewAdapter(this);
        recyclerView.setAdapter(CalterexWaiterApplication.messageServiceFragmentRecyclerViewAdapter);
        return view;
    }

    @Override
    public void deal(int position) {
        // This guards against a stale position, such as RecyclerView.NO_POSITION (-1) after the
        // row is gone.
        if (position < 0 || position >= CalterexWaiterApplication.services.size()) return;
        Service service = CalterexWaiterApplication.services.remove(position);
        // Sends "service" with the removed call's id. The call is already gone locally, whatever
        // the write gives.
        new SocketWriteAsyncTask(CalterexWaiterUtils.getInstance().newString("service", String.valueOf(service.getId())))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        CalterexWaiterApplication.messageServiceFragmentRecyclerViewAdapter.notifyDataSetChanged();
        // Updates the parent's unhandled count only when the parent is a MessageFragment.
        if (getParentFragment() instanceof MessageFragment)
            ((MessageFragment) getParentFragment()).setServiceNum();
    }
}
