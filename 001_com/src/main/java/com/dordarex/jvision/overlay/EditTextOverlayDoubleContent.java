package com.dordarex.jvision.overlay;

/**
 * A numeric value kept inside [min, max] and rounded to a number of decimal places given by
 * dComma.
 */
public class EditTextOverlayDoubleContent extends EditTextOverlayContent {
	
	private final double dMin, dMax;	// minimal and maximal value
	private double dCurrent;
	private double dComma;				// divide by for removing comma
	
	/**
	 * 
	 * create a new Content with double value
	 * @param prefixText
	 * @param min
	 * @param max
	 * @param step
	 * @param suffixText
	 */
	public EditTextOverlayDoubleContent(String prefixText, double min, double max, double step, String suffixText) {
		super(prefixText, suffixText);
		//Convert values for calculation
		this.dMin = min;
		this.dMax = max;
		this.dCurrent = dMin;
		
		// Fractional part of |step|. A rest of 1.E-5 or less counts as a whole-number step, so no
		// decimals are kept.
		double rest = Math.abs(step) - Math.floor( Math.abs(step) );
		
		// Here dComma is multiplied by 10 per extra digit. For step 0.25,
		// rest 0.25 gives one loop and dComma 10. For step 0.05, two loops give dComma 100.
		dComma = 1;
		if(rest <= 1.E-5d){
			dComma = 1;
		}else{
			double tmp = 1;
			while( tmp > rest ){
				tmp/=10d;
				dComma *= 10d;
			}
		}
	}
	
	/**
	 * create new Content with double value
	 * just like first constructor, but here you can specify the exact digits after comma 
	 * 		nDigits = 1		: digits 0.15 -> 0.2
	 * 
	 * @param prefixText
	 * @param min
	 * @param max
	 * @param suffixText
	 * @param nDigits
	 */
	public EditTextOverlayDoubleContent(String prefixText, double min, double max, String suffixText, int nDigits) {
		super(prefixText, suffixText);
		
		// For example, nDigits 2 gives dComma 100, so 0.126 becomes 0.13.
		dComma = Math.pow(10d, nDigits);
		
		// The bounds get the same rounding as the values, so a clamped value stays on the grid.
		this.dMin = niceNumber(min);
		this.dMax = niceNumber(max);
		this.dCurrent = dMin;
	}
	
	
	/**
	 *	sets the current value, clamped to min and max and rounded
	 * @param d
	 * @return always true
	 */
	public boolean setCurrentValue(double d){
		// Clamping comes before rounding, so the result is within the rounded bounds.
		if(d<dMin){
			d = dMin;
		}
		if(d>dMax){
			d = dMax;
		}
		dCurrent = niceNumber(d);
		return true;
	}
	
	/**
	 *	Shorten number -> remove comma
	 */
	private double niceNumber(double d){
		// Rounds half up by adding 0.5 and truncating to int. Negative values therefore round
		// toward zero, so -0.26 with dComma 10 gives -0.2. Values beyond the int range saturate.
		return (int)(d * dComma + 0.5d) / dComma;
	}
	/**
	 * Get Current Double number
	 * @return
	 */
	public double getCurrentDoubleValue(){
		return dCurrent;
	}
	
	
	
	@Override
	String getCurrentStringValue() {
		// Uses Java's default double formatting, so 2.0 shows as "2.0", and tiny or huge values
		// show in exponent form.
		return String.valueOf(dCurrent);
	}
	
}
