package com.client;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 主线程消息处理：消息在主线程交给 Handler.Callback。
 * The callback is held strongly here (the owner's field) and only weakly by queued messages, so a
 * message still in the queue does not keep the owning fragment alive; once the owner is gone the
 * message is dropped.
 */
public class WeakHandler
{
	private final Handler.Callback callback;
	private final Handler handler;

	public WeakHandler(Handler.Callback callback)
	{
		this.callback = callback;
		// 主线程 Looper：后台线程发送的消息也在主线程处理
		handler = new ExecHandler(new WeakReference<Handler.Callback>(callback));
	}

	public Message obtainMessage()
	{
		return handler.obtainMessage();
	}

	public boolean sendMessage(Message msg)
	{
		return handler.sendMessage(msg);
	}

	public boolean sendEmptyMessage(int what)
	{
		return handler.sendEmptyMessage(what);
	}

	private static class ExecHandler extends Handler
	{
		private final WeakReference<Handler.Callback> callback;

		ExecHandler(WeakReference<Handler.Callback> callback)
		{
			super(Looper.getMainLooper());
			this.callback = callback;
		}

		@Override
		public void handleMessage(Message msg)
		{
			Handler.Callback cb = callback.get();
			if (cb != null)
				cb.handleMessage(msg);
		}
	}
}
