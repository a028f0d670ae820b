package com.dortevio.penwriterlib.pen.common;

import com.dortevio.penwriterlib.pen.PenPaint;
import com.dortevio.penwriterlib.pen.style.BrushPen;
import com.dortevio.penwriterlib.pen.style.FlourescentPen;
import com.dortevio.penwriterlib.pen.style.FountainPen;
import com.dortevio.penwriterlib.pen.style.OilPen;
import com.dortevio.penwriterlib.pen.style.Pencil;

import java.util.List;

/**
 * abstract pen style interface
 */
public interface IPenStyle {
	public static final int FOUNTAIN_PEN = 1; /*fountain pen*/
	public static final int PENCIL = 2;  /*pencil*/	
	public static final int BRUSH_PEN = 3; /*brush pen*/	
	public static final int OIL_PEN = 4; /*oil pen*/
	public static final int FLUORESCENT_PEN = 5; /*flourescent pen*/
	
	/**
	 * @return get style id
	 */
	public int getStyleId();
	
	/**
	 * set pen property to specify settings style
	 * @param pen : the pen need to be setting
	 */
	public void setPen(PenPaint pen);
	
	/**
	 * @param orginColor : 输入原始颜色
	 * @return 根据输入转换的颜色
	 */
	public int getColor(int orginColor);
	
	/**
	 * @param orginColor : 输入当前转换完成的颜色
	 * @return 返回当前初始颜色
	 */
	public int getOriginColor(int orginColor);
	
	/**
	 * @param pen : refresh the pen parameter
	 */
	public void onThicknessChanged(PenPaint pen);
	
	/**
	 * @param pen : refresh the pen parameter
	 */
	public void onColorChanged(PenPaint pen);
	
	/**
	 * @return 返回当前样式可以用的效果
	 */
	public List<IPenEffect> getEnableEffects();
	
	/**
	 * @return 返回当前样式可以用的最小粗细
	 */
	public float getMinThickness();
	
	/**
	 * @return 返回当前样式可以用的最大粗细
	 */
	public float getMaxThickness();
	
	/**
	 * Dealer
	 * 提供对样式的工具归类
	 */
	static class Dealer{
		/**
		 * 获取所有样式的Id列表
		 * @return
		 */
		public static Integer[] getStyleIdArr(){
			return new Integer[]{
					IPenStyle.FOUNTAIN_PEN,
					IPenStyle.PENCIL,
					IPenStyle.BRUSH_PEN,
					IPenStyle.OIL_PEN,
					IPenStyle.FLUORESCENT_PEN
				};
		}
		
		
		/**
		 * @return the default pen style
		 */
		public static IPenStyle getDefaultStyle(){
			return FountainPen.getInstance();
		}
		
		/**
		 * @param id : input style id
		 * @return return pen style
		 */
		public static IPenStyle getPenStyle(int id){
			IPenStyle returnStyle = null;
			switch(id){
				case IPenStyle.FOUNTAIN_PEN: returnStyle = FountainPen.getInstance();break;
				case IPenStyle.PENCIL: returnStyle = Pencil.getInstance();break;
				case IPenStyle.BRUSH_PEN: returnStyle = BrushPen.getInstance();break;
				case IPenStyle.OIL_PEN: returnStyle = OilPen.getInstance();break;
				case IPenStyle.FLUORESCENT_PEN:	returnStyle = FlourescentPen.getInstance();break;
			}
			return returnStyle;
		}
		
		/**
		 * @param styleId : 输入样式索引
		 * @return 根据输入样式索引返回可以使用的效果
		 */
		public List<IPenEffect> getEnablePenEffectList(int styleId){
			IPenStyle penStyle = getPenStyle(styleId);
			if(penStyle == null){
				penStyle = Dealer.getDefaultStyle();
			}
			return penStyle.getEnableEffects();
		}

	}
}
