package com.obdator;

public class LineCollision {
	public byte type;
	public float[] rect;
	
	LineCollision() {
		this.type = 0; 
		/**
		* [0] = (startX)
		* [1] = (endX)
		* [2] = (startY)
		* [3] = (endY)
		* [4] = (startZ)
		* [5] = (endZ)
		*/
		this.rect = new float[6];
	}
	
	LineCollision(byte type, float[] rect) {
		this.type = type; 
		/**
		* [0] = (startX)
		* [1] = (endX)
		* [2] = (startY)
		* [3] = (endY)
		* [4] = (startZ)
		* [5] = (endZ)
		*/
		this.rect = rect;
	}
	
	/**
	 * Check if x, y and z is inside rect
	 * @param x X
	 * @param y Y
	 * @param z Z
	 * @return 0 not inside, others: 1 + index of the nearest rect side
	 */
	public byte chkColl(float x, float y, float z) {
		// Only when inside
		if (
		x > this.rect[0] &&
		x < this.rect[1] &&
		y > this.rect[2] &&
		y < this.rect[3] &&
		z > this.rect[4] &&
		z < this.rect[5]
		) {
			// All distances are positive here, because the point lies strictly inside the box.
			float[] distances = {
			x - this.rect[0],
			this.rect[1] - x,
			
			y - this.rect[2],
			this.rect[3] - y,
			
			z - this.rect[4],
			this.rect[5] - z
			};
			
			// Now compare to find the smalest
			byte result = 0;
			float help = distances[0];
			
			// A strict less-than keeps the earliest side on ties, e.g. equal X distances give side
			// 0 and a return of 1.
			for (byte c = 1; c < 6; c++) {
				if (distances[c] < help) {
					help = distances[c];
					result = c;
				}
			}
			
			// Shifted by one so 0 can mean "outside". Returns 1 to 6 map to startX, endX, startY,
			// endY, startZ and endZ.
			return (byte)(result + 1);
		}
		
		return 0;
	}
}
