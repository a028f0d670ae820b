/*
 * A button whose pressed state comes from its own flag: a touch-down sets it, setPressed
 * overwrites it, and isPressed reports it instead of the base class's state.
 */
package com.dortevio.penwriterlib.selection;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * 选择对象，旋转，删除等角上的按钮
 * 按下状态由自身记录，不依赖系统
 */
public class SelectedCornerButton extends Button{
    public boolean mPressed;

    public SelectedCornerButton(Context context){
        super(context);
    }

    public boolean onTouchEvent(MotionEvent event){
        if(event.getAction() == MotionEvent.ACTION_DOWN)
            mPressed = true;
        super.onTouchEvent(event);
        // Returning false leaves the event unconsumed, so after a down the parent handles the rest
        // of the gesture.
        return false;
    }

    public void setPressed(boolean pressed){
        mPressed = pressed;
        super.setPressed(pressed);
    }

    public boolean isPressed(){
        return mPressed;
    }
}
