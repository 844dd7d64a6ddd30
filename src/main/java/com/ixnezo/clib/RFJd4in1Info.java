/*
 * Holds a multi-sensor reading set: alarm states per measurement type, detector flags, and arrays
 * of current values, hourly series and thresholds keyed by the JMDP_ type codes. Each find method
 * scans one array for the first entry of the requested type. Temperature entries come back as new
 * converted copies, while other types return the stored object itself, so changes made to those
 * reach this object's arrays.
 */
package com.ixnezo.clib;

public class RFJd4in1Info {

	public final static byte ALARM_HIGH = 0x01;
	public final static byte ALARM_LOW = 0x02;
	
	public final static int JMDP_TEMP = 0;
	public final static int JMDP_NOISE = 1;
	public final static int JMDP_HUMI = 2;
	public final static int JMDP_CO2 = 3;
	
    /**
     * Temperature values are stored in tenths; the copy constructors divide by this with integer
     * division before display conversion, so 235 becomes 23.
     */
    public final static int JMDP_TEMP_UNIT = 10;
    
	public byte detect_temp;
	public byte detect_noise;
	public byte detect_humi;
	public byte detect_co2;
	public boolean is_bibi;
	public boolean detect_gas;
	public boolean detect_smoke;
	public boolean detect_co;
	public boolean gas_detector_fault;
	public boolean smoke_detector_fault;
	public boolean co_detector_fault;
	
	public RFJd4in1Value[] v;
	public RFJd4in1HourPoint[] hp;
	public RFJd4in1Threshold[] threshold;	
	
	public RFJd4in1HourPoint findPointsByType(int type) {
		
		if(hp != null) {
			for(RFJd4in1HourPoint subhp : hp) {
				
				if(subhp.type == type) {
					
					return type==JMDP_TEMP?new RFJd4in1HourPoint(subhp):subhp;
				}
			}
		}
		
		return null;
	}
	
	public RFJd4in1Threshold findThresholdByType(int type) {
		
		if(threshold != null) {
			for(RFJd4in1Threshold subthreshold : threshold) {
				
				if(subthreshold.type == type) {
					
					
					return type==JMDP_TEMP?new RFJd4in1Threshold(subthreshold):subthreshold;
				}
			}
		}
		
		return null;
	}
	
	public RFJd4in1Value findValueByType(int type) {
		
		if(v != null) {
			for(RFJd4in1Value subv : v) {
				
				if(subv.type == type) {
					
					return type==JMDP_TEMP?new RFJd4in1Value(subv):subv;
				}
			}
		}
		
		return null;
	}	
	
	/**
	 * Types outside the four JMDP_ codes give 0.
	 */
	public byte getAlarmStatByType(int type) {
		
		byte result = 0;
		
		switch(type) {
		case JMDP_TEMP:
			result = detect_temp;
			break;
		case JMDP_NOISE:
			result = detect_noise;
			break;
		case JMDP_HUMI:
			result = detect_humi;
			break;
		case JMDP_CO2:
			result = detect_co2;
			break;
		}
		
		return result;
	}
}
