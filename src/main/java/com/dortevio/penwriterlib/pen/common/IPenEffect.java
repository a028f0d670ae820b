package com.dortevio.penwriterlib.pen.common;

import android.util.Log;

import com.dortevio.penwriterlib.pen.PenPaint;
import com.dortevio.penwriterlib.pen.effect.BrokenEffect;
import com.dortevio.penwriterlib.pen.effect.CrudeEffect;
import com.dortevio.penwriterlib.pen.effect.DrawSandEffect;
import com.dortevio.penwriterlib.pen.effect.EmbossEffect;
import com.dortevio.penwriterlib.pen.effect.ShadowEffect;
import com.dortevio.penwriterlib.pen.effect.SprayGunEffect;
import com.dortevio.penwriterlib.utils.Lists;

import java.util.List;

/**
 * abstract pen effects interface
 */
public interface IPenEffect {
	/**
	 * Single-bit ids 0x01, 0x02 and 0x04 fall within MASK_DPE; 0x100, 0x200 and 0x400 fall within
	 * MASK_MF.
	 */
	public static final int MASK_DPE = 0xFF;
	public static final int MASK_MF = 0xff00;
	/**
	 * No pen effect
	 */
	public static final int ID_NONE = 0x00;
	/**
	 * Broken pen effect
	 */
	public static final int ID_BROKEN = 0x01;
	/**
	 * Spray gun pen effect
	 */
	public static final int ID_SPRAY_GUN = 0x02;
	/**
	 * Crude pen effect
	 */
	public static final int ID_CRUDE = 0x04;
	/**
	 * Draw sand pen effect
	 */
	public static final int ID_DRAW_SAND = 0x100;
	/**
	 * Emboss pen effect
	 */
	public static final int ID_EMBOSS = 0x200;
	/**
	 * Shadow pen effect
	 */
	public static final int ID_SHADOW = 0x400;
	/**
	 * the pen effects tool
	 */
	public static final PenDealer DEALER = new PenDealer();
	/**
	 * get specify id of pen effect
	 * @return
	 */
	public int getId();
	
	
	/**
	 * get special id bitmask of same effect. If the two effects id
	 * contain the same bitmask, will be replace
	 * e.g Pen Effect id is 0x04, The style is Crude
	 * e.g Pen Effect id is 0x02, The style is Spray Gun
	 * 
	 * @return
	 */
	public int getIdMask();
	
	/**
	 * refresh the pen effect. 
	 * the old settings must be removed and new setting added
	 * 
	 * @param pen: need to setting paint
	 */
	public void refreshPenEffect(PenPaint pen);
	
	/**
	 * event callback method.  
	 * on the pen stroke width changed
	 * 
	 * @param pen: need to setting paint
	 */
	public void onStrokeWidthChanged(PenPaint pen);
	/**
	 * event callback method.
	 *  on the pen color changed
	 * @param pen: need to setting paint
	 */
	public void onColorChanged(PenPaint pen);
	
	/**
	 * tools 
	 *
	 */
	static class PenDealer{
		/**
		 * The log tag
		 */
		private static final String TAG = IPenEffect.class.getSimpleName() + "." + PenDealer.class.getSimpleName();
		/**
		 * This is the enumeration properties of current pen effects
		 */
		private static final IPenEffect[] EFFECT_ARR 
			= new IPenEffect[]{
					BrokenEffect.getInstance(),
					CrudeEffect.getInstance(),
					DrawSandEffect.getInstance(),
					EmbossEffect.getInstance(),
					ShadowEffect.getInstance(),
					SprayGunEffect.getInstance()
				};
		
		/**
		 * @return a copy of all pen effects
		 */
		public IPenEffect[] getEffectsArr(){
			// Shallow copy: callers may reorder their array, but the effect instances are still
			// the shared ones.
			return EFFECT_ARR.clone();
		}
		
		/**
		 * filter enable pen effects
		 * @param mask
		 * @return
		 */
		public List<IPenEffect> getEnableEffectByMask(int mask){
			List<IPenEffect> returnEffectList = Lists.newArrayList();
			for(IPenEffect penEffect : EFFECT_ARR){
				// Keeps effects whose id shares no bit with mask; e.g. mask 0xFF drops every
				// effect with a low-byte id bit.
				if((penEffect.getId() & mask) == 0){
					returnEffectList.add(penEffect);
				}
			}
			return returnEffectList;
		}
		
		/**
		 * @param effectId : the id of the effects that need to set
		 * 
		 * @param penEffectList : the effect list to be setting
		 */
		public void setEffectListById(List<IPenEffect> penEffectList, int effectId){
			if(penEffectList == null){
				Log.e(TAG, "[setEffectListById] NullException of penEffectList!");
				return;
			}
			// Clearing first makes the list reflect effectId alone, in EFFECT_ARR order.
			penEffectList.clear();
			for(IPenEffect effect : EFFECT_ARR){
				if(isContains(effectId, effect)){
					penEffectList.add(effect);
				}
			}
		}
		
		/**
		 * filter effect by id
		 *  
		 * @param effectId
		 * @return
		 */
		public IPenEffect getEffectById(int effectId){
			for(IPenEffect effect : EFFECT_ARR){
				// Without the ID_NONE guard every effect would match, since x & 0 == 0. A combined
				// id such as 0x104 matches only an effect whose id holds both bits; otherwise the
				// result is null.
				if(effectId != ID_NONE && (effect.getId() & effectId) == effectId){
					return effect;
				}
			}
			return null;
		}
		
		/**
		 * the combination of the effect
		 * 
		 * @param orginEffectId
		 * @param addEffect
		 * @return
		 */
		public int addEffect(int orginEffectId, IPenEffect addEffect){
			//clear
			int mask = ~addEffect.getIdMask();
    		// Drops every bit in the added effect's mask group before setting its id; e.g. 0x102
    		// plus an effect with id 0x04 and mask 0xFF gives 0x104.
    		orginEffectId = orginEffectId & mask;
    		//add new id in
    		return orginEffectId | addEffect.getId();
		}
		
		/**
		 * remove effect id
		 * 
		 * @param orginEffectId
		 * @param removeEffect
		 * @return
		 */
		public int removeEffect(int orginEffectId, IPenEffect removeEffect){
			// Clears only the effect's own bits; removing an absent effect returns the id
			// unchanged.
			return orginEffectId & (~removeEffect.getId());
		}
		
		
		/**
		 * if orgin contain compare
		 * @param orginEffectId
		 * @param compareEffect
		 * @return
		 */
		public boolean isContains(int orginEffectId, IPenEffect compareEffect){
			// All of the effect's bits must be set in orginEffectId.
			if((orginEffectId & compareEffect.getId()) == compareEffect.getId()){
				return true;
			}
			return false;
		}
	}
}
