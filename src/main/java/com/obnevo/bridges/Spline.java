/*
 * Builds random closed paths. generatePointArray picks five anchors in fixed screen regions and
 * repeats the first as a sixth. It derives control points from them with fixed weights and samples
 * the cubic segments between anchors into Points. generatePointArray2 builds a random walk stored
 * in RectF fields instead. Both return 120-slot arrays, and each call to generatePointArray
 * rewrites the shared static fields.
 */
package com.obnevo.bridges;

import android.graphics.Point;
import android.graphics.RectF;

import com.angle.AngleSurfaceView;

public class Spline {
	 static int numpoints = 0;
	 static double t = 0;
	 /**
	  * The step in t per sample, so each unit segment yields about 20 samples and at most 21.
	  */
	 static final double k = 0.05;
	 static Point [] points; // Array of points used to calculate curve
	 static Point [] control; // Calculated control points
	 static int moveflag = 0;
	 boolean poly = false;

	 public static Point[] generatePointArray(){
		 numpoints = 6;
		 points = new Point [numpoints];
		 control = new Point[numpoints];
		 moveflag = numpoints;
		 // Five segments of at most 21 samples fill at most 105 of the 120 slots. The trailing
		 // entries stay null, so callers must stop at the first null.
		 Point[] ret = new Point[120];
		 // Anchor ranges: 0 has x in [0, w/2) and y in [0, h); 1 has x in [0, w/2) and y in [0,
		 // h/2); 2 has x in [w/2, w); 3 has x in [w/2, w) and y in [h/2, h); 4 has both in the
		 // quarter-to-half band.
		 points[0] = new Point((int) ( Math.random()*AngleSurfaceView.roWidth/2),(int) (Math.random()*AngleSurfaceView.roHeight));
	     points[1] = new Point((int) ( Math.random()*AngleSurfaceView.roWidth/2),(int) ( Math.random()*AngleSurfaceView.roHeight/2));
	     points[2] = new Point((int) ((Math.random()*AngleSurfaceView.roWidth/2)+AngleSurfaceView.roWidth/2), (int) ( Math.random()*AngleSurfaceView.roHeight));
	     points[3] = new Point((int) ((Math.random()*AngleSurfaceView.roWidth/2)+AngleSurfaceView.roWidth/2), (int) ((Math.random()*AngleSurfaceView.roHeight/2)+AngleSurfaceView.roHeight/2));
	     points[4] = new Point((int) ((Math.random()*AngleSurfaceView.roWidth/4)+AngleSurfaceView.roWidth/4), (int) ((Math.random()*AngleSurfaceView.roHeight/4)+AngleSurfaceView.roHeight/4));
       // The last anchor copies the first, so the sampled curve ends where it starts.
       points[5] = new Point(points[0].x,points[0].y);
	     // End control points equal their anchors. The inner four are fixed weighted sums of all
	     // six anchors, with the largest weight on the matching anchor.
	     control[0] = new Point(points[0].x,points[0].y);
	     control[numpoints-1] = new Point(points[numpoints-1].x,points[numpoints-1].y);   
	     int x1 = (int) (1.6077 * points[1].x -.26794 * points[0].x -.43062 * points[2].x
	         +.11483 * points[3].x -.028708 * points[4].x
	         + .004785 * points[5].x);
		     int y1 = (int) (1.6077 * points[1].y -.26794 * points[0].y -.43062 * points[2].y
		         +.11483 * points[3].y -.028708 * points[4].y
		         + .004785 * points[5].y);
		   	 control[1] = new Point(x1,y1);
		   	 x1 = (int) (-.43062 * points[1].x +.07177 * points[0].x +1.7225 * points[2].x
		   		      -.45933 * points[3].x +.11483 * points[4].x
		   		      -.019139 * points[5].x);
	 		  y1 = (int) (-.43062 * points[1].y +.07177 * points[0].y +1.7225 * points[2].y
	 		      -.45933 * points[3].y +.11483 * points[4].y
		    	  -.019139 * points[5].y);
		   	control[2] = new Point(x1,y1);
		   	x1 = (int) (.11483 * points[1].x -.019139 * points[0].x
		   		      -.45933 * points[2].x +1.7225 * points[3].x
		   		      -.43062 * points[4].x + .07177 * points[5].x);
		   	y1 = (int) (.11483 * points[1].y -.019139 * points[0].y
		   		      -.45933 * points[2].y +1.7225 * points[3].y
		   		      -.43062 * points[4].y + .07177 * points[5].y);
		   	control[3] = new Point(x1,y1);
		   	x1 = (int) (-.028708 * points[1].x + .004785 * points[0].x
		   		      +.114835 * points[2].x -.43062 * points[3].x
		   		      +1.6077 * points[4].x -.26794 * points[5].x);
		   	y1 = (int) (-.028708 * points[1].y + .004785 * points[0].y
		   		      +.114835 * points[2].y -.43062 * points[3].y
		   		      +1.6077 * points[4].y -.26794 * points[5].y);
		   	control[4] = new Point(x1,y1);
		   	int i = 0;
		   	int pos = 0;
		     int x,y,x2,y2;
		     x = points[0].x;
		     y = points[0].y;
		     // Sample each cubic Bezier segment between consecutive points
		     for (i = 1; i < numpoints; i++) { 
			       // u = t-(i-1) goes from 0 to about 1. The expression is the cubic Bezier in
			       // Horner form with P = points[i-1], A = (2/3)C[i-1] + (1/3)C[i], B =
			       // (1/3)C[i-1] + (2/3)C[i] and Q = points[i]. At u = 1 it sums to P + (3A-3P) +
			       // (3P-6A+3B) + (Q-P+3A-3B) = Q, so consecutive segments join.
			       for (t = i-1; t <= i; t = t + k){
			         x2 = (int) (points[i-1].x+(t-(i-1))*(-3*points[i-1].x+3*(.6667*control[i-1].x+.3333*control[i].x)
			           +(t-(i-1))*(3*points[i-1].x-6*(.6667*control[i-1].x+.3333*control[i].x)
			           +3*(.3333*control[i-1].x+.6667*control[i].x)+(-points[i-1].x+3*(.6667*control[i-1].x
			           +.3333*control[i].x)-3*(.3333*control[i-1].x+.6667*control[i].x)+points[i].x)*(t-(i-1)))));
			         y2 = (int) (points[i-1].y+(t-(i-1))*(-3*points[i-1].y+3*(.6667*control[i-1].y+.3333*control[i].y)
			             +(t-(i-1))*(3*points[i-1].y-6*(.6667*control[i-1].y+.3333*control[i].y)
			             +3*(.3333*control[i-1].y+.6667*control[i].y)+(-points[i-1].y+3*(.6667*control[i-1].y
			             +.3333*control[i].y)-3*(.3333*control[i-1].y+.6667*control[i].y)+points[i].y)*(t-(i-1)))));
			         ret[pos++] = new Point(x2,y2);
			         
			         x=x2;
			         y=y2;
			       }
			     }
		     return ret;
	 }
	 // Random walk: each point steps a fixed distance from the previous one, turning by up to 30 degrees
	 public static RectF[] generatePointArray2(float width, float height){
			// Every slot is allocated up front; the first is seeded below and the loop fills slots
			// 1 to 119.
			RectF[] ret = new RectF[120];
			for(int i = 0; i < ret.length; i++){
				ret[i] = new RectF();
			}
			int curIndex = 0;
			float angle =  (float)(Math.random()*360);
			// left holds x, right holds y and bottom holds the heading in degrees; top stays 0.
			ret[curIndex].left = (float)(Math.random()*width);
			ret[curIndex].right = (float)(Math.random()*height);
			ret[curIndex++].bottom = angle;
			float distance = 15;
			// The turn direction is picked once, so the heading only ever increases or only ever
			// decreases, by 0 to 30 degrees per step. Positions are not kept inside width and
			// height.
			int sign = (Math.random()>0.5) ? -1: 1; 
			for(int i = 0; i < ret.length-1; i++){
					angle = (float)(angle + sign*Math.random()*30);
				// For example, heading 0 gives a displacement of (15, 0), and heading 90 gives
				// about (0, 15).
				double displace_X = Math.cos(angle*(Math.PI/180))*distance;
				double displace_Y = Math.sin(angle*(Math.PI/180))*distance;
				ret[curIndex].left = (float)(ret[curIndex-1].left+displace_X);
				ret[curIndex].right = (float)(ret[curIndex-1].right+displace_Y);
				ret[curIndex++].bottom = angle;
			}
			return ret;
		}
}
