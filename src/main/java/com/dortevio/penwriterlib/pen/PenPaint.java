package com.dortevio.penwriterlib.pen;

import android.graphics.Color;
import android.graphics.Paint;

import com.dortevio.penwriterlib.pen.common.IPenEffect;
import com.dortevio.penwriterlib.pen.common.IPenStyle;
import com.dortevio.penwriterlib.pen.style.FountainPen;
import com.dortevio.penwriterlib.utils.Lists;

import java.util.List;

/**
 * base on Paint for Pen Setting
 */
public class PenPaint extends Paint{
	//denoted by the scale stroke width
    private static final float PEN_THICKNESS_SCALE = 0.575625F;
	//current pen style
    private IPenStyle mPenStyle = FountainPen.getInstance(); //default is FountainPen
    //current style id
    private int mStyle;
    //current pen effect list
    private List<IPenEffect> mPenEffectList = Lists.newArrayList(); 
    //current composite pen effect id
    private int mEffectId;
    //current color
    private int mColor;
    //current pen thickness
    private float mPenThickness;

    public PenPaint() {
    	mStyle = IPenStyle.FOUNTAIN_PEN;
    	mEffectId = IPenEffect.ID_NONE;
    	mPenThickness = 8.0F;
    	mColor = Color.BLACK;
        init();
    }
    
	public PenPaint(PenPaint pen) {
		mStyle = pen.getPenStyleId();
		mEffectId = pen.getPenEffectId();
		mPenThickness = pen.getPenThickness();
		mColor = pen.getColor();
        init();
	}

	public PenPaint(int style, int effect, float penThickness, int color) {
		mStyle = style;
		mEffectId = effect;
		mPenThickness = penThickness;
		mColor = color;
		init();
	}
	
	/**
	 * @return return the style id of current pen
	 */
	public int getPenStyleId(){
		return mPenStyle.getStyleId();
	}
	
	/**
	 * setup the pen style after, some attribute of pen must be modify
	 * 
	 * @param style
	 */
	public void setPenStyle(int style){
		if(mPenStyle.getStyleId() == style){
			return;
		}
		IPenStyle penStyle = IPenStyle.Dealer.getPenStyle(style);
		if(penStyle != null){
			this.clearStyleEffect();
			mPenStyle = penStyle;
			mPenStyle.setPen(this);
			//after switch pen style, the effect must clear
			setPenEffect(IPenEffect.ID_NONE);
			setColor(mColor);
			setPenThickness(mPenThickness);
		}
	}
	
	/**
	 * @return get pen by style id
	 */
	public IPenStyle getPenStyle(){
		return mPenStyle;
	}
	
	/**
	 * build pen effect. when need to build composite pen effect, can be called multiple times.
	 * 
	 * @param effect
	 */
	public void addPenEffect(IPenEffect effect){
		mEffectId = IPenEffect.DEALER.addEffect(mEffectId, effect);
		setPenEffect(mEffectId);
	}
	

	/**
	 * remove pen effect. 
	 * 
	 * @param effect
	 */
	public void removePenEffect(IPenEffect effect){
		mEffectId = IPenEffect.DEALER.removeEffect(mEffectId, effect);
		setPenEffect(mEffectId);
	}
	
	/**
	 * setup the pen effect id, if the effect id need to composite, please use the add method. 
	 * 
	 * @param effect
	 */
	public void setPenEffect(int effect){
		mEffectId = effect;
		IPenEffect.DEALER.setEffectListById(mPenEffectList, effect);
		clearStyleEffect();
		mPenStyle.setPen(this);
		//refresh effect properties without set clear
		refreshEffect();
	}
	
	/**
	 * @return return all of effect in this pen
	 */
	public IPenEffect[] getPenEffects(){
		IPenEffect[] penEffects = new IPenEffect[mPenEffectList.size()];
		return mPenEffectList.toArray(penEffects);
	}
	
	/**
	 * @return return id of current pen effects
	 */
	public int getPenEffectId(){
		return mEffectId;
	}
	

	/**
	 * setup pen thickness
	 * 
	 * @param thickness
	 */
	public void setPenThickness(float thickness){
		if(mPenThickness == thickness){
			return;
		}
		mPenThickness = thickness;
		super.setStrokeWidth(getStrokeWidth(mPenThickness));
		mPenStyle.onThicknessChanged(this);
		for(IPenEffect penEffect : mPenEffectList){
			penEffect.onStrokeWidthChanged(this);
		}
	}
	
	/**
	 * @return return thickness of current pen
	 */
	public float getPenThickness(){
		return mPenThickness;
	}
	
	/**
	 * do not use this method directly
	 * setup pen thickness is preferred
	 */
	@Override
	public void setStrokeWidth(float strokeWidth) {
		super.setStrokeWidth(strokeWidth);
		mPenThickness = getPenThickness(strokeWidth);
		mPenStyle.onThicknessChanged(this);
		for(IPenEffect penEffect : mPenEffectList){
			penEffect.onStrokeWidthChanged(this);
		}
	}
	
	/**
	 * setup color of current pen
	 */
	@Override
	public void setColor(int color) {
		mColor = color;
        super.setColor(mPenStyle.getColor(mColor));
		mPenStyle.onColorChanged(this);
		for(IPenEffect penEffect : mPenEffectList){
			penEffect.onColorChanged(this);
		}
	}
	
	/**
	 * setup alpha of current pen
	 */
	@Override
	public void setAlpha(int a) {
		super.setAlpha(a);
	}
	
	/**
	 * return color of current pen
	 */
	public int getColor(){
		return mColor;
	}
	
	/**
	 * setup basic property of pen, concrete to effect of pen must be update
	 * after the set the style of pen
	 */
	private void init(){
        setAntiAlias(true);
        setStrokeJoin(Paint.Join.ROUND);
        setDither(true); 
        setStyle(Paint.Style.FILL); 
        int style = mStyle;
        int effect = mEffectId;
        float thickness = mPenThickness;
        int color = mColor;
        mColor = Color.WHITE;
        mEffectId = -1;
        mStyle = -1;
        mPenThickness = -1;// for the first set, it must be will  compare with the current
        setPenStyle(style);
        setPenEffect(effect);
        setPenThickness(thickness);
        setColor(color);
	}
	
	
	/**
	 * This method is used to get the corresponding thickness of stroke width
	 * 
	 * @param strokeWidth
	 * @return thickness of pen
	 */
	private float getPenThickness(float strokeWidth){
		return strokeWidth / PEN_THICKNESS_SCALE;
	}
	/**
	 * This method is used to get the corresponding stroke width of thickness
	 * 
	 * @param penThickness
	 * @return stroke width of pen
	 */
	private float getStrokeWidth(float penThickness){
		return penThickness * PEN_THICKNESS_SCALE;
	}
	
	private void refreshEffect(){
		for(IPenEffect penEffect : mPenEffectList){
			penEffect.refreshPenEffect(this);
		}
	}
	
	/**
	 * clear style effect
	 */
	private void clearStyleEffect(){
		setPathEffect(null);
		setRasterizer(null);
		clearShadowLayer();
		setShader(null);
		setMaskFilter(null);
	}
}
