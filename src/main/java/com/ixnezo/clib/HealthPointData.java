/*
 * Holds data for one chart: two point lists, a chart name, axis names, range and spacing values,
 * and two Paint objects with fixed colors set up by the constructor.
 */
package com.ixnezo.clib;

import android.graphics.Paint;

import com.ixnezo.utils.Coordinates;

import java.util.ArrayList;

public class HealthPointData {
	
	/**
	 * Both lists start null and stay so until something assigns them.
	 */
	public ArrayList<Coordinates.PointData> points = null;
	public ArrayList<Coordinates.PointData> points_another = null;
    public int hdt;
    public String char_name;
    public String[] XYname;
    
    public int max;
    public int min;
    public int fm_id;
         
    public float grap;
    
    public HealthPointData( int hdt, String names, String[] XYnames)
    {
        this.hdt = hdt;
        char_name=names;
        XYname=XYnames;
        Paint p = new Paint();
        Paint p2 = new Paint();

        p.setColor(0xff1c86ee);
        p2.setColor(0xff32cd32);
        paints = new Paint[]{p, p2};
    }
    
    public Paint[] paints;
    
}
