/*
 * Client side of a bound pen picker service that talks over Messenger. Commands go out as bare
 * messages carrying only a code and a reply Messenger. MSG_PEN messages from the service arrive on
 * a main-looper handler, whether they answer getPen or come unrequested, and copy style, effect,
 * thickness and color into a pen. Every send is dropped while no service binder is held, so the
 * connection from bindService must have arrived first.
 */
package com.dortevio.penwriterlib.pen.penpicker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.dortevio.penwriterlib.pen.PenPaint;

/**
 * 笔拾色壳服务的客户端.
 * 笔拾色壳是平板上的独立程序, 显示悬浮的笔按钮和选笔面板, 并保存在那里选好的笔(样式, 效果, 粗细, 颜色).
 */
public class PenPickerProxy {
    private static final String TAG = PenPickerProxy.class.getSimpleName();

    public static final String ACTION_PEN_PICKER = "com.dortevio.action.PEN_PICKER";
    public static final String PACKAGE_PEN_PICKER = "com.dortevio.penpicker";

    // 与服务之间的消息
    public static final int MSG_SHOW_BUTTON = 1;
    public static final int MSG_DISMISS_BUTTON = 2;
    public static final int MSG_SHOW = 3;
    public static final int MSG_DISMISS = 4;
    public static final int MSG_GET_PEN = 5;
    public static final int MSG_PEN = 6;

    // PEN消息中笔的属性
    public static final String KEY_STYLE = "style";
    public static final String KEY_EFFECT = "effect";
    public static final String KEY_THICKNESS = "thickness";
    public static final String KEY_COLOR = "color";

    // 服务推送的笔变化设置到这支笔上
    private PenPaint mPen;
    // getPen请求的笔, 等待服务回复
    private PenPaint mRequestedPen;
    private Messenger mService;
    private boolean mBound;
    // 接收服务的回复和推送
    private Messenger mMessenger;

    /**
     * The binder is tracked apart from mBound: binding can succeed before onServiceConnected
     * arrives, and isConnect reports only the latter.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = service == null ? null : new Messenger(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    public PenPickerProxy(Context context, PenPaint pen) {
        mPen = pen;
        // The handler runs on the context's main looper, so pen fields are changed only on the
        // main thread.
        mMessenger = new Messenger(new Handler(context.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Any other message code is left unhandled.
                if (msg.what != MSG_PEN) return false;
                // A pending getPen request takes the next MSG_PEN and is cleared by it; otherwise
                // the values go to the constructor's pen. Only one request is tracked, so a second
                // getPen before the reply replaces the target.
                PenPaint target = mRequestedPen != null ? mRequestedPen : mPen;
                mRequestedPen = null;
                Bundle data = msg.getData();
                target.setPenStyle(data.getInt(KEY_STYLE));
                target.setPenEffect(data.getInt(KEY_EFFECT));
                target.setPenThickness(data.getFloat(KEY_THICKNESS));
                target.setColor(data.getInt(KEY_COLOR));
                return true;
            }
        }));
    }

    public void bindService(Context context) {
        // Repeated calls while bound do nothing; mBound records whether bindService accepted the
        // request.
        if (mBound) return;
        Intent intent = new Intent(ACTION_PEN_PICKER);
        // The explicit package restricts the intent to the pen picker application.
        intent.setPackage(PACKAGE_PEN_PICKER);
        mBound = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindService(Context context) {
        if (mBound) {
            context.unbindService(mConnection);
            mBound = false;
        }
        // Cleared here as well because onServiceDisconnected is not called for an explicit unbind.
        mService = null;
    }

    public boolean isConnect() {
        return mService != null;
    }

    public void showButton() {
        send(MSG_SHOW_BUTTON);
    }

    public void dismissButton() {
        send(MSG_DISMISS_BUTTON);
    }

    public void show() {
        send(MSG_SHOW);
    }

    public void dismiss() {
        send(MSG_DISMISS);
    }

    /**
     * 向服务请求当前的笔, 回复设置到pen上
     */
    public void getPen(PenPaint pen) {
        // When disconnected no request is recorded, so pen stays unchanged and a later MSG_PEN
        // goes to the constructor's pen.
        if (!isConnect()) return;
        mRequestedPen = pen;
        send(MSG_GET_PEN);
    }

    private void send(int what) {
        if (!isConnect()) return;
        Message msg = Message.obtain(null, what);
        // replyTo lets the service send MSG_PEN back to this proxy's handler.
        msg.replyTo = mMessenger;
        try {
            mService.send(msg);
        } catch (RemoteException e) {
            Log.e(TAG, "[send] " + e);
        }
    }
}
