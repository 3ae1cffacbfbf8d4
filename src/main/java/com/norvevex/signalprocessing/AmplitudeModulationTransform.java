/*
 * Estimates periods in a sampled signal by repeatedly flattening it: each pass finds rising runs
 * whose rise from valley to apex exceeds a threshold. Between the midpoints of each two successive
 * such runs, it adds the rise to the period bin for their distance and overwrites the samples with
 * a straight ramp. Passes repeat until one finds no such pair; samples are changed in place and
 * periods only accumulates.
 */
package com.norvevex.signalprocessing;

import com.norvevex.EJFX;

public class AmplitudeModulationTransform {
   
	private static final int MINIMUM_THRESHOLD = 10;
	
	public static final void samplesToPeriods(int[] samples, int[] periods)  {
		int len = samples.length;
		if(len<3)
			throw new EJFX("Sample array must contain more samples");
		if(len!=periods.length)
			throw new EJFX("Sample and Period arrays must be of the same size");
		
		boolean cleanPassDetected = false;
		
		while(!cleanPassDetected) {
			cleanPassDetected = true;
			// Each pass scans from the start with fresh state; a run rising from sample 0 has its
			// valley there.
			int east = samples[0];
			int ecDirection = 0;
			int west = 0;
			int ePeakLevel = 0;
			int ePeakDataPointIndex = -1;
			
			for(int i=1; i<len; i++) {
				int center = samples[i];
				int cDirection = center - east;
				// Flat steps count as rising; a turn up marks a valley at i-1, a turn down an
				// apex. At i=1 only a fall triggers, making sample 0 the valley.
				if((cDirection>=0)!=(ecDirection>=0)) {
					if(ecDirection<=0) {
						west = i-1;
					} else {
						int apex = i-1;
						int peakLevel = samples[apex]-samples[west];
						
						if(peakLevel>MINIMUM_THRESHOLD) {
						
							// The midpoint of valley 20 at index 2 and apex 60 at index 6 gives
							// level 20+40/2=40 at index 4.
							int cPeakLevel = samples[west]+(peakLevel/2);
							int cPeakIndex = (apex+west)/2;
							
							if(ePeakDataPointIndex>=0) {
								int periodPoints = cPeakIndex-ePeakDataPointIndex;
								periods[periodPoints] += peakLevel;
								// replace the samples between the two mid points with a linear ramp
								int p = ePeakLevel;
								// Integer division truncates, so the ramp can end short of
								// cPeakLevel.
								int iDelta = (cPeakLevel-ePeakLevel)/periodPoints;
								for(int j=ePeakDataPointIndex;j<=cPeakIndex;j++) {
									samples[j]=p;
									p+=iDelta;
								}
								cleanPassDetected = false;
							}
							ePeakLevel = cPeakLevel;
							ePeakDataPointIndex = cPeakIndex;
						}
					}
				}
				east = center;
				ecDirection = cDirection;
			}
		}
	}
}
