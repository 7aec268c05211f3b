/*
 * Runs one registered callback on a fixed beat: after run(), a Timer thread posts an empty Message
 * every 500 ms, first after 500 ms, and the Handler delivers it on the thread that built this
 * object, calling dataChangeListening(0) when a listener is set.
 */
package com.elreno.android.Listener;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 数据改变监听器，每500毫秒通知一次
 */
public class DataChangeListener {
	public interface onDataChange {
		public void dataChangeListening(int pos);
	}

	Timer mTimer = new Timer();

	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			Message message = new Message();
			handler.sendMessage(message);
		}
	};

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (null != monDataChange) {
				monDataChange.dataChangeListening(0);
			}
			super.handleMessage(msg);
		}

	};

	public void run() {
		mTimer.schedule(task, 500, 500);
	}

	onDataChange monDataChange = null;

	public void setOnDataChange(onDataChange listener) {
		this.monDataChange = listener;
	}
}
