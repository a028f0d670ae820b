/*
 * Stand-in for the tablet's pen picker service (package com.dortevio.penpicker), a separate device
 * program that shows a floating pen button and a picker panel and holds the pen picked there.
 * It is not available here: this stand-in speaks the same Messenger protocol as PenPickerProxy
 * (test classpath only), keeping the button and panel as flags and the pen as plain values.
 */
package com.dortevio.penpicker;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.dortevio.penwriterlib.pen.common.IPenEffect;
import com.dortevio.penwriterlib.pen.common.IPenStyle;
import com.dortevio.penwriterlib.pen.penpicker.PenPickerProxy;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

public class PenPickerService extends Service {
    public static final String ACTION_TOGGLE = "com.dortevio.action.CHANGEPEN_BTN_ONCLICK";

    private boolean mButtonShown;
    private boolean mPanelShown;
    private int mStyle = IPenStyle.FOUNTAIN_PEN;
    private int mEffect = IPenEffect.ID_NONE;
    private float mThickness = 8F;
    private int mColor = Color.BLACK;
    // the client that last wrote to us: pen changes are pushed to it
    private Messenger mClient;

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            mClient = msg.replyTo;
            switch (msg.what) {
                case PenPickerProxy.MSG_SHOW_BUTTON: mButtonShown = true; break;
                case PenPickerProxy.MSG_DISMISS_BUTTON: mButtonShown = false; break;
                case PenPickerProxy.MSG_SHOW: mPanelShown = true; break;
                case PenPickerProxy.MSG_DISMISS: mPanelShown = false; break;
                case PenPickerProxy.MSG_GET_PEN: sendPen(); break;
                default: return false;
            }
            return true;
        }
    }));

    private final BroadcastReceiver mToggleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mPanelShown = !mPanelShown;
        }
    };

    /**
     * Creates the service and makes PenPickerProxy's bind intent reach it, as the device would.
     */
    public static PenPickerService register(Application application) {
        PenPickerService service = Robolectric.setupService(PenPickerService.class);
        Intent intent = new Intent(PenPickerProxy.ACTION_PEN_PICKER).setPackage(PenPickerProxy.PACKAGE_PEN_PICKER);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(PenPickerProxy.PACKAGE_PEN_PICKER, PenPickerService.class.getName()),
                service.onBind(intent));
        return service;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(mToggleReceiver, new IntentFilter(ACTION_TOGGLE), Context.RECEIVER_EXPORTED);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mToggleReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    /**
     * A user's pick on the panel: the new pen is pushed to the bound client.
     */
    public void pickPen(int style, int effect, float thickness, int color) {
        mStyle = style;
        mEffect = effect;
        mThickness = thickness;
        mColor = color;
        sendPen();
    }

    public boolean isButtonShown() {
        return mButtonShown;
    }

    public boolean isPanelShown() {
        return mPanelShown;
    }

    private void sendPen() {
        if (mClient == null) return;
        Message msg = Message.obtain(null, PenPickerProxy.MSG_PEN);
        Bundle data = new Bundle();
        data.putInt(PenPickerProxy.KEY_STYLE, mStyle);
        data.putInt(PenPickerProxy.KEY_EFFECT, mEffect);
        data.putFloat(PenPickerProxy.KEY_THICKNESS, mThickness);
        data.putInt(PenPickerProxy.KEY_COLOR, mColor);
        msg.setData(data);
        try {
            mClient.send(msg);
        } catch (RemoteException e) {
            mClient = null;
        }
    }
}
